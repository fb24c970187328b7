/*
 * Shows one mall product fetched from the server and lets the user change how many of it are in a
 * cart held in static fields of Global. initData restores that cart from FoundNumberCache, fills
 * the bottom bar and then calls request, whose response arrives in onSuccesOperation and fills
 * details and the product views. The add and subtract taps do nothing until details is loaded,
 * because they parse its price and jifen to move the cart totals. Each accepted add also flies a
 * ball from the button toward the cart icon on a temporary overlay. The confirm button opens login
 * when no token is stored, or order submission when the cart is not empty.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Detail;
import com.elbera.communityclient.model.FoundNumberCache;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the callback passed to HttpUtil.postPoint, with responses
 * told apart by request URL.
 */
public class MallProductDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "product_id" intent extra in onCreate; it keys this product's count in
     * Global.found_maps and is sent in the detail request.
     */
    private String product_id;

    private ImageView mBackIv;
    private TextView mTitleTv;
    private ImageView mRightIv;
    private TextView mNumberBottomTv;
    private TextView mTotalpriceTv;
    private TextView mPointBottomTv;
    private AppCompatButton mSureBtn;
    private ImageView mPicIv;
    private TextView mNameTv;
    private TextView mPointTv;
    private TextView mAmountTv;
    private TextView mPriceTv;
    private ImageView mSubIv;
    private TextView mNumberTv;
    private ImageView mAddIv;
    private ImageView mShopCarIv;
    WebView mDetailWb;

    private int pageNum = 1;

    /**
     * Holds the overlay made by the latest setAnim call; each accepted add replaces it with a new
     * one.
     */
    private ViewGroup anim_mask_layout;//动画层
    LinearLayout foundBottomLl;
    LinearLayout topLl;

    /**
     * Stays null until the detail request succeeds; the add and subtract handlers return early
     * while it is null.
     */
    Detail details;
    /**
     * Count of this product in the cart, copied into Global.found_maps under product_id after each
     * change.
     */
    private int number;
    /**
     * Key under which FoundNumberCache stores the whole cart.
     */
    private String key;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_product_details);
        // The starting intent must carry an extras bundle holding "product_id".
        product_id = getIntent().getExtras().getString("product_id");
        initView();
        onCrash();
    }

    protected void initView() {

        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mRightIv = (ImageView) findViewById(R.id.title_right_search);
        mNumberBottomTv = (TextView) findViewById(R.id.found_bottom_number_tv);
        mTotalpriceTv = (TextView) findViewById(R.id.found_bottom_totalprice_tv);
        mPointBottomTv = (TextView) findViewById(R.id.found_bottom_point_tv);
        mSureBtn = (AppCompatButton) findViewById(R.id.found_sure_btn);
        mPicIv = (ImageView) findViewById(R.id.found_pic_iv);
        mNameTv = (TextView) findViewById(R.id.found_name_tv);
        mPointTv = (TextView) findViewById(R.id.found_point_tv);
        mAmountTv = (TextView) findViewById(R.id.found_amount_tv);
        mPriceTv = (TextView) findViewById(R.id.found_price_tv);
        mSubIv = (ImageView) findViewById(R.id.found_sub_iv);
        mNumberTv = (TextView) findViewById(R.id.found_number_tv);
        mAddIv = (ImageView) findViewById(R.id.found_add_iv);
        mShopCarIv = (ImageView) findViewById(R.id.found_shopcar_iv);
        mDetailWb = (WebView) findViewById(R.id.found_detail_wb);
        foundBottomLl = (LinearLayout) findViewById(R.id.found_bottom_ll);
        topLl = (LinearLayout) findViewById(R.id.top_ll);

        mTitleTv.setText("商品详情");
        // All four registered views go to onClick, which switches on the view id.
        mBackIv.setOnClickListener(this);
        mAddIv.setOnClickListener(this);
        mSubIv.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);

    }

    public void initData() {
        key = "found_number";
        // When a cart was cached, its map, item count, total price and total jifen replace the
        // Global values; otherwise the Global values are left alone and only the views are reset
        // to zero.
        if (FoundNumberCache.getInstance().isExist(key)) {  //是否缓存过
            Global.found_maps = FoundNumberCache.getInstance().loadAccount(key).maps;
            Global.found_number = FoundNumberCache.getInstance().loadAccount(key).number;
            Global.found_totalprice = FoundNumberCache.getInstance().loadAccount(key).totalprice;
            Global.found_jifen = FoundNumberCache.getInstance().loadAccount(key).jifen;

            // A product seen for the first time gets an explicit 0 entry, so later lookups for
            // this id return a value.
            if (Global.found_maps.get(product_id) == null) {      //是否该商品缓存过
                Global.found_maps.put(product_id, 0);
                number = 0;
            } else {
                number = Global.found_maps.get(product_id);
            }
            mNumberTv.setText("" + number);  //显示当前商品的个数

            // An empty cart hides the count badge; the point and price texts are not updated in
            // this branch.
            if (Global.found_number == 0) {
                mNumberBottomTv.setVisibility(View.GONE);

            } else {
                mNumberBottomTv.setVisibility(View.VISIBLE);
                mNumberBottomTv.setText("" + Global.found_number);
                mPointBottomTv.setText(Utils.setFormat("#.##", Global.found_jifen + ""));  //总积分
                mTotalpriceTv.setText(getString(R.string.¥) + Utils.setFormat("#.##", Global.found_totalprice + ""));  //总价格
            }

        } else {
            number = 0;
            mNumberTv.setText("" + number);
            mNumberBottomTv.setVisibility(View.GONE);
            mPointBottomTv.setText("0");
            mTotalpriceTv.setText(getString(R.string.¥) + "0");
        }

        // The detail request is sent only after the cached count is shown, so the count is visible
        // while the product loads.
        request("client/mall/product/detail", product_id);
    }


    //请求数据
    public void request(String url, String product_id) {
        // Packs the id as a JSON object such as {"product_id":"42"} into the single form field
        // "data" and posts it with this activity as callback; the loading HUD shown here is
        // dismissed in onSuccesOperation or onFailureOperation.
        RequestParams params = new RequestParams(this);

        JSONObject obj = new JSONObject();
        try {
            obj.put("product_id", product_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);

        ProgressHUD.showLoadingMessage(getContext(), "正在加载数据...",
                false);
        HttpUtil.postPoint(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Only the detail URL is handled here; any other URL gets just the base class handling.
        switch (url) {
            case "client/mall/product/detail":
                ProgressHUD.dismiss();

                details = apiResponse.data.detail;
                mNameTv.setText(details.title);
                mPointTv.setText(details.jifen);
                mAmountTv.setText(details.sku);
                // The photo path from the response is appended to Api.IMAGE_ADDRESS to form the
                // image address.
                Utils.displayImage(Api.IMAGE_ADDRESS + details.photo, mPicIv);
                // A missing price is shown as a zero price.
                if (details.price == null) {
                    mPriceTv.setText(getString(R.string.¥) + "0");
                } else {
                    mPriceTv.setText(getString(R.string.¥) + details.price);
                }
                // The info field is rendered as UTF-8 HTML with an empty base URL.
                mDetailWb.loadDataWithBaseURL("", details.info, "text/html", "UTF-8", "");
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // On a failed request details stays null, so the count buttons keep doing nothing.
        ProgressHUD.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Global.Tag is set to "back" both here and by the title back button in onClick.
        Global.Tag = "back";
        finish();
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.title_back:
                Global.Tag = "back";
                finish();
                break;

            case R.id.found_sub_iv:
                if (details == null) {
                    return;
                }
                // At zero the count cannot drop further: a toast is shown and the map entry is
                // rewritten as 0, with the totals untouched.
                if (number == 0) {
                    ToastUtil.show(this,R.string.不能再减啦);
                    Global.found_maps.put(product_id, 0);
                    return;
                }
                // Each step removes one unit's price and jifen from the shared totals; two units
                // at price "12.5" give a total of 25.0, which becomes 12.5 after one tap.
                number--;
                Global.found_maps.put(product_id, number);
                // Price and points are parsed from the loaded detail, so taps before the detail
                // request succeeds are ignored above; the totals are kept as floats and shown rounded
                // with "#.##".
                Global.found_totalprice -= Float.parseFloat(details.price);
                Global.found_number--;
                Global.found_jifen -=Float.parseFloat(details.jifen);

                mNumberTv.setText("" + number);
                mNumberBottomTv.setText("" + Global.found_number);
                mTotalpriceTv.setText(getString(R.string.¥) + Utils.setFormat("#.##", Global.found_totalprice + ""));
                mPointBottomTv.setText(Utils.setFormat("#.##", Global.found_jifen + ""));  //总积分
                break;

            case R.id.found_add_iv:
                if (details == null) {
                    return;
                }
                //库存
                int sku = Integer.parseInt(details.sku);
                // Caps the selectable amount at 99 even when stock is higher; sku "150" gives a
                // limit of 99, and a tap at 99 shows the can't-add toast, while sku "5" stops at 5
                // with the out-of-stock toast.
                if (sku>99){
                    sku=99;
                }
                if (sku==0){
                    sku=0;
                }

                // Records that the limit was hit, so no ball animation runs for a refused add.
                boolean isStop = false;
                if (number == sku) {
                    isStop = true;
                    if (sku==99){
                        ToastUtil.show(this, getString(R.string.不能再加啦));
                    }else {
                        ToastUtil.show(this, getString(R.string.库存不足));
                    }
                    // On a refused add the map entry is set to the limit, which equals number
                    // here, and the totals stay as they were.
                    Global.found_maps.put(product_id, sku);
                } else {
                    number++;
                    Global.found_maps.put(product_id, number);
                    // Mirrors the subtract branch: count, price and jifen totals rise by one unit
                    // and all four views are refreshed.
                    Global.found_totalprice += Float.parseFloat(details.price);
                    Global.found_number++;
                    Global.found_jifen +=Float.parseFloat(details.jifen);

                    mNumberTv.setText("" + number);
                    mNumberBottomTv.setText("" + Global.found_number);
                    mTotalpriceTv.setText(getString(R.string.¥) + Utils.setFormat("#.##", Global.found_totalprice + ""));
                    mPointBottomTv.setText(Utils.setFormat("#.##", Global.found_jifen + ""));  //总积分
                }
                if (!isStop) {
                    //添加动画
                    int[] startLocation = new int[2];//一个整型数组，用来存储按钮在窗口中的X、Y坐标
                    // Window coordinates are used for both the button and the cart icon, matching
                    // the overlay that spans the decor view.
                    v.getLocationInWindow(startLocation);//获取按钮在窗口中的坐标
                    ImageView ball = new ImageView(this);
                    ball.setImageResource(R.mipmap.icon_ball_anim);
                    setAnim(ball, startLocation);
                }
                break;

            case R.id.found_sure_btn:
                // An empty stored "token" preference sends the user to LoginActivity, leaving the
                // cart as it is.
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(),"token", ""))){
                    Intent intent1 = new Intent();
                    intent1.setClass(this, LoginActivity.class);
                    startActivity(intent1);
                }else {
                    // A user with a token but an empty cart gets a toast instead of the order
                    // screen.
                    if (Global.found_number==0){
                        Toast.makeText(this, getString(R.string.请先选择商品), Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent1=new Intent();
                        intent1.setClass(this, FoundCommitOrderActivity.class);
                        startActivity(intent1);
                    }
                }
                break;
        }
    }

    /**
     * 动画
     *
     * @param v             要运动的view
     * @param startLocation 动画开始位置
     */
    public void setAnim(final View v, int[] startLocation) {
        // A new overlay layer is added to the decor view on every call; it is removed when the
        // ball lands.
        anim_mask_layout = null;
        // The ball goes into a new full-window overlay and is then placed at the tapped button's
        // window coordinates through margins.
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);//把动画小球添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);
        int[] endLocation = new int[2];//存储动画结束位置的X、Y坐标
        // The horizontal offset ignores the cart's x and moves the ball to 40 px from the window's
        // left edge, so a button at x 600 gives endX -560. The vertical offset is the gap between
        // the cart's top and the button's top, so 1800 - 1200 gives 600 px downward.
        mShopCarIv.getLocationInWindow(endLocation);

        //计算位移
        int endX = 0 - startLocation[0] + 40;//动画位移的X坐标
        int endY = endLocation[1] - startLocation[1];//动画位移的y坐标

        // X moves at constant speed while Y accelerates, so the combined path curves like a
        // falling ball; the set is built with false so each part keeps its own interpolator, and
        // the set's 500 ms duration applies to both.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);//动画重复执行的次数
        translateAnimationX.setFillAfter(true);
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);//动画重复执行的次数
        translateAnimationX.setFillAfter(true);
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(500);//动画的执行时间
        view.startAnimation(set);
        //动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The ball becomes visible only when the flight begins.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the ball on landing; the following lines detach its overlay, so each
                // overlay lives only for one flight.
                v.setVisibility(View.GONE);
                ViewGroup layer = (ViewGroup) v.getParent();   // the ball's layer leaves the decor view with it
                ((ViewGroup) layer.getParent()).removeView(layer);
            }
        });
    }

    /**
     * @return 创建动画层
     */
    private ViewGroup createAnimLayout() {
        // The overlay is a transparent match-parent LinearLayout added as the last child of the
        // decor view, so it draws above the activity content.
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
     * 将要执行动画的view 添加到动画层
     *
     * @param vg       动画层
     * @param view     要运动的view
     * @param location 动画开始位置
     */
    private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
        // The start coordinates become the left and top margins; since the overlay fills the
        // window from its top-left corner, the ball starts over the tapped button. The view passed
        // in is returned unchanged apart from its layout params.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

}
