/*
 * Shows one product's detail page and lets the user change how many of it are in a cart held in
 * Global. Market products are counted in Global.maps under product or product_spec keys. Other
 * products are counted inside Global.waimaiList, addressed by the section and position extras.
 * onCreate reads the extras and wires the views and the pull-to-zoom header; initData refreshes
 * the badge and totals and posts the detail request, and onSuccesOperation fills the page from the
 * reply and selects the first spec. The add and subtract handlers then move the item count,
 * Global.number, Global.totalprice and Global.package_price together, and getShopOrder rebuilds
 * the cart rows that the bottom popup lists.
 */
package com.elbera.communityclient.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.ShopCarAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Detail;
import com.elbera.communityclient.model.ShopMenuInfos;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.TagLayout;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ListenerScrollView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for its own buttons and for the clean button inside the cart
 * popup, so onClick must handle ids from both layouts.
 */
public class GoodsActivity extends BaseActivity implements View.OnClickListener {
    private TextView mNameTv;
    private TextView mSalesTv;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private WebView mDishDetailwv;
    private TextView mPriceTv;
    private TextView mSkuTv;
    private ImageView mSubIv;
    private ImageView mAddIv;
    private ImageView mPicIv;
    ListenerScrollView scrollView;
    /**
     * Together with position, indexes Global.waimaiList and then its menuList for non-market
     * products; both come from getInt extras, which give 0 when the key is absent.
     */
    private int section = 0;
    /**
     * Index into detail.specs of the selected spec. It is -1 until a detail reply with specs
     * arrives, and the market handlers read -1 as "no spec, use the plain product_id key".
     */
    private int type_pos = -1;
    private TextView mTotalPriceTv;
    private ImageView mShopCarIv;
    private TextView mStatementTv;
    private TextView mSendPriceTv;
    private TextView mMsgTv;
    RelativeLayout mChooseNumberLl;
    private TextView mSaleOverTv;
    RelativeLayout mTitleRl;
    public boolean isExist;
    private Detail detail;
    private ShopCarAdapter shopCarAdapter;
    private PopupWindow popupWindow;
    private String product_id;
    private String shop_id;
    private int position;
    private LinearLayout mBottomLl;
    /**
     * The value "market" routes every count through Global.menuList and Global.maps; any other
     * value routes through Global.waimaiList.
     */
    private String type;
    private LinearLayout mTransparentLl;
    private TextView mNumberTv;
    /**
     * This list, mSectionList, mPosList and mSpecList are parallel: entry k of each describes the
     * same cart row, and getShopOrder clears and refills all of them together.
     */
    private List<ShopMenuInfos> mShopCarList = new ArrayList<>();
    private List<Integer> mSectionList = new ArrayList<>();
    private List<Integer> mPosList = new ArrayList<>();
    private LinearLayout mSpecLl;
    private TagLayout mTagTL;
    /**
     * Holds one TextView per spec of the loaded detail, in spec order, so a view's index matches
     * the integer tag it carries.
     */
    private List<Integer> mSpecList = new ArrayList<>();//购物车各项的规格下标
    private List<TextView> tagList = new ArrayList<>();
    /**
     * The spec_id of the selected spec; joined with product_id as "12_3" for product 12 and spec
     * 3, it forms the market key in Global.maps.
     */
    private String spec_id;
    private String product_title;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching Intent must carry extras, since getExtras() is dereferenced on each read
        // without a check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        Intent intent = getIntent();
        type = intent.getExtras().getString("type");
        product_id = intent.getExtras().getString("product_id");
        product_title = intent.getExtras().getString("product_title");
        shop_id = intent.getExtras().getString("shop_id");
        position = intent.getExtras().getInt("position");
        section = intent.getExtras().getInt("section");
        // initView must run first so every view field is bound before onCrash or any later
        // callback touches them; initData is not called from this class.
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mTitleRl = (RelativeLayout) findViewById(R.id.title);
        mNameTv = (TextView) findViewById(R.id.shop_detail_name);
        mSalesTv = (TextView) findViewById(R.id.shop_detail_sales);
        mMsgTv = (TextView) findViewById(R.id.shop_detail_msg);
        mNumberTv = (TextView) findViewById(R.id.shop_detail_number);
        mTotalPriceTv = (TextView) findViewById(R.id.shop_detail_totalprice);
        mStatementTv = (TextView) findViewById(R.id.shop_detail_need);
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mDishDetailwv = (WebView) findViewById(R.id.webView_dish_detail);
        mBottomLl = (LinearLayout) findViewById(R.id.details_bottom);
        mTransparentLl = (LinearLayout) findViewById(R.id.order_transparent);
        mSendPriceTv = (TextView) findViewById(R.id.detail_sendprice);
        mSpecLl = (LinearLayout) findViewById(R.id.goods_spec_ll);
        mPriceTv = (TextView) findViewById(R.id.shop_detail_price);
        mSkuTv = (TextView) findViewById(R.id.shop_detail_sales_sku);
        mSubIv = (ImageView) findViewById(R.id.shop_detail_sub);
        mAddIv = (ImageView) findViewById(R.id.shop_detail_add);
        mPicIv = (ImageView) findViewById(R.id.goods_pic_iv);
        scrollView = (ListenerScrollView) findViewById(R.id.scrollview);
        mChooseNumberLl = (RelativeLayout) findViewById(R.id.goods_choose_number);
        mSaleOverTv = (TextView) findViewById(R.id.sale_over_tv);
        mShopCarIv = (ImageView) findViewById(R.id.shop_detail_shopcar);

        mBackIv.setImageResource(R.mipmap.icon_back_gray);
        // mutate() gives this view its own copy of the drawable state, so fading the header to
        // alpha 0 does not also fade other views that share the same background resource.
        mTitleRl.getBackground().mutate().setAlpha(0);

        // metric is filled once here and reused as the resting width by the touch handler and by
        // replyImage.
        metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);

        ViewGroup.LayoutParams lp = mPicIv.getLayoutParams();
        lp.width = metric.widthPixels;
        // Keeps the header image at 16:9 of the screen width: a 1080 px wide screen gives a height
        // of 1080 * 9 / 16 = 607 after integer division.
        lp.height = metric.widthPixels * 9 / 16;
        mPicIv.setLayoutParams(lp);

        mTagTL = (TagLayout) findViewById(R.id.goods_tag);

        // The 55 px height is only a placeholder; show() sets width and height again before every
        // display.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, 55);
        mSubIv.setOnClickListener(this);
        mAddIv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mBottomLl.setOnClickListener(this);
        mStatementTv.setOnClickListener(this);
        //滑动事件
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup.LayoutParams lp = mPicIv.getLayoutParams();
                switch (event.getAction()) {
                    //用户抬起手指时,结束拉伸并回弹
                    case MotionEvent.ACTION_UP:
                        // Any lift ends the stretch and starts the rebound, even when no stretch
                        // took place; the rebound then animates from the resting size to the same
                        // size.
                        mScaling = false;
                        replyImage();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A stretch can begin only while the list sits at its top; mFirstPosition
                        // is reset on each move until a non-negative stretch sets mScaling, so the
                        // anchor is the last move seen at the top.
                        if (!mScaling) {
                            //如果当前ScrollView没有处于顶端,那么不改变控件高度
                            if (scrollView.getScrollY() == 0)
                                //第一次纪录当前第一根手指的位置
                                mFirstPosition = event.getY();
                            else
                                break;
                        }
                        //实际拉伸距离为手指拉伸距离的0.6倍
                        int scale = (int) ((event.getY() - mFirstPosition) * 0.6);
                        // Negative values mean the finger moved up past the anchor, which falls
                        // through and lets the ScrollView scroll. For a 100 px pull on a 1080 px
                        // screen, scale is 60, giving 1140 x 641.
                        if (scale >= 0) {
                            mScaling = true;
                            lp.width = metric.widthPixels + scale;
                            lp.height = (metric.widthPixels + scale) * 9 / 16;
                            mPicIv.setLayoutParams(lp);
                            // Consuming the move keeps the ScrollView from scrolling while the
                            // image is stretched.
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                // Returning false hands all other events to the ScrollView's own handling.
                return false;
            }
        });

        // Fades the title bar in as the content scrolls over the header image, ending fully opaque
        // once the scroll passes the image height.
        scrollView.setOnChangeListener(new ListenerScrollView.onScrollChanged() {
            @Override
            public void onChanged(int l, int t, int oldl, int oldt) {
                try {
                    // getHeight() is 0 before the first layout pass, so the check also keeps the
                    // division below from using a zero height.
                    if (mPicIv != null && mPicIv.getHeight() > 0) {
                        int hHer = mPicIv.getHeight();
                        if (t < hHer) {
                            // Alpha grows linearly with scroll offset: with an image 607 px high
                            // and t = 303, alpha is 303 / 607 * 255, about 127.
                            int alpha = (int) (new Float(t) / new Float(hHer) * 255);
                            if (alpha <= 0) {
                                alpha = 0;
                                // At the very top the gray back icon is shown over the image; any
                                // scroll swaps in the other icon.
                                mBackIv.setImageResource(R.mipmap.icon_back_gray);
                            } else {
                                mBackIv.setImageResource(R.mipmap.icon_back);
                            }
                            // mTitleName is the title text view referenced through the base type;
                            // its white text fades with the same alpha as the bar.
                            mTitleName.setTextColor(Color.argb(alpha, 255, 255, 255));
                            mTitleRl.getBackground().mutate().setAlpha(alpha);
                        } else {
                            mBackIv.setImageResource(R.mipmap.icon_back);
                            mTitleRl.getBackground().mutate().setAlpha(255);
                        }
                    }
                } catch (Exception e) {
                    // Errors while fading are only printed, so a failed fade never stops
                    // scrolling.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Declared after initView in source order but assigned inside it, before any listener can
     * fire.
     */
    private DisplayMetrics metric;
    //滑动中状态值
    private Boolean mScaling = false;
    //第一根手指的位置
    private float mFirstPosition = 0;

    //执行回弹动画
    public void replyImage() {
        // Captures the stretched size once, then interpolates width and height back to the 16:9
        // resting size, reusing the same LayoutParams object on each frame.
        final ViewGroup.LayoutParams lp = mPicIv.getLayoutParams();
        final float w = mPicIv.getLayoutParams().width;// 图片当前宽度
        final float h = mPicIv.getLayoutParams().height;// 图片当前高度
        final float newW = metric.widthPixels;// 图片原宽度
        final float newH = metric.widthPixels * 9 / 16;// 图片原高度
        // The animator only produces a fraction from 0 to 1 over 200 ms; the update listener turns
        // it into sizes.
        ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f).setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                // Linear blend from current to resting size: w = 1140, newW = 1080 and cVal = 0.5
                // give 1140 - 60 * 0.5 = 1110.
                lp.width = (int) (w - (w - newW) * cVal);
                lp.height = (int) (h - (h - newH) * cVal);
                mPicIv.setLayoutParams(lp);
            }
        });
        anim.start();
    }

    @Override
    public void initData() {
        // Sets the minimum-order hint before anything else, from the totals already in Global.
        JudgeBottom();
        if (!type.equals("market")) {
            // For non-market products the shown count comes from the shared Global item, so this
            // page starts in sync with the list that opened it.
            title = Global.waimaiList.get(section).menuList.get(position).title;
            if (Global.waimaiList.get(section).menuList.get(position).is_spec.equals("0")) {
                mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
            } else {
                // A spec item with no specs shows 0; otherwise it shows the count of its first
                // spec, matching the first spec that the detail reply selects.
                if (Global.waimaiList.get(section).menuList.get(position).specs.size() == 0) {
                    mNumberTv.setText("0");
                } else {
                    mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).specs.get(0).number + "");
                }
            }
        }

        // The badge caps at "99+"; the real count stays in Global.number.
        if (Global.number > 99) {
            mMsgTv.setText("99+");
        } else {
            mMsgTv.setText(Global.number + "");
        }
        // Formats the running total with pattern "#.##", so 12.5 shows as ¥12.5 and 12.0 as ¥12.
        mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
        if (!TextUtils.isEmpty(product_title)) {
            mTitleTv.setText(product_title);
        } else {
            mTitleTv.setText("商品详情");
        }
        // Runs last, after the counts and title are shown from local state, so the page has
        // content while the request is in flight.
        requestGoodDetail();
    }

    private void JudgeBottom() {
        // Global.min_amount must parse as a float; below it the price hint replaces the settle
        // button, at or above it the button is shown.
        if (Global.totalprice < Float.parseFloat(Global.min_amount)) {
            mSendPriceTv.setVisibility(View.VISIBLE);
            mStatementTv.setVisibility(View.GONE);
            mSendPriceTv.setText("¥" + Global.min_amount + "起送");
        } else {
            mSendPriceTv.setVisibility(View.GONE);
            mStatementTv.setVisibility(View.VISIBLE);
        }
    }

    //请求商品详情
    private void requestGoodDetail() {
        // Sends {"product_id": ...} as a JSON string in the form field "data".
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("product_id", product_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        // The reply comes back through onSuccesOperation under this same path string, so the two
        // literals must stay identical.
        HttpUtil.post("client/waimai/product/detail", params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Global.isBack is set before finishing; onBackPressed sets it as well, so both
                // exits report the same way.
                Global.isBack = true;
                finish();
                break;
            case R.id.details_bottom:
                // The cart lists are rebuilt before their size is checked, so the empty test
                // reflects the current Global counts.
                getShopOrder();
                if (mShopCarList.size() == 0) {
                    ToastUtil.show(this, "暂无商品");
                } else {
                    // The same bottom bar toggles the popup: a second tap dismisses it.
                    if (!popupWindow.isShowing()) {
                        show();
                    } else {
                        popupWindow.dismiss();
                    }
                }
                break;
            case R.id.shop_detail_need:
                // Settling also rebuilds the cart first and refuses when it has no rows.
                getShopOrder();
                if (mShopCarList.size() == 0) {
                    ToastUtil.show(this, "暂无商品");
                } else {
                    GotoOrder();
                }
                break;
            case R.id.shop_detail_sub:
                if (type.equals("market")) {
                    SubFromMarket();
                } else {
                    SubFromWaimai();
                }
                break;
            case R.id.shop_detail_add:
                if (type.equals("market")) {
                    AddFromMarket(v);
                } else {
                    AddFromWaimai(v);
                }
                break;
            // This id belongs to the clean button inside the popup, which show() wires to this
            // listener.
            case R.id.order_clean:
                if (type.equals("market")) {
                    CleanFromMarket();
                } else {
                    CleanFromWaimai();
                }
                // After a clean the current product's count is shown as 0 for both stores.
                mNumberTv.setText("0");
                break;
        }
    }

    /**
     * Resets every waimai item and spec count to zero along with the global totals. Spec items
     * have all their specs reset even when the item's own number is zero.
     */
    private void CleanFromWaimai() {
        // The cart rows are dropped here; the popup is dismissed at the end, so its stale rows are
        // never seen.
        mShopCarList.clear();
        Global.number = 0;
        Global.totalprice = 0.0f;
        Global.package_price = 0.0f;
        for (int m = 0; m < Global.waimaiList.size(); m++) {
            for (int j = 0; j < Global.waimaiList.get(m).menuList.size(); j++) {
                if (Global.waimaiList.get(m).menuList.get(j).number != 0 || Global.waimaiList.get(m).menuList.get(j).is_spec.equals("1")) {
                    //判断是否是规格
                    if (Global.waimaiList.get(m).menuList.get(j).is_spec.equals("1")) {
                        for (int i = 0; i < Global.waimaiList.get(m).menuList.get(j).specs.size(); i++) {
                            Global.waimaiList.get(m).menuList.get(j).specs.get(i).number = 0;
                        }
                    }
                    Global.waimaiList.get(m).menuList.get(j).number = 0;
                }
            }
        }
        // Global.number was set to 0 above, so this always shows "0" here.
        if (Global.number > 99) {
            mMsgTv.setText("99+");
        } else {
            mMsgTv.setText(Global.number + "");
        }
        mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
        popupWindow.dismiss();
    }

    private void CleanFromMarket() {
        mShopCarList.clear();
        // After clearing, a new map replaces the old one, and the loop below seeds it with a zero
        // entry for every product and spec key.
        Global.maps.clear();
        Global.maps = new HashMap<>();
        Global.number = 0;
        Global.totalprice = 0.0f;
        Global.package_price = 0.0f;
        // Seeding zero entries matters because callers unbox Global.maps.get(...) to int, which
        // needs a value under each key they look up.
        for (int i = 0; i < Global.menuList.size(); i++) {
            if (Global.menuList.get(i).is_spec.equals("1")) {
                for (int j = 0; j < Global.menuList.get(i).specs.size(); j++) {
                    Global.maps.put(Global.menuList.get(i).product_id + "_" + Global.menuList.get(i).specs.get(j).spec_id, 0);
                    Global.menuList.get(i).specs.get(j).number = 0;
                }
            } else {
                Global.maps.put(Global.menuList.get(i).product_id, 0);
                Global.menuList.get(i).number = 0;
            }
        }
        // The market path sets the product count and badge directly from the zeroed Global.number.
        mNumberTv.setText(Global.number + "");
        mMsgTv.setText(Global.number + "");
        mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
        popupWindow.dismiss();
    }

    private void AddFromMarket(View view) {
        boolean isStop;
        int sku;
        // sale_type "1" limits the count to the stock in sale_sku; any other sale type uses a
        // fixed cap of 99.
        if (detail.sale_type.equals("1")) {
            sku = Integer.parseInt(detail.sale_sku);
        } else {
            sku = 99;
        }
        int number;
        // Global.maps must hold an entry under the chosen key, since the Integer is unboxed to
        // int.
        if (type_pos == -1) {
            number = Global.maps.get(product_id);
        } else {
            number = Global.maps.get(product_id + "_" + spec_id);
        }
        // Reaching the limit shows a message and skips the update and the ball: the cap message
        // for 99, the stock message otherwise.
        if (number == sku) {
            isStop = true;
            if(sku==99){
                ToastUtil.show(this, getString(R.string.不能再加啦));
            }else{
                ToastUtil.show(this, getString(R.string.库存不足));
            }
        } else {
            // Only the step from 0 to 1 reveals the subtract button and count, sliding them in
            // with translate_sub_out.
            if (number == 0) {
                Animation translateAnimation = AnimationUtils.loadAnimation(this,R.anim.translate_sub_out);
                mSubIv.setVisibility(View.VISIBLE);
                mNumberTv.setVisibility(View.VISIBLE);
                mSubIv.startAnimation(translateAnimation);
                mNumberTv.startAnimation(translateAnimation);
            }
            isStop = false;
            if (type_pos == -1) {
                number++;
                // Without a spec the price is parsed from the detail text; with a spec it is the
                // float price of detail.specs[type_pos].
                Global.totalprice += Float.parseFloat(detail.price);
                Global.maps.put(product_id, number);
                mNumberTv.setText(number + "");
            } else {
                number++;
                Global.totalprice += detail.specs.get(type_pos).price;
                mNumberTv.setText(number + "");
                Global.maps.put(product_id + "_" + spec_id, number);
            }
            Global.number++;
            // Packaging cost is charged per unit, so it grows by detail.package_price on each add.
            Global.package_price += Float.parseFloat(detail.package_price);
            if (Global.number > 99) {
                mMsgTv.setText("99+");
            } else {
                mMsgTv.setText(Global.number + "");
            }
            mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
            JudgeBottom();
        }
        // The flying ball starts at the add button's window position and ends near the cart icon.
        if (!isStop) {
            // 创建小球
            int[] startLocation = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
            view.getLocationInWindow(startLocation);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
            ImageView ball = new ImageView(this);// 动画小球
            ball.setImageResource(R.mipmap.icon_ball_anim);// 设置小球的图片
            // 将动画图片动画效果显示
            setAnim(ball, startLocation);
        }
    }

    private void SubFromMarket() {
        int number;
        if (type_pos == -1) {
            number = Global.maps.get(product_id);
        } else {
            number = Global.maps.get(product_id + "_" + spec_id);
        }
        // A zero count blocks the decrement and shows a message, so counts and totals do not go
        // below zero here.
        if (number == 0) {
            ToastUtil.show(this, getString(R.string.不能再减啦));
        } else {
            if (type_pos == -1) {
                number--;
                // Subtracts the same price and packaging amount that the matching add charged.
                Global.totalprice -= Float.parseFloat(detail.price);
                Global.maps.put(product_id, number);
                mNumberTv.setText(number + "");
            } else {
                number--;
                Global.totalprice -= detail.specs.get(type_pos).price;
                mNumberTv.setText(number + "");
                Global.maps.put(product_id + "_" + spec_id, number);
            }
            Global.number--;
            Global.package_price -= Float.parseFloat(detail.package_price);
            // Returning to 0 slides the subtract button and count out and then hides them,
            // mirroring the reveal in AddFromMarket.
            if (number == 0) {
                Animation translateAnimation = AnimationUtils.loadAnimation(this,R.anim.translate_sub_in);
                mSubIv.startAnimation(translateAnimation);
                mNumberTv.startAnimation(translateAnimation);
                mSubIv.setVisibility(View.GONE);
                mNumberTv.setVisibility(View.GONE);
            }
            if (Global.number > 99) {
                mMsgTv.setText("99+");
            } else {
                mMsgTv.setText(Global.number + "");
            }
            mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
            JudgeBottom();
        }
    }

    private void SubFromWaimai() {
        // The zero check uses the selected spec's count for a spec item with specs, otherwise the
        // item number.
        if ((Global.waimaiList.get(section).menuList.get(position).is_spec.equals("1") && Global.waimaiList.get(section).menuList.get(position).specs.size() > 0 ? Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number : Global.waimaiList.get(section).menuList.get(position).number) == 0) {
            ToastUtil.show(this, getString(R.string.不能再减啦));
        } else {
            // The update mirrors the zero check: spec items with specs change the selected spec,
            // and everything else changes the item number.
            if (Global.waimaiList.get(section).menuList.get(position).is_spec.equals("1")) {
                if (Global.waimaiList.get(section).menuList.get(position).specs.size() > 0) {
                    Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number--;
                    // The item number is overwritten with the selected spec's count. With spec 0
                    // at 2, one subtract leaves spec 0 and the item both at 1.
                    Global.waimaiList.get(section).menuList.get(position).number = Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number;
                    Global.totalprice -= Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).price;
                    mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number + "");
                } else {
                    Global.waimaiList.get(section).menuList.get(position).number--;
                    Global.totalprice -= Global.waimaiList.get(section).menuList.get(position).price;
                    mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
                }
            } else {
                Global.waimaiList.get(section).menuList.get(position).number--;
                Global.totalprice -= Global.waimaiList.get(section).menuList.get(position).price;
                mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
            }
            Global.number--;
            // Packaging is read from the Global item for waimai, not from the detail reply.
            Global.package_price -= Global.waimaiList.get(section).menuList.get(position).package_price;
            // The hide animation keys on the item number, which for spec items mirrors the
            // selected spec after the line above.
            if (Global.waimaiList.get(section).menuList.get(position).number == 0) {
                Animation translateAnimation = AnimationUtils.loadAnimation(this,R.anim.translate_sub_in);
                mSubIv.startAnimation(translateAnimation);
                mNumberTv.startAnimation(translateAnimation);
                mSubIv.setVisibility(View.GONE);
                mNumberTv.setVisibility(View.GONE);
            }
            if (Global.number > 99) {
                mMsgTv.setText("99+");
            } else {
                mMsgTv.setText(Global.number + "");
            }
            mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
            JudgeBottom();
        }
    }

    private void AddFromWaimai(View view) {
        boolean isStop;
        int sku;
        // Same limit rule as the market path: the stock from sale_sku when sale_type is "1",
        // otherwise 99.
        if (detail.sale_type.equals("1")) {
            sku = Integer.parseInt(detail.sale_sku);
        } else {
            sku = 99;
        }
        // The limit is compared with the item number; for spec items that number mirrors whichever
        // spec was changed last.
        if (Global.waimaiList.get(section).menuList.get(position).number == sku) {
            isStop = true;
            if(sku==99){
                ToastUtil.show(this, getString(R.string.不能再加啦));
            }else{
                ToastUtil.show(this, getString(R.string.库存不足));
            }
        } else {
            if ((Global.waimaiList.get(section).menuList.get(position).number == 0)) {
                Animation translateAnimation = AnimationUtils.loadAnimation(this,R.anim.translate_sub_out);
                mSubIv.setVisibility(View.VISIBLE);
                mNumberTv.setVisibility(View.VISIBLE);
                mSubIv.startAnimation(translateAnimation);
                mNumberTv.startAnimation(translateAnimation);
            }
            isStop = false;
            // Same three-way split as SubFromWaimai: selected spec, spec item without specs, or
            // plain item.
            if (Global.waimaiList.get(section).menuList.get(position).is_spec.equals("1")) {
                if (Global.waimaiList.get(section).menuList.get(position).specs.size() > 0) {
                    Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number++;
                    // After the increment the item number copies the spec count, so the limit
                    // check and the show/hide tests follow the selected spec.
                    Global.waimaiList.get(section).menuList.get(position).number = Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number;
                    Global.totalprice += Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).price;
                    mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number + "");
                } else {
                    Global.waimaiList.get(section).menuList.get(position).number++;
                    Global.totalprice += Global.waimaiList.get(section).menuList.get(position).price;
                    mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
                }
            } else {
                Global.waimaiList.get(section).menuList.get(position).number++;
                Global.totalprice += Global.waimaiList.get(section).menuList.get(position).price;
                mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
            }
            Global.number++;
            // Packaging grows by the item's package_price on each accepted add.
            Global.package_price += Global.waimaiList.get(section).menuList.get(position).package_price;
            if (Global.number > 99) {
                mMsgTv.setText("99+");
            } else {
                mMsgTv.setText(Global.number + "");
            }
            mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
            JudgeBottom();
        }

        if (!isStop) {
            // 创建小球
            int[] startLocation = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
            view.getLocationInWindow(startLocation);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
            ImageView ball = new ImageView(this);// 动画小球
            ball.setImageResource(R.mipmap.icon_ball_anim);// 设置小球的图片
            // 将动画图片动画效果显示
            setAnim(ball, startLocation);
        }
    }

    /**
     * Rebuilds the cart rows from Global state for the current store type; callers must run it
     * before reading the four lists.
     */
    private void getShopOrder() {
        if (type.equals("market")) {
            mSectionList.clear();
            mShopCarList.clear();
            mSpecList.clear();
            // First pass copies each count from Global.maps into Global.menuList, so rows built
            // below carry current numbers.
            for (int i = 0; i < Global.menuList.size(); i++) {
                if (Global.menuList.get(i).is_spec.equals("1")) {
                    for (int j = 0; j < Global.menuList.get(i).specs.size(); j++) {
                        Global.menuList.get(i).specs.get(j).number = Global.maps.get(Global.menuList.get(i).product_id + "_" + Global.menuList.get(i).specs.get(j).spec_id);
                    }
                } else {
                    Global.menuList.get(i).number = Global.maps.get(Global.menuList.get(i).product_id);
                }
            }
            // Second pass emits one row per product with a positive count and one per spec with a
            // positive count.
            for (int i = 0; i < Global.menuList.size(); i++) {
                if (Global.menuList.get(i).is_spec.equals("1")) {
                    for (int j = 0; j < Global.menuList.get(i).specs.size(); j++) {
                        if (Global.maps.get(Global.menuList.get(i).product_id + "_" + Global.menuList.get(i).specs.get(j).spec_id) > 0) {
                            // Spec rows are new ShopMenuInfos objects whose titles have the spec
                            // name in parentheses; only the listed fields are filled.
                            ShopMenuInfos menuInfos = new ShopMenuInfos();
                            menuInfos.title = Global.menuList.get(i).title + "(" + Global.menuList.get(i).specs.get(j).spec_name + ")";
                            menuInfos.price = Global.menuList.get(i).specs.get(j).price;
                            menuInfos.number = Global.menuList.get(i).specs.get(j).number;
                            menuInfos.sale_type = Global.menuList.get(i).sale_type;
                            menuInfos.skus = Global.menuList.get(i).skus;
                            menuInfos.product_id = Global.menuList.get(i).product_id;
                            mSectionList.add(i);
                            mSpecList.add(j);
                            mShopCarList.add(menuInfos);
                        }
                    }
                } else if (Global.maps.get(Global.menuList.get(i).product_id) != 0) {
                    mSectionList.add(i);
                    mSpecList.add(-1);
                    Global.menuList.get(i).number = Global.maps.get(Global.menuList.get(i).product_id);
                    mShopCarList.add(Global.menuList.get(i));
                }
            }
        } else {
            mSectionList.clear();
            mShopCarList.clear();
            mSpecList.clear();
            mPosList.clear();
            // Waimai rows also record the menu index in mPosList, because waimai items are
            // addressed by section and position.
            for (int i = 0; i < Global.waimaiList.size(); i++) {
                for (int j = 0; j < Global.waimaiList.get(i).menuList.size(); j++) {
                    // Items with a zero number are skipped entirely, so a spec item contributes
                    // rows only when its own number is non-zero.
                    if (Global.waimaiList.get(i).menuList.get(j).number != 0) {
                        if (Global.waimaiList.get(i).menuList.get(j).is_spec.equals("1")) {
                            // Each non-zero spec becomes its own row: spec counts [2, 0, 1] give
                            // two rows with spec indexes 0 and 2.
                            for (int m = 0; m < Global.waimaiList.get(i).menuList.get(j).specs.size(); m++) {
                                if (Global.waimaiList.get(i).menuList.get(j).specs.get(m).number != 0) {
                                    ShopMenuInfos menuInfos = new ShopMenuInfos();
                                    // The label uses the title of item j for each waimai spec
                                    // row.
                                    menuInfos.title = Global.waimaiList.get(i).menuList.get(j).title + "(" + Global.waimaiList.get(i).menuList.get(j).specs.get(m).spec_name + ")";
                                    menuInfos.price = Global.waimaiList.get(i).menuList.get(j).specs.get(m).price;
                                    menuInfos.number = Global.waimaiList.get(i).menuList.get(j).specs.get(m).number;
                                    menuInfos.is_spec = Global.waimaiList.get(i).menuList.get(j).is_spec;
                                    menuInfos.specs = Global.waimaiList.get(i).menuList.get(j).specs;
                                    menuInfos.sale_type = Global.waimaiList.get(i).menuList.get(j).sale_type;
                                    menuInfos.skus = Global.waimaiList.get(i).menuList.get(j).skus;
                                    menuInfos.product_id = Global.waimaiList.get(i).menuList.get(j).product_id;
                                    mSectionList.add(i);
                                    mPosList.add(j);
                                    mSpecList.add(m);
                                    mShopCarList.add(menuInfos);
                                }
                            }
                        } else {
                            // Plain items are listed as the Global object with spec index -1,
                            // alongside their section and menu index.
                            mSectionList.add(i);
                            mPosList.add(j);
                            mSpecList.add(-1);
                            mShopCarList.add(Global.waimaiList.get(i).menuList.get(j));
                        }
                    }
                }
            }
        }
    }

    private void show() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A new content view is inflated on every show, so the rows, totals and listeners are
        // built fresh each time.
        View pw = inflater.inflate(R.layout.pop_shopcar, null);

        popupWindow.setContentView(pw);
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.pw);
        // Width is set to the full display width, replacing the constructor's sizes.
        popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup receives key events such as back while shown.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
        // The dim overlay shown below is hidden here, so it clears however the popup is closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTransparentLl.setVisibility(View.GONE);
            }
        });
        LinearLayout mCleanLl = (LinearLayout) pw.findViewById(R.id.order_clean);
        ListView mOrderLv = (ListView) pw.findViewById(R.id.shopcar_list);
        TextView mPopMsgTv = (TextView) pw.findViewById(R.id.shopcar_msg);
        TextView mPopTotalPriceTv = (TextView) pw.findViewById(R.id.shopcar_totalprice);
        TextView mPopSettlementTv = (TextView) pw.findViewById(R.id.order_settlement);
        TextView mPopSendPriceTv = (TextView) pw.findViewById(R.id.shopcar_sendprice);
        boolean is;
        // Inside the popup the minimum comes from detail.min_amount, while JudgeBottom uses
        // Global.min_amount.
        if (Global.totalprice < Float.parseFloat(detail.min_amount)) {
            is = false;
        } else {
            is = true;
        }
        if (is) {
            mPopSettlementTv.setVisibility(View.VISIBLE);
            mPopSendPriceTv.setVisibility(View.GONE);
        } else {
            mPopSettlementTv.setVisibility(View.GONE);
            mPopSendPriceTv.setVisibility(View.VISIBLE);
            mPopSendPriceTv.setText("¥" + detail.min_amount + "起送");
        }

        if (Global.number > 99) {
            mPopMsgTv.setText("99+");
        } else {
            mPopMsgTv.setText(Global.number + "");
        }
        mPopTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
        // Settling from the popup follows the same login check as the bar's settle button.
        mPopSettlementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoOrder();
            }
        });
        // The adapter calls orderTips after it changes counts, and this callback refreshes both
        // the bar and the popup from Global.
        shopCarAdapter = new ShopCarAdapter(this, new ShopCarAdapter.OnOrderListener() {
            @Override
            public void orderTips() {
                if (Global.number > 99) {
                    mMsgTv.setText("99+");
                    mPopMsgTv.setText("99+");
                } else {
                    mMsgTv.setText(Global.number + "");
                    mPopMsgTv.setText(Global.number + "");
                }
                mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
                mPopTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
                // Re-reads this product's count so the page's count matches edits made inside the
                // cart list.
                if (type.equals("market")) {
                    if (detail.is_spec.equals("1")) {
                        mNumberTv.setText(String.valueOf(Global.maps.get(product_id + "_" + spec_id)) + "");
                    } else {
                        mNumberTv.setText(String.valueOf(Global.maps.get(product_id)) + "");
                    }
                } else {
                    Log.e("+++++++++++", "is_spec=" + Global.waimaiList.get(section).menuList.get(position).is_spec);
                    // For waimai spec items this reads specs[type_pos], which requires a selected
                    // spec index.
                    if (Global.waimaiList.get(section).menuList.get(position).is_spec.equals("1")) {
                        Log.e("+++++++++++", "type_pos=" + type_pos);
                        Log.e("+++++++++++", "section=" + section);
                        Log.e("+++++++++++", "position=" + position);
                        Log.e("+++++++++++", "number=" + Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number);
                        mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number + "");
                    } else {
                        mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
                    }
                }
                boolean is;
                // Recomputes the minimum-order state for both the popup and the bottom bar in one
                // place.
                if (Global.totalprice < Float.parseFloat(detail.min_amount)) {
                    is = false;
                } else {
                    is = true;
                }
                if (is) {
                    mPopSettlementTv.setVisibility(View.VISIBLE);
                    mPopSendPriceTv.setVisibility(View.GONE);
                    mSendPriceTv.setVisibility(View.GONE);
                    mStatementTv.setVisibility(View.VISIBLE);
                } else {
                    mPopSettlementTv.setVisibility(View.GONE);
                    mPopSendPriceTv.setVisibility(View.VISIBLE);
                    mPopSendPriceTv.setText("¥" + detail.min_amount + "起送");

                    mSendPriceTv.setVisibility(View.VISIBLE);
                    mStatementTv.setVisibility(View.GONE);
                    mSendPriceTv.setText("¥" + detail.min_amount + "起送");
                }
            }
        });
        // Mode 1 tells the adapter to use market state and mode 2 waimai state; only waimai passes
        // mPosList.
        if (type.equals("market")) {
            shopCarAdapter.setNumber(1);
        } else {
            shopCarAdapter.setNumber(2);
            shopCarAdapter.setPosList(mPosList);
        }
        // The dim overlay appears together with the popup and is hidden again by the dismiss
        // listener.
        mTransparentLl.setVisibility(View.VISIBLE);
        shopCarAdapter.setShopCarList(mShopCarList);
        shopCarAdapter.setSectionList(mSectionList);
        shopCarAdapter.setmSpecList(mSpecList);
        mOrderLv.setAdapter(shopCarAdapter);
        // Called after the adapter is attached, so the height is measured from the current rows.
        Utils.setListViewHeightBasedOnChildren(mOrderLv);
        // The clean button routes back to onClick under the order_clean case.
        mCleanLl.setOnClickListener(this);
    }

    private void GotoOrder() {
        Log.e("++++++++", "back=" + Global.isBack);
        // Without a token the user is sent to log in instead of to the order screen.
        if (Utils.isEmpty(Global.token)) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
        } else {
            // The order screen gets the shop id, the store type and detail.title as the shop name.
            Intent i = new Intent(this, ConfirmOrderActivity.class);
            i.putExtra("shop_id", shop_id);
            i.putExtra("type", type);
            i.putExtra("shopName", detail.title);
            startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes after the default back handling and sets Global.isBack, matching the title back
        // button.
        super.onBackPressed();
        Global.isBack = true;
        finish();
    }

    /**
     * Holds the first spec's price once a detail with specs is loaded.
     */
    float price;

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        try {
            switch (url) {
                case "client/waimai/product/detail"://商品详情
                    ProgressHUD.dismiss();
                    // Error code "0" means success; any other code shows the server message in a
                    // dialog.
                    if (apiResponse.error.equals("0")) {
                        detail = apiResponse.data.detail;
                        mNameTv.setText(detail.title);
                        mSalesTv.setText("月售：" + detail.sales);
                        // sale_type "0" hides the stock line; other values show it with sale_sku.
                        if (detail.sale_type.equals("0")) {
                            mSkuTv.setVisibility(View.GONE);
                        } else {
                            if (!detail.is_spec.equals("1")) {
                                // For non-spec products a stock of "0" hides the quantity controls
                                // and shows the sold-out label instead.
                                if (detail.sale_sku.equals("0")) {
                                    mChooseNumberLl.setVisibility(View.GONE);
                                    mSaleOverTv.setVisibility(View.VISIBLE);
                                } else {
                                    mChooseNumberLl.setVisibility(View.VISIBLE);
                                    mSaleOverTv.setVisibility(View.GONE);
                                }
                            }
                            mSkuTv.setVisibility(View.VISIBLE);
                            mSkuTv.setText("库存:" + detail.sale_sku);
                        }
                        // The first photo is the header image; detail.photos needs at least one
                        // entry.
                        Utils.displayImage(Api.IMAGE_ADDRESS + detail.photos.get(0), mPicIv);
                        // The description is HTML, loaded as a string with an empty base URL.
                        mDishDetailwv.loadDataWithBaseURL("", detail.intro, "text/html", "UTF-8", ""); // 加载数据
                        Log.e("++++++++++", "is_spec=" + detail.is_spec);
                        if (detail.is_spec.equals("1")) {//多规格
                            // A spec product with no specs falls back to the plain product price
                            // and hides the spec row.
                            if (detail.specs.size() == 0) {
                                if (type.equals("market")) {
                                    mNumberTv.setText(String.valueOf(Global.maps.get(product_id)) + "");
                                } else {
                                    // For waimai the server price is written into the shared
                                    // Global item, so later adds and subtracts use it.
                                    Global.waimaiList.get(section).menuList.get(position).price = Float.parseFloat(detail.price);
                                }
                                mPriceTv.setText("¥" + detail.price);
                                mSpecLl.setVisibility(View.GONE);
                            } else {
                                Log.e("++++++++++", "is_spec11111111111");
                                // The first spec is selected by default: type_pos 0, its spec_id
                                // and its price.
                                price = detail.specs.get(0).price;
                                type_pos = 0;
                                spec_id = detail.specs.get(0).spec_id;
                                mPriceTv.setText("¥" + detail.specs.get(0).price);
                                if (type.equals("market")) {
                                    mNumberTv.setText(String.valueOf(Global.maps.get(product_id + "_" + spec_id)) + "");
                                } else {
                                    // Likewise stores the first spec's server price in the Global
                                    // waimai spec used for totals.
                                    Global.waimaiList.get(section).menuList.get(position).specs.get(0).price = detail.specs.get(0).price;
                                }
                                mSpecLl.setVisibility(View.VISIBLE);
                                Log.e("++++++++++", "detail.specs.size()=" + detail.specs.size());
                                // Builds one selectable tag per spec; the tag index stored with
                                // setTag ties each view to its spec.
                                for (int i = 0; i < detail.specs.size(); i++) {
                                    final TextView tv = new TextView(this);
                                    tv.setText(detail.specs.get(i).spec_name);
                                    tv.setTextColor(getResources().getColor(R.color.third_txt_color));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(10, 10, 10, 10);
                                    tv.setPadding(15, 10, 15, 10);
                                    tv.setLayoutParams(params);
                                    // Only the first tag starts highlighted, matching type_pos = 0
                                    // set above.
                                    if (i == 0) {
                                        tv.setTextColor(getResources().getColor(R.color.yellow_text));
                                        tv.setBackgroundResource(R.drawable.bg_btn_orange);
                                    } else {
                                        tv.setBackgroundResource(R.drawable.bg_btn_gray);
                                    }
                                    tv.setTag(i);
                                    tagList.add(tv);
                                    tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Integer pos = (Integer) v.getTag();
                                            type_pos = pos;
                                            // Switching spec updates the spec index and spec_id
                                            // together, since the market key and the waimai
                                            // lookups read both.
                                            spec_id = detail.specs.get(type_pos).spec_id;
                                            mPriceTv.setText("¥" + detail.specs.get(pos).price);
                                            // Shows the photo with the same index as the spec,
                                            // when such a photo exists.
                                            if (pos < detail.photos.size()) {
                                                Utils.displayImage(Api.IMAGE_ADDRESS + detail.photos.get(pos), mPicIv);
                                            }
                                            // The shown count switches to the newly selected
                                            // spec's own count.
                                            if (type.equals("market")) {
                                                mNumberTv.setText(String.valueOf(Global.maps.get(product_id + "_" + spec_id)) + "");
                                            } else {
                                                mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number + "");
                                            }
                                            // Re-colors every tag so only the tapped one stays
                                            // highlighted.
                                            for (int i = 0; i < tagList.size(); i++) {
                                                if (i == pos) {
                                                    tagList.get(i).setTextColor(getResources().getColor(R.color.yellow_text));
                                                    tagList.get(i).setBackgroundResource(R.drawable.bg_btn_orange);
                                                } else {
                                                    tagList.get(i).setTextColor(getResources().getColor(R.color.third_txt_color));
                                                    tagList.get(i).setBackgroundResource(R.drawable.bg_btn_gray);
                                                }
                                            }
                                        }
                                    });
                                    mTagTL.addView(tv);
                                }
                            }
                        } else {
                            if (type.equals("market")) {
                                mNumberTv.setText(String.valueOf(Global.maps.get(product_id)) + "");
                            } else {
                                Global.waimaiList.get(section).menuList.get(position).price = Float.parseFloat(detail.price);
                            }
                            mPriceTv.setText("¥" + detail.price);
                            mSpecLl.setVisibility(View.GONE);
                        }
                    } else {
                        ProgressHUD.dismiss();
                        Utils.tipDialog(this, apiResponse.message);
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception while filling the page shows an error toast and is written to the
            // crash file instead of closing the activity.
            Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
            Utils.saveCrashInfo2File(e);
        }
    }

    // 开始动画
    private ViewGroup anim_mask_layout;//动画层

    /**
     * @param v           小球
     * @param startLocation 起点
     */
    public void setAnim(final View v, int[] startLocation) {
        // Each call builds a new full-screen layer, so several balls can be in flight at once,
        // each removed with its own layer.
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);//把动画小球添加到动画层
        // Positions the ball at the start coordinates through margins inside the layer.
        final View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);
        int[] endLocation = new int[2];// 存储动画结束位置的X、Y坐标
        mShopCarIv.getLocationInWindow(endLocation);// 购物车图标的位置

        // 计算位移
        int endX = 0 - startLocation[0] + 40;// 动画位移的X坐标
        // The vertical move runs from the tap to the cart icon's y; the horizontal move ends 40 px
        // from the window's left edge, e.g. start x 900 gives endX -860.
        int endY = endLocation[1] - startLocation[1];// 动画位移的y坐标

        // Horizontal motion is linear while vertical motion accelerates, which bends the path into
        // a falling curve.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        // Passing false lets each child keep its own interpolator instead of a shared one.
        AnimationSet set = new AnimationSet(false);

        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // The duration is set on the set, which applies it to both child moves.
        set.setDuration(500);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                // The ball is made visible when the animation starts.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                // The ball is hidden first, then its layer is removed from the decor view.
                v.setVisibility(View.GONE);
                ViewGroup layer = (ViewGroup) v.getParent();   // the ball's layer leaves the decor view with it
                ((ViewGroup) layer.getParent()).removeView(layer);
            }
        });

    }

    /**
     * 创建动画层
     */
    private ViewGroup createAnimLayout() {
        // The layer is added straight to the window's decor view, so it covers the whole window
        // above the content.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        // Every layer gets the id Integer.MAX_VALUE - 1.
        animLayout.setId(Integer.MAX_VALUE - 1);
        animLayout.setBackgroundResource(android.R.color.transparent);
        // Returned after attaching, so the caller can add the ball and size it inside this layer.
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * 将View添加到动画层
     */
    private View addViewToAnimLayout(final ViewGroup parent, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Left and top margins place the ball at the given window coordinates inside the
        // full-window LinearLayout.
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        // Returns the same view it received, now carrying the positioning params.
        return view;
    }
}
