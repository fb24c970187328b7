/*
 * Shows one product fetched from the server, lets the user pick a spec and change how many units
 * to buy, and offers a cart popup and checkout. onCreate reads the product id, initView wires the
 * views, a pull-to-zoom effect on the header image and a title bar that fades in on scroll, and
 * initData starts the detail request. Its reply arrives in onSuccesOperation, which fills the page
 * and builds one tag per spec. Counts live in number (the shown item), maps (per spec id),
 * totalnumber and totalprice. The plus, minus and clear actions and the cart adapter's callback
 * all update these. getShopOrder rebuilds the cart list from them before the popup or checkout
 * uses it. Click handlers read detail, so they assume the detail reply has already arrived.
 */
package com.elbera.communityclient.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.elbera.communityclient.adapter.ShowShopCarAdapter;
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
 * Implements OnClickListener so the back arrow, plus, minus, bottom bar, checkout text and the
 * popup's clear row all go through the single onClick switch by view id.
 */
public class ShowGoodsActivity extends BaseActivity implements View.OnClickListener {
    private TextView mNameTv, mSalesTv, mMsgTv, mNumberTv, mTotalPriceTv, mStatementTv, mTitleTv;
    private LinearLayout mBottomLl, mTransparentLl, mSpecLl;
    private ImageView mBackIv, mSubIv, mAddIv, mPicIv, mShopCarIv;
    RelativeLayout mChooseNumberLl, mTitleRl;
    private TextView mSendPriceTv, mSkuTv, mPriceTv, mSaleOverTv;
    private WebView mDishDetailwv;
    private DisplayMetrics metric;
    private String product_id, shop_id, spec_id;
    private Detail detail;
    private TagLayout mTagTL;
    private PopupWindow popupWindow;
    /**
     * 当前第几组
     */
    private int position;

    /**
     * 当前第几个
     */
    private int section = 0;
    /**
     * Index into detail.specs of the selected spec tag; stays -1 until a detail with specs
     * arrives, then 0 for the first spec.
     */
    private int type_pos = -1;
    private List<TextView> tagList = new ArrayList<TextView>();
    /**
     * 购买份数
     */
    int number = 0;
    /**
     * Units across all specs, while number holds only the selected spec's count, or the whole
     * product's count when there are no specs.
     */
    int totalnumber = 0;
    /**
     * price is the unit price of the item last added or removed; totalprice is the running sum
     * shown in the bottom bar and sent to checkout.
     */
    float price, totalprice;
    /**
     * 购物车
     */
    public HashMap<String, Integer> maps = new HashMap<>();
    /**
     * Cart rows, cleared and rebuilt by getShopOrder before each popup or checkout, so it is only
     * current right after that call.
     */
    private List<ShopMenuInfos> mShopCarList = new ArrayList<>();

    /**
     * A fresh layer is created on each add click by setAnim and removed from the decor view when
     * its ball animation ends.
     */
    private ViewGroup anim_mask_layout;// 动画层

    //购物车
    ShowShopCarAdapter shopCarAdapter;
    ListenerScrollView scrollView;

    /**
     * 放大时候的第一次点击屏幕的位置
     */
    private float mFirstPosition = 0;
    /**
     * 是否正在放大
     */
    private Boolean mScaling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        Intent intent = getIntent();
        // The launching intent must carry a product_id extra; getExtras() is dereferenced
        // directly.
        product_id = intent.getExtras().getString("product_id");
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
        mTagTL = (TagLayout) findViewById(R.id.goods_tag);
        mShopCarIv = (ImageView) findViewById(R.id.shop_detail_shopcar);
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // Fits the header image to the screen width at a 16:9 ratio, e.g. 1080 px wide gives
        // 1080*9/16 = 607 px tall after integer division.
        ViewGroup.LayoutParams lp = mPicIv.getLayoutParams();
        lp.width = metric.widthPixels;
        lp.height = metric.widthPixels * 9 / 16;
        mPicIv.setLayoutParams(lp);

        // Starts at full width and 55 px tall; show() replaces the width and height each time the
        // cart opens.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, 55);
        mSubIv.setOnClickListener(this);
        mAddIv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mBottomLl.setOnClickListener(this);
        mStatementTv.setOnClickListener(this);
        // Pull-to-zoom: dragging down while the scroll view is at its top enlarges the header
        // image, and lifting the finger animates it back.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                //获取到图片的LayoutParams
                ViewGroup.LayoutParams lp = mPicIv.getLayoutParams();
                switch (event.getAction()) {
                    //捕获手指触摸按下动作
                    case MotionEvent.ACTION_DOWN:
                        break;
                    // 捕获手指触摸移动动作
                    case MotionEvent.ACTION_MOVE:
                        // Until zooming starts, the baseline is reset on every move while scrolled
                        // to the top. The first such move therefore gives distance 0, sets
                        // mScaling and starts the zoom from the current finger position.
                        if (!mScaling) {
                            if (scrollView.getScrollY() == 0) {
                                mFirstPosition = event.getY();// 滚动到顶部时记录位置，否则正常返回
                            } else {
                                break;
                            }
                        }
                        // Only 60% of the finger travel is applied, e.g. a 100 px drag gives 60,
                        // so width becomes 1080+60 = 1140 and height 1140*9/16 = 641.
                        int distance = (int) ((event.getY() - mFirstPosition) * 0.6); // 滚动距离
                        // Dragging above the baseline returns false so the scroll view scrolls
                        // normally; mScaling is left unchanged here.
                        if (distance < 0) { // 如果小于0说明向上滚动，不放大，正常返回
                            break;
                        }
                        mScaling = true;
                        // 根据用户滑动的距离，按照一定的比率，缩放图片的宽度和高度
                        lp.width = metric.widthPixels + distance;
                        lp.height = (metric.widthPixels + distance) * 9 / 16;
                        mPicIv.setLayoutParams(lp);
                        // Consuming the move keeps the scroll view from scrolling while the image
                        // grows.
                        return true; // 返回true表示已经完成触摸事件，不再处理
                    //当手指离开屏幕时图片恢复至初始大小
                    case MotionEvent.ACTION_UP:
                        // Clears the zoom flag so the next drag takes a new baseline, then springs
                        // the image back to its base size.
                        mScaling = false;
                        replyImage();
                        break;
                }
                return false;
            }
        });
        // Fades the title bar in as the content scrolls over the header image, and keeps it opaque
        // once the image is scrolled past.
        scrollView.setOnChangeListener(new ListenerScrollView.onScrollChanged() {
            @Override
            public void onChanged(int x, int y, int old_x, int old_y) {
                // The height check avoids dividing by zero before the image has been laid out.
                if (mPicIv != null && mPicIv.getHeight() > 0) {
                    int height = mPicIv.getHeight();
                    if (y < height) {
                        // Alpha grows linearly with scroll, e.g. image height 600 and y 300 gives
                        // 300/600*255 = 127.
                        int alpha = (int) (new Float(y) / new Float(height) * 255);
                        // At the very top the gray back icon is used; once any scroll happens the
                        // regular icon is shown.
                        if (alpha <= 0) {
                            alpha = 0;
                            mBackIv.setImageResource(R.mipmap.icon_back_gray);
                        } else {
                            mBackIv.setImageResource(R.mipmap.icon_back);
                        }
                        mTitleName.setTextColor(Color.argb(alpha, 255, 255, 255));
                        // mutate() gives this view its own drawable state, so changing alpha here
                        // does not alter other views that share the same background resource.
                        mTitleRl.getBackground().mutate().setAlpha(alpha);
                    } else {
                        mBackIv.setImageResource(R.mipmap.icon_back);
                        mTitleRl.getBackground().mutate().setAlpha(255);
                    }
                }
            }
        });
    }

    /***
     * 图片的回弹效果
     */
    public void replyImage() {
        // 获取到ImageView当前的LayoutParams
        final ViewGroup.LayoutParams lp = mPicIv.getLayoutParams();
        //获取到当前imageview的宽度
        final float w = mPicIv.getLayoutParams().width;
        //获取到当前imageview的高度
        final float h = mPicIv.getLayoutParams().height;
        // 设置动画
        final float newW = metric.widthPixels;
        // Target size is the same 16:9 base size set in initView.
        final float newH = metric.widthPixels * 9 / 16;
        // Drives a 0-to-1 fraction over 200 ms, and each update moves width and height linearly
        // from the zoomed size to the base size. E.g. w 1140, newW 1080 and fraction 0.5 give
        // 1140-60*0.5 = 1110.
        ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f).setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                //设置imageview的宽度
                lp.width = (int) (w - (w - newW) * cVal);
                //设置imageview的高度
                lp.height = (int) (h - (h - newH) * cVal);
                //让imageview显示修改宽高度后的样式
                mPicIv.setLayoutParams(lp);
            }
        });
        // 启动动画
        anim.start();
    }

    @Override
    public void initData() {
        // Resets the bottom bar count and the item count before the detail request goes out.
        mMsgTv.setText("0");
        mNumberTv.setText("0");
        requestGoodDetail();
    }

    private void requestGoodDetail() {
        // The server takes one form field named data holding a JSON object with the product id.
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("product_id", product_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        // The loading indicator stays up until onSuccesOperation dismisses it on either the
        // success or the error branch.
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        // The reply is routed back to this activity's onSuccesOperation with the same path string,
        // which its switch matches.
        HttpUtil.post("client/waimai/product/detail", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Replies are told apart by request path, so the case label must match the path passed to
        // HttpUtil.post exactly.
        switch (url) {
            case "client/waimai/product/detail":
                ProgressHUD.dismiss();
                try {
                    // An error value of "0" means success; any other value shows the server's
                    // message in a dialog instead.
                    if (apiResponse.error.equals("0")) {
                        detail = apiResponse.data.detail;
                        mNameTv.setText(detail.title);

                        mTitleTv.setText(detail.title);

                        mSalesTv.setText("月售：" + detail.sales);
                        shop_id = detail.shop_id;
                        // A sale_type of "0" hides the stock line. Otherwise stock is shown, and a
                        // product without specs whose stock is "0" swaps the quantity chooser for
                        // the sold-out label.
                        if (detail.sale_type.equals("0")) {
                            mSkuTv.setVisibility(View.GONE);
                        } else {
                            if (!detail.is_spec.equals("1")) {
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

                        mPriceTv.setText("¥" + detail.price);
                        // The header shows the first photo; the intro HTML is rendered in the
                        // WebView with an empty base URL.
                        Utils.displayImage(Api.IMAGE_ADDRESS + detail.photos.get(0), mPicIv);
                        mDishDetailwv.loadDataWithBaseURL("", detail.intro, "text/html", "UTF-8", "");
                        Log.e("++++++++++", "is_spec=" + detail.is_spec);
                        // With specs, the first spec starts selected, so its id, index and price
                        // become the current ones, and every spec id is entered into maps with a
                        // count of 0.
                        if (detail.is_spec.equals("1")) {
                            if (detail.specs.size() == 0) {
                                mSpecLl.setVisibility(View.GONE);
                            } else {
                                Log.e("++++++++++", "is_spec11111111111");
                                price = detail.specs.get(0).price;
                                type_pos = 0;
                                spec_id = detail.specs.get(0).spec_id;
                                mPriceTv.setText("¥" + detail.specs.get(0).price);
                                // Seeding maps with every spec id lets later lookups by spec id
                                // unbox a value without a null check.
                                for (int i = 0; i < detail.specs.size(); i++) {
                                    maps.put(detail.specs.get(i).spec_id, 0);
                                }

                                mSpecLl.setVisibility(View.VISIBLE);
                                Log.e("++++++++++", "detail.specs.size()=" + detail.specs.size());
                                // Builds one tag view per spec, storing its index as the view tag;
                                // the first tag is styled orange to match the preselected spec.
                                for (int i = 0; i < detail.specs.size(); i++) {
                                    TextView tv = new TextView(this);
                                    tv.setText(detail.specs.get(i).spec_name);
                                    tv.setTextColor(getResources().getColor(R.color.third_txt_color));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(10, 10, 10, 10);
                                    tv.setPadding(15, 10, 15, 10);
                                    tv.setLayoutParams(params);
                                    if (i == 0) {
                                        tv.setTextColor(getResources().getColor(R.color.yellow_text));
                                        tv.setBackgroundResource(R.drawable.bg_btn_orange);
                                    } else {
                                        tv.setBackgroundResource(R.drawable.bg_btn_gray);
                                    }
                                    tv.setTag(i);
                                    tagList.add(tv);
                                    tv.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // Switching spec restores that spec's own saved count
                                            // from maps, so each spec keeps a separate count while
                                            // totalnumber and totalprice keep adding across all of
                                            // them.
                                            Integer pos = (Integer) v.getTag();
                                            type_pos = pos;
                                            spec_id = detail.specs.get(type_pos).spec_id;
                                            mPriceTv.setText("¥" + detail.specs.get(pos).price);
                                            number = maps.get(spec_id);
                                            mNumberTv.setText("" + number);
                                            // The photo is chosen by the spec's index, so the
                                            // photos list is read in parallel with the specs list.
                                            Utils.displayImage(Api.IMAGE_ADDRESS + detail.photos.get(pos), mPicIv);
                                            // Restyles every tag so only the clicked one is
                                            // orange.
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
                            mSpecLl.setVisibility(View.GONE);
                        }
                    } else {
                        ProgressHUD.dismiss();
                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    // Any exception while binding the reply shows a short error toast and is
                    // written to the crash file instead of closing the screen.
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }

                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                Global.isBack = true;
                finish();
                break;
            case R.id.details_bottom:
                // The cart is rebuilt first so the empty check and the popup both reflect the
                // current counts; a second tap closes an open popup.
                getShopOrder();
                if (mShopCarList.size() == 0) {
                    Toast.makeText(this, "暂无商品", Toast.LENGTH_SHORT).show();
                } else {
                    if (!popupWindow.isShowing()) {
                        show();
                    } else {
                        popupWindow.dismiss();
                    }
                }
                break;
            case R.id.shop_detail_need:
                // Checkout also needs at least one cart row, otherwise only a toast is shown.
                getShopOrder();
                if (mShopCarList.size() == 0) {
                    Toast.makeText(this, "暂无商品", Toast.LENGTH_SHORT).show();
                } else {
                    GotoOrder();
                }
                break;
            case R.id.shop_detail_sub:
                // Counts never go below zero; at zero the minus tap only shows a toast.
                if (number == 0) {
                    ToastUtil.show(this, getString(R.string.不能再减啦));
                    return;
                }
                number--;
                totalnumber--;
                mNumberTv.setText("" + number);
                // With specs, the selected spec's saved count and price are used; without specs
                // the product price string is parsed on each tap.
                if (detail.is_spec.equals("1") && detail.specs.size() > 0) {
                    maps.put(detail.specs.get(type_pos).spec_id, number);
                    price = detail.specs.get(type_pos).price;
                    totalprice -= price;
                } else {
                    price = Float.parseFloat(detail.price);
                    totalprice -= price;
                }

                // Reaching zero hides the minus button and the count with an animation; the next
                // add reveals them again.
                if (number == 0) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_sub_in);
                    mSubIv.startAnimation(animation);
                    mNumberTv.startAnimation(animation);
                    mSubIv.setVisibility(View.GONE);
                    mNumberTv.setVisibility(View.GONE);
                }
                JudgeBottom();
                break;
            case R.id.shop_detail_add:
                int sku;
                boolean isStop = false;
                // The add limit is the stock count when sale_type is "1", otherwise 99. E.g. stock
                // 5 and number 5 gives the out-of-stock toast, while an unlimited product stops at
                // 99 with a different toast.
                if (detail.sale_type.equals("1")) {
                    sku = Integer.parseInt(detail.sale_sku);
                } else {
                    sku = 99;
                }
                if (number == sku) {
                    isStop = true;
                    if (sku == 99) {
                        ToastUtil.show(this, getString(R.string.不能再加啦));
                    } else {
                        ToastUtil.show(this, getString(R.string.库存不足));
                    }
                } else {
                    // The first unit reveals the minus button and the count before the count is
                    // increased.
                    if (number == 0) {
                        Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_sub_out);
                        mSubIv.setVisibility(View.VISIBLE);
                        mNumberTv.setVisibility(View.VISIBLE);
                        mSubIv.startAnimation(animation);
                        mNumberTv.startAnimation(animation);
                    }
                    number++;
                    totalnumber++;
                    mNumberTv.setText("" + number);
                    if (detail.is_spec.equals("1") && detail.specs.size() > 0) {
                        maps.put(detail.specs.get(type_pos).spec_id, number);
                        price = detail.specs.get(type_pos).price;
                        totalprice += price;
                    } else {
                        price = Float.parseFloat(detail.price);
                        totalprice += price;
                    }
                    JudgeBottom();
                }
                // The flying-ball animation runs only when a unit was actually added.
                if (!isStop) {
                    int[] startLocation = new int[2];// 一个整型数组，用来存储按钮在窗口中的X、Y坐标
                    view.getLocationInWindow(startLocation);// 获取购买按钮在窗口中的X、Y坐标（这也是动画开始的坐标）
                    ImageView ball = new ImageView(this);// 动画用的小球
                    ball.setImageResource(R.mipmap.icon_ball_anim);// 设置小球的图片
                    setAnim(ball, startLocation);// 开始执行动画
                }
                break;
            // This id belongs to the cart popup; show() registers this activity as its click
            // listener.
            case R.id.order_clean:
                // Clearing sets every spec's count in maps back to 0 and zeroes all counters, then
                // closes the popup.
                mShopCarList.clear();
                for (int i = 0; i < detail.specs.size(); i++) {
                    maps.put(detail.specs.get(i).spec_id, 0);
                }
                number = 0;
                price = 0;
                totalnumber = 0;
                totalprice = 0;
                mNumberTv.setText("0");
                mMsgTv.setText("0");
                mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "0"));
                popupWindow.dismiss();
                break;

        }
    }


    /**
     * 获取商品信息并加入list
     */
    private void getShopOrder() {
        mShopCarList.clear();
        // With specs, one cart row is built for each spec with a count above zero; without specs a
        // single row is added when the count is above zero.
        if (detail.is_spec.equals("1") && detail.specs.size() > 0) {
            for (int i = 0; i < detail.specs.size(); i++) {
                if (maps.get(detail.specs.get(i).spec_id) > 0) {
                    ShopMenuInfos menuInfos = new ShopMenuInfos();
                    menuInfos.title = detail.title + "(" + detail.specs.get(i).spec_name + ")";
                    menuInfos.price = detail.specs.get(i).price;
                    menuInfos.number = maps.get(detail.specs.get(i).spec_id);
                    menuInfos.spec_id = detail.specs.get(i).spec_id;
                    menuInfos.sale_type = detail.sale_type;
                    menuInfos.is_spec = detail.is_spec;
                    menuInfos.specs = detail.specs;
                    menuInfos.skus = detail.sale_sku;
                    menuInfos.product_id = detail.product_id;
                    mShopCarList.add(menuInfos);
                }
            }
        } else if (number > 0) {
            ShopMenuInfos menuInfos = new ShopMenuInfos();
            menuInfos.title = detail.title;
            menuInfos.price = Float.parseFloat(detail.price);
            menuInfos.number = number;
            menuInfos.sale_type = detail.sale_type;
            // A product without specs gets the spec id "-1" in its cart row.
            menuInfos.spec_id = "-1";
            menuInfos.is_spec = detail.is_spec;
            menuInfos.skus = detail.sale_sku;
            menuInfos.product_id = detail.product_id;
            mShopCarList.add(menuInfos);
        }
    }

    /**
     * 弹出购物车popw
     */
    private void show() {
        // Inflates a fresh cart layout on each opening, while the same PopupWindow object is
        // reused.
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_shopcar, null);
        popupWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(0xFFFFFFFF);
        popupWindow.setBackgroundDrawable(color);
        popupWindow.setAnimationStyle(R.style.pw);
        popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes input while open; the dismiss listener hides the overlay
        // that is shown further down.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTransparentLl.setVisibility(View.GONE);
            }
        });
        LinearLayout mCleanLl = (LinearLayout) view.findViewById(R.id.order_clean);
        ListView mOrderLv = (ListView) view.findViewById(R.id.shopcar_list);
        TextView mPopMsgTv = (TextView) view.findViewById(R.id.shopcar_msg);
        TextView mPopTotalPriceTv = (TextView) view.findViewById(R.id.shopcar_totalprice);
        TextView mPopSettlementTv = (TextView) view.findViewById(R.id.order_settlement);
        TextView mPopSendPriceTv = (TextView) view.findViewById(R.id.shopcar_sendprice);

        // Settlement is offered only once totalprice reaches min_amount. E.g. a minimum of 20 and
        // a total of 18.5 show "¥20起送" instead of the settle button.
        boolean is = totalprice < Float.parseFloat(detail.min_amount) ? false : true;
        if (is) {
            mPopSettlementTv.setVisibility(View.VISIBLE);
            mPopSendPriceTv.setVisibility(View.GONE);
        } else {
            mPopSettlementTv.setVisibility(View.GONE);
            mPopSendPriceTv.setVisibility(View.VISIBLE);
            mPopSendPriceTv.setText("¥" + detail.min_amount + "起送");
        }


        // Counts above 99 are shown as "99+".
        if (totalnumber > 99) {
            mPopMsgTv.setText("99+");
        } else {
            mPopMsgTv.setText("" + totalnumber);
        }
        mPopTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + totalprice));
        mPopSettlementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoOrder();
            }
        });
        // The adapter gets the current totals and the freshly built cart list; its callback below
        // writes any changes back into this activity.
        shopCarAdapter = new ShowShopCarAdapter(this);
        shopCarAdapter.totalnumber = totalnumber;
        shopCarAdapter.totalprice = totalprice;
        shopCarAdapter.setShopCarList(mShopCarList);
        shopCarAdapter.setOrderListener(new ShowShopCarAdapter.OnOrderListener() {
            @Override
            public void orderTips(String data, int num, int totalnum, float price) {
                // The adapter reports the new count of the changed row and the new totals; the
                // totals replace this activity's own counters, and the count replaces the shown
                // count only when the row is the product itself or the selected spec.
                if (!(detail.is_spec.equals("1") && detail.specs.size() > 0) || data.equals(spec_id)) {
                    number = num;
                }
                totalnumber = totalnum;
                totalprice = price;
                // A row id of "none" leaves maps untouched; any other id stores the new count
                // under that spec id.
                if (!data.equals("none")) {
                    maps.put(data, num);
                }

                if (totalnumber > 99) {
                    mMsgTv.setText("99+");
                    mPopMsgTv.setText("99+");
                } else {
                    mMsgTv.setText("" + totalnumber);
                    mPopMsgTv.setText("" + totalnumber);
                }

                mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + totalprice));
                mPopTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + totalprice));

                mNumberTv.setText("" + number);

                // Applies the same minimum-amount rule to both the popup and the page's bottom
                // bar, since both stay on screen.
                boolean is = totalprice < Float.parseFloat(detail.min_amount) ? false : true;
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
        mOrderLv.setAdapter(shopCarAdapter);
        // The overlay shown here is hidden again by the dismiss listener set above.
        mTransparentLl.setVisibility(View.VISIBLE);
        Utils.setListViewHeightBasedOnChildren(mOrderLv);
        // The clear row is handled by the order_clean case in onClick.
        mCleanLl.setOnClickListener(this);
    }


    /**
     * 结算
     */
    private void GotoOrder() {
        // Without a login token the user is sent to log in and the cart stays on this screen.
        if (Utils.isEmpty(Global.token)) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
        } else {
            // The cart list and total are passed to the order screen through static fields on
            // Global, with only the shop id, type and title sent as extras.
            Global.showGoodsList = mShopCarList;
            Global.totalprice = totalprice;
            Intent i = new Intent(this, ConfirmOrderActivity.class);
            i.putExtra("shop_id", shop_id);
            i.putExtra("type", "show");
            i.putExtra("shopName", detail.title);
            startActivity(i);
        }
    }

    /**
     * Updates the page's bottom bar after plus or minus. Below min_amount the minimum price is
     * shown in place of the checkout text. Unlike the popup, the count here is not capped at
     * "99+".
     */
    private void JudgeBottom() {
        if (totalprice < Float.parseFloat(detail.min_amount)) {
            mSendPriceTv.setVisibility(View.VISIBLE);
            mStatementTv.setVisibility(View.GONE);
            mSendPriceTv.setText("¥" + detail.min_amount + "起送");
        } else {
            mSendPriceTv.setVisibility(View.GONE);
            mStatementTv.setVisibility(View.VISIBLE);
        }
        mMsgTv.setText("" + totalnumber);
        mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + totalprice));
    }

    /**
     * 点击加入购物车动画
     *
     * @param v             点击的控件
     * @param startLocation 动画开始坐标，数组0、1分别对应x,y坐标
     */
    public void setAnim(final View v, int[] startLocation) {
        // Each add click creates a new layer on the decor view and puts the ball in it at the
        // tapped button's window position.
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);// 把动画小球添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);
        int[] endLocation = new int[2];// 存储动画结束位置的X、Y坐标
        mShopCarIv.getLocationInWindow(endLocation);// 获取购物车的位置

        // 计算位移
        int endX = 0 - startLocation[0] + 40;// 动画位移的X坐标
        int endY = endLocation[1] - startLocation[1];// 动画位移的y坐标
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        // Linear motion on X combined with accelerating motion on Y makes the ball follow a curve
        // that speeds up as it falls.
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);
        // Passing false lets each translation keep its own interpolator, while the 500 ms duration
        // applies to both.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(500);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
                // Removing the ball's layer from its parent undoes the addView done in
                // createAnimLayout, so layers do not pile up on the decor view.
                ViewGroup layer = (ViewGroup) v.getParent();   // the ball's layer leaves the decor view with it
                ((ViewGroup) layer.getParent()).removeView(layer);
            }
        });
    }

    /**
     * 创建动画层
     *
     * @return 动画层
     */
    private ViewGroup createAnimLayout() {
        // Adds a full-screen transparent layer directly to the window's decor view, so the ball
        // can be drawn above all of the page's content.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE - 1);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * 设置动画小球在动画层中的位置
     *
     * @param parent   动画层
     * @param view     小球
     * @param location 开始的位置
     * @return 小球
     */
    private View addViewToAnimLayout(final ViewGroup parent, final View view, int[] location) {
        // Places the view by margins equal to the given window coordinates inside the full-screen
        // layer; it returns the same view it was given.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

}
