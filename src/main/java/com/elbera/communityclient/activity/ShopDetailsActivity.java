/*
 * Shows one shop's detail page. It reads shop_id and title from the launching intent, posts a
 * detail request and a follow-status request through HttpUtil, and fills the banner, rating,
 * service cells, takeout, discount, group-buy and voucher lists and the comments when
 * onSuccesOperation receives the matching URL. Every reply comes back to that one callback keyed
 * by the URL string, so each request path must equal the string in its switch case. The scroll
 * view drives two effects: the title bar fades in as content scrolls over the banner, and a
 * downward drag at the top enlarges the banner, which replyImage springs back on release. Click
 * handlers later read the detail fields stored from the response to build their intents.
 */
package com.elbera.communityclient.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.bumptech.glide.Glide;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.QuanAdapter;
import com.elbera.communityclient.adapter.ShopDetailCommonAdapter;
import com.elbera.communityclient.adapter.ShopEvaluationAdapter;
import com.elbera.communityclient.adapter.TuanAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Detail;
import com.elbera.communityclient.model.DetialChildrens;
import com.elbera.communityclient.model.ShopComment;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ListenerScrollView;
import com.elbera.communityclient.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import me.xdj.view.MultiStateView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, touch and multi-state inflate listener, so one instance handles
 * every button, the scroll view's touch stream and the wiring of the retry button on the error
 * view.
 */
public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,MultiStateView.OnInflateListener {
    private NoScrollListView hlistView,qlistView,wlistView,tlistView,mEvaluationLv,mQuanLv,mTuanLv;
    private ShopDetailCommonAdapter huiAdapter,quanAdapter,waiAdapter,tuanAdapter;
    private ImageView mBannerIv,mPhoneIv,mTitleBack,mRightIv,mRightSecondIv;
    private TextView mTotalPointsTv,mCommentsTv,mTitleName,mYouhuiTv,mAverAmountTv,
            mShopAddrTv,mCompareTv,mShopScoreTv,mPhotoCountsTv,mMoreTuanTv,mAllcomentTv,mShopTitleTv;
    private ListenerScrollView scrollView;
    private RelativeLayout root_title;
    private RatingBar mCommentRb,mShopRB;
    private String title;
    /**
     * Replaced as a whole by the comment list of each successful detail response, then handed to
     * the comment adapter.
     */
    private List<ShopComment> comments=new ArrayList<ShopComment>();
    private LinearLayout mServerLl,mPaiHaoLl,mDingZuoLl,mDianCanLl;
    /**
     * Filled once in initView. Its screen width is the base size for the banner in initView,
     * onTouch and replyImage.
     */
    private DisplayMetrics metric;
    /**
     * Finger Y recorded when a drag starts while the scroll view is at its top. Enlargement is
     * measured from this point.
     */
    private float mFirstPosition = 0;
    /**
     * True once a drag at the top has started enlarging the banner. ACTION_UP clears it, so the
     * next drag records a new start point.
     */
    private Boolean mScaling = false;
    private ShopEvaluationAdapter commmntAdapter;
    private MultiStateView mMultiStateView;
    /**
     * yy_status and yysj_status are copied from the takeout detail and passed on to the takeout
     * and market screens.
     */
    private String shop_id,collect_status,yy_status,yysj_status;
    /**
     * Set from a successful detail response. The takeout, group-buy, voucher and maidan
     * sub-details are taken from it in the same step.
     */
    private Detail detail,wai_detail,tuan_detail,quan_detail,maidan_detail;
    private QuanAdapter mQuanAdapter;
    private TuanAdapter mTuanAdapter;
    /**
     * Average star score shown on the rating bar and score text, computed as score divided by
     * comment count.
     */
    private float starNUms;
    /**
     * True means the shop is not followed, so a tap on the follow icon adds it; false means the
     * tap cancels. It starts false and changes only on collect_status, add and cancel replies.
     */
    private boolean isAdd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_details);
        Intent i=getIntent();
        shop_id=i.getStringExtra("shop_id");
        title=i.getStringExtra("title");
        // Global.isHongBao is reset to false each time this page is created.
        Global.isHongBao=false;
        // Views must be bound and adapters attached here before any reply can update them.
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        root_title = (RelativeLayout) findViewById(R.id.root_title);
        // mutate gives this view its own drawable state, so changing alpha does not affect other
        // views sharing the same background. The bar starts fully transparent over the banner.
        root_title.getBackground().mutate().setAlpha(0);
        mTitleBack=(ImageView)findViewById(R.id.title_back);
        mTitleName=(TextView)findViewById(R.id.title_name);
        mRightIv=(ImageView)findViewById(R.id.iv_share);
        mRightSecondIv=(ImageView)findViewById(R.id.iv_attention);
        mPhoneIv=(ImageView)findViewById(R.id.iv_shop_phone);
        mBannerIv=(ImageView)findViewById(R.id.iv_shop_banner);
        mMultiStateView=(MultiStateView)findViewById(R.id.multi_state_view);
        mMultiStateView.setOnInflateListener(this);
         scrollView=(ListenerScrollView)findViewById(R.id.scrollView);
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        ViewGroup.LayoutParams lp = mBannerIv.getLayoutParams();
        lp.width = metric.widthPixels;
        // Banner is sized 16:9 at full screen width. For example, a width of 1080 gives 1080*9/16
        // = 607 with integer division.
        lp.height=metric.widthPixels * 9 / 16;
        mBannerIv.setLayoutParams(lp);
        scrollView.setOnTouchListener(this);
        scrollView.setOnChangeListener(new ListenerScrollView.onScrollChanged() {
            @Override
            public void onChanged(int l, int t,int oldl,int oldt) {
                // Skips the fade until the banner has been laid out, which also keeps the height
                // divisor above zero.
                if(mBannerIv!=null&&mBannerIv.getHeight()>0){
                    int height=mBannerIv.getHeight();
                    if(t<height) {
                        // Alpha grows with scroll offset over the banner height. For example, t =
                        // 300 and height = 607 give 300/607*255 ≈ 126.
                        int alpha =(int) ((new Float(t) / new Float(height)) * 255);
                        // A negative offset, as in overscroll, is clamped to zero.
                        alpha = alpha > 0 ? alpha : 0;
                        mTitleName.setTextColor(Color.argb(alpha, 255, 255, 255));
                        root_title.getBackground().mutate().setAlpha(alpha);
                    }else{
                        // Past the banner the background is fully opaque. The title text colour is
                        // not touched here, so it keeps its last computed alpha.
                        root_title.getBackground().mutate().setAlpha(255);
                    }
                }
            }
        });
        mPhotoCountsTv=(TextView)findViewById(R.id.tv_photo_counts);
        mShopTitleTv=(TextView)findViewById(R.id.tv_shop_title);
        mShopAddrTv=(TextView)findViewById(R.id.tv_shop_addr);
        mShopRB=(RatingBar)findViewById(R.id.rb_evaluation_shop);
        mShopScoreTv=(TextView)findViewById(R.id.tv_evaluate_score);
        mAverAmountTv=(TextView)findViewById(R.id.tv_average_amount);
        hlistView=(NoScrollListView)findViewById(R.id.hui_list);
        mCommentsTv=(TextView)findViewById(R.id.tv_comments);
        mAllcomentTv=(TextView)findViewById(R.id.tv_all_comment);
        mYouhuiTv=(TextView)findViewById(R.id.detail_order_youhui);
        mMoreTuanTv=(TextView)findViewById(R.id.detail_more_tuan);
        qlistView=(NoScrollListView)findViewById(R.id.quan_list);
        wlistView=(NoScrollListView)findViewById(R.id.wai_list);
        tlistView=(NoScrollListView)findViewById(R.id.tuan_list);
        mQuanLv=(NoScrollListView)findViewById(R.id.quan_shop_list);
        mTuanLv=(NoScrollListView)findViewById(R.id.tuan_shop_list);
        mEvaluationLv=(NoScrollListView)findViewById(R.id.evaluation_lv);
        mServerLl=(LinearLayout)findViewById(R.id.server_ll);
        mPaiHaoLl=(LinearLayout)findViewById(R.id.paihao_ll);
        mDingZuoLl=(LinearLayout)findViewById(R.id.dingzuo_ll);
        mDianCanLl=(LinearLayout)findViewById(R.id.have_maidan_ll);

        mTitleName.setText(title);
        // Each ShopDetailCommonAdapter gets a mode string, and a matching setter fills it later in
        // onSuccesOperation.
        huiAdapter=new ShopDetailCommonAdapter(this,"hui");
        hlistView.setAdapter(huiAdapter);
        quanAdapter=new ShopDetailCommonAdapter(this,"quan");
        qlistView.setAdapter(quanAdapter);
        waiAdapter=new ShopDetailCommonAdapter(this,"wai");
        wlistView.setAdapter(waiAdapter);
        tuanAdapter=new ShopDetailCommonAdapter(this,"tuan");
        tlistView.setAdapter(tuanAdapter);
        commmntAdapter=new ShopEvaluationAdapter(this);
        mEvaluationLv.setAdapter(commmntAdapter);
        mQuanAdapter=new QuanAdapter(this);
        mQuanLv.setAdapter(mQuanAdapter);
        mTuanAdapter=new TuanAdapter(this);
        mTuanLv.setAdapter(mTuanAdapter);
        // Every one of these views routes to the single onClick switch by view id.
        mYouhuiTv.setOnClickListener(this);
        mBannerIv.setOnClickListener(this);
        mPhoneIv.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
        mAllcomentTv.setOnClickListener(this);
        mShopAddrTv.setOnClickListener(this);
        mMoreTuanTv.setOnClickListener(this);
        mRightIv.setOnClickListener(this);
        mPaiHaoLl.setOnClickListener(this);
        mDingZuoLl.setOnClickListener(this);
        mDianCanLl.setOnClickListener(this);
        mRightSecondIv.setOnClickListener(this);


    }

    @Override
    public void initData() {
        // Any row opens the discount screen for this shop; the row position is ignored.
        hlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(ShopDetailsActivity.this, ShopDiscountActivity.class);
                i.putExtra("title", title);
                i.putExtra("shop_id", shop_id);
                startActivity(i);

            }
        });

        qlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(ShopDetailsActivity.this, CashActivity.class);
                i.putExtra("title", title);
                i.putExtra("shop_id", shop_id);
                // lat and lng come from detail, so this needs a detail response to have arrived.
                i.putExtra("lat",detail.lat);
                i.putExtra("lng",detail.lng);
                startActivity(i);
            }
        });
        wlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // An empty template type is treated like "waimai" and opens the takeout screen.
                // Any other non-empty value opens the market screen, which also gets cate_id.
                if (Utils.isEmpty(wai_detail.tmpl_type)) {
                    i.setClass(ShopDetailsActivity.this, WaimaiDetailsActivity.class);
                    i.putExtra("shop_id", shop_id);
                    i.putExtra("title", wai_detail.title);
                    i.putExtra("yy_status", yy_status);
                    i.putExtra("yysj_status", yysj_status);
                    startActivity(i);
                } else {
                    if (wai_detail.tmpl_type.equals("waimai")) {
                        i.setClass(ShopDetailsActivity.this, WaimaiDetailsActivity.class);
                        i.putExtra("shop_id", shop_id);
                        i.putExtra("title", wai_detail.title);
                        i.putExtra("yy_status", yy_status);
                        i.putExtra("yysj_status", yysj_status);
                        startActivity(i);
                    }  else {
                        i.setClass(ShopDetailsActivity.this, MarketDetailsActivity.class);
                        i.putExtra("shop_id", shop_id);
                        i.putExtra("cate_id", wai_detail.cate_id);
                        i.putExtra("title", wai_detail.title);
                        i.putExtra("yy_status", yy_status);
                        i.putExtra("yysj_status", yysj_status);
                        startActivity(i);
                    }

                }
            }
        });
        tlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(ShopDetailsActivity.this, GroupGoodsActivity.class);
                i.putExtra("title", title);
                i.putExtra("shop_id", shop_id);
                startActivity(i);
            }
        });
        mQuanLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent();
                i.setClass(ShopDetailsActivity.this,GroupDetailsActivity.class);
                // position indexes the full childrens list. The adapter holds only its first two
                // entries, so positions 0 and 1 map to the same items.
                i.putExtra("tuan_id",quan_detail.childrens.get(position).tuan_id);
                i.putExtra("type","xianjin");
                startActivity(i);
            }
        });
        mTuanLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent();
                i.setClass(ShopDetailsActivity.this,GroupDetailsActivity.class);
                i.putExtra("tuan_id", tuan_detail.childrens.get(position).tuan_id);
                i.putExtra("type","group");
                startActivity(i);
            }
        });
        // The detail and follow-status requests are posted back to back. Each reply is handled by
        // its own URL case.
        request("client/shop/detail", "" + shop_id);
        requestAttention();
    }

    //检测订座
    private void requestCheckDingZuo(String url, String shopId) {
        // Sends the shop_id field as JSON in the form field "data". The checkdingzuo case chooses
        // between the existing-booking screen and the new-booking screen.
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/dingzuo/checkdingzuo", params, this);
    }
    //检测排队
    private void requestCheckPaidui(String url, String shopId) {
        // Same payload shape as the booking check. The checkpaidui case chooses between the
        // existing-queue screen and the new-queue screen.
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/paidui/checkpaidui", params, this);
    }

    //查看关注状态
    private void requestAttention(){
        // Status, add and cancel all send the same body, can_id = shop_id and type = 1. Only the
        // endpoint differs.
        RequestParams params=new RequestParams(this);
        JSONObject object=new JSONObject();
        try {
            object.put("can_id",shop_id);
            object.put("type",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=object.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post("client/member/collect/collect_status",params,this);
    }
    //取消关注
    private void requestCancleAttention(){
        // Only the reply sets the icon and isAdd back to the not-followed state; nothing changes
        // locally before it.
        RequestParams params=new RequestParams(this);
        JSONObject object=new JSONObject();
        try {
            object.put("can_id",shop_id);
            object.put("type",1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=object.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post("client/member/collect/cancel",params,this);
    }
    //关注
    private void requestAddAttention(){
        // Only the reply switches the icon to followed and sets isAdd to false.
        RequestParams params=new RequestParams(this);
        JSONObject object=new JSONObject();
        try {
            object.put("can_id",shop_id);
            object.put("type",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=object.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post("client/member/collect/add",params,this);
    }
    @Override
    public void onClick(View v) {
        // One intent is built per click and filled by whichever case matches.
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            //商家地址
            case R.id.tv_shop_addr:
                intent.setClass(this, ShopMapActivity.class);
                intent.putExtra("title", "商家地址");
                // Map coordinates come from the stored detail.
                intent.putExtra("lat",detail.lat);
                intent.putExtra("lng",detail.lng);
                startActivity(intent);
                break;
            //全部点评
            case R.id.tv_all_comment:
                intent.setClass(this,AllShopCommentActivity.class);
                intent.putExtra("shop_id",shop_id);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
            case R.id.iv_shop_banner:
                intent.setClass(this,GoodsDetailsActivity.class);
                intent.putExtra("shop_id",shop_id);
                startActivity(intent);
                break;
            //跳转全部优惠
            case R.id.detail_order_youhui:
                // An empty token in shared preferences means no login, so the login prompt is
                // shown instead of the discount screen.
                String token=SharedPreferencesUtil.getData(getContext(),"token","");
                if(token.equals("")){
                    Utils.getLogin(getContext());
                }else{
                    intent.setClass(this,ShopDiscountActivity.class);
                    intent.putExtra("title",title);
                    intent.putExtra("shop_id",shop_id);
                    startActivity(intent);
                }
                break;
            //手机号
            case R.id.iv_shop_phone:
                Utils.dialPhone(this,"您确定要拨打商家电话么？",detail.mobile);
                break;
            //排号
            case R.id.paihao_ll:
                // Queue and booking checks need a login first. The server reply, not this click,
                // decides which screen opens.
                String token2=SharedPreferencesUtil.getData(getContext(),"token","");
                if(token2.equals("")){
                    Utils.getLogin(getContext());
                }else {
                    requestCheckPaidui("client/yuyue/paidui/checkpaidui", "" + shop_id);
                }
                break;
            //订座
            case R.id.dingzuo_ll:
                String token3=SharedPreferencesUtil.getData(getContext(),"token","");
                if(token3.equals("")){
                    Utils.getLogin(getContext());
                }else {
                    requestCheckDingZuo("client/yuyue/dingzuo/checkdingzuo", "" + shop_id);
                }
                break;
            case R.id.have_maidan_ll:
                // The web link opens only when the shop reports maidan as "1"; otherwise the tap
                // does nothing.
                if(detail!=null&&detail.have_maidan.equals("1")){
                    Intent intent1 = new Intent(this, WebActivity. class );
                    intent1.putExtra( "url" , detail.weidian_link);
                    startActivity(intent1);
                }

                break;
            case R.id.detail_more_tuan:
                intent.setClass(this,GroupGoodsActivity.class);
                // Uses the title and shop_id from the server detail, not the intent values.
                intent.putExtra("title", detail.title);
                intent.putExtra("shop_id", detail.shop_id);
                intent.putExtra("type", "group");
                startActivity(intent);
                break;
            case R.id.iv_share:
                // Share checks Global.token, not the preferences token. With no token the tap does
                // nothing and shows no login prompt.
                if(!Utils.isEmpty(Global.token)){
                    intent.setClass(this,ShareActivity.class);
                    intent.putExtra("share","detail");
                    startActivity(intent);
                }
                break;
            //关注商家
            case R.id.iv_attention:
                if(!Utils.isEmpty(Global.token)){
                    // isAdd picks add or cancel. The icon and flag change only once the server
                    // confirms.
                    if(isAdd){
                        requestAddAttention();
                    }else{
                        requestCancleAttention();
                    }
                }else{
                    Utils.getLogin(this);
                }
                break;
            default:
                break;
        }
    }
    /**
     * The shop_id parameter shadows the field. The retry button in onInflate calls this again with
     * the field.
     */
    public void request(String url,String shop_id){
        RequestParams params=new RequestParams(this);
        JSONObject object=new JSONObject();
        try {
            object.put("shop_id",shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=object.toString();
        params.addFormDataPart("data",data);
        // View state 10002 is set before each detail post. A successful reply sets 10001, and an
        // error or failure sets 10004.
        mMultiStateView.setViewState(10002);
        HttpUtil.post(url,params,this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // The base handling runs first for every URL, before the case for that URL.
        super.onSuccesOperation(url, apiResponse);
        switch (url){
            //商家详情
            case "client/shop/detail":
                try {
                    // Error "0" means success. Any other code switches to state 10004, whose
                    // inflated view carries the retry button, and toasts the server message.
                    if(apiResponse.error.equals("0")){
                        mMultiStateView.setViewState(10001);
                        detail= apiResponse.data.detail;
                        wai_detail=detail.waimai_detail;
                        tuan_detail=detail.tuan_detail;
                        quan_detail=detail.quan_detail;
                        maidan_detail=detail.maidan_detail;
                        // A title passed in the intent wins. The server title fills in only when
                        // the intent gave none.
                        if(Utils.isEmpty(title)){
                            title=detail.title;
                            mTitleName.setText(title);
                        }
                        // The share payload is stored globally, not on this activity.
                        Global.share=apiResponse.data.share;

                        Glide.with(this).load(Api.IMAGE_ADDRESS+detail.banner).
                                error(R.mipmap.icon_defult).into(mBannerIv);
                        mShopAddrTv.setText(detail.addr);
                        //判断显示图标
                        if(detail.have_paidui.equals("0")&&detail.have_diancan.equals("0")&&detail.have_dingzuo.equals("0")){
                            mServerLl.setVisibility(View.GONE);
                        }else{
                            if(detail.have_paidui.equals("0")){
                                mPaiHaoLl.setVisibility(View.GONE);
                            }
                            if(detail.have_diancan.equals("0")){
                                mDianCanLl.setVisibility(View.GONE);
                            }
                            if(detail.have_dingzuo.equals("0")){
                                mDingZuoLl.setVisibility(View.GONE);
                            }
                        }

                        if(detail.have_maidan.equals("1")){
                            mYouhuiTv.setVisibility(View.VISIBLE);
                        }else{
                            mYouhuiTv.setVisibility(View.GONE);
                        }
                        // Zero comments gives a score of 0 instead of dividing by zero. For
                        // example, score 45 over 10 comments gives 4.5 before formatting with
                        // Utils.setFloatFormat and 1.
                        if(detail.comments==0){
                            starNUms=0;
                        }else {
                            starNUms =Utils.setFloatFormat( (float)detail.score / detail.comments,1);
                        }
                        mPhotoCountsTv.setText(detail.photo_count+"张");
                        mShopRB.setRating(starNUms);
                        mShopScoreTv.setText(starNUms+"分");
                        mAverAmountTv.setText("人均:￥"+detail.avg_amount);
                        mShopTitleTv.setText(detail.title);
                        //外卖
                        if(detail.have_waimai.equals("1")){
                            wlistView.setVisibility(View.VISIBLE);
                            //判断外卖营业情况
                            yy_status=wai_detail.yy_status;
                            yysj_status=wai_detail.yysj_status;
                            waiAdapter.setWaiData(wai_detail);
                            waiAdapter.notifyDataSetChanged();
                        }else{
                            wlistView.setVisibility(View.GONE);
                        }
                        //优惠
                        if(detail.have_maidan.equals("1")){
                            hlistView.setVisibility(View.VISIBLE);
                            huiAdapter.setHuiData(maidan_detail);
                            huiAdapter.notifyDataSetChanged();
                        }else{
                            hlistView.setVisibility(View.GONE);
                        }
                        // If group buys have children, the common list is hidden and the child
                        // list and "more" link are shown. Only the first two children are passed
                        // in, so 5 children show items 0 and 1.
                        if(detail.have_tuan.equals("1")){
                            if(tuan_detail.childrens.size()>0){
                                tlistView.setVisibility(View.GONE);
                                mTuanLv.setVisibility(View.VISIBLE);
                                mMoreTuanTv.setVisibility(View.VISIBLE);
                                List<DetialChildrens> tuanDatas=new ArrayList<>();
                                if(tuan_detail.childrens.size()>2){
                                    for(int i=0;i<2;i++){
                                        tuanDatas.add(tuan_detail.childrens.get(i));
                                    }
                                }else{
                                    tuanDatas.addAll(tuan_detail.childrens);
                                }
                                mTuanAdapter.setChildrens(tuanDatas);
                                mTuanAdapter.notifyDataSetChanged();
                            }else{
                                // With no children, the common list gets the whole group detail
                                // and the "more" link is hidden. Neither list's visibility is
                                // changed on this path.
                                tuanAdapter.setTuanDatas(tuan_detail);
                                tuanAdapter.notifyDataSetChanged();
                                mMoreTuanTv.setVisibility(View.GONE);
                            }

                        }else{
                            tlistView.setVisibility(View.GONE);
                            mTuanLv.setVisibility(View.GONE);
                            mMoreTuanTv.setVisibility(View.GONE);
                        }
                        //抢购
                        if(detail.have_quan.equals("1")){
                            if(quan_detail.childrens.size()>0){
                                qlistView.setVisibility(View.GONE);
                                mQuanLv.setVisibility(View.VISIBLE);
                                List<DetialChildrens> quanDatas=new ArrayList<>();
                                if(quan_detail.childrens.size()>2){
                                    for(int i=0;i<2;i++){
                                        quanDatas.add(quan_detail.childrens.get(i));
                                    }
                                }else{
                                    quanDatas.addAll(quan_detail.childrens);
                                }

                                mQuanAdapter.setChildrens(quanDatas);
                                mQuanAdapter.notifyDataSetChanged();
                            }else{
                                quanAdapter.setQuanDatas(quan_detail);
                                quanAdapter.notifyDataSetChanged();
                            }

                        }else{
                            qlistView.setVisibility(View.GONE);
                            mQuanLv.setVisibility(View.GONE);
                        }

                        // An empty comment count is shown as zero.
                        if(Utils.isEmpty(detail.comment_counts)){
                            mCommentsTv.setText("( 0 )");
                        }else{
                            mCommentsTv.setText("(" + detail.comment_counts + ")");
                        }
                        comments=detail.comment_detail;
                        commmntAdapter.setDatas(comments);
                        commmntAdapter.notifyDataSetChanged();

                    }else{
                        mMultiStateView.setViewState(10004);
                        Toast.makeText(getContext(),apiResponse.message,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/collect/collect_status":
                try {
                    if(apiResponse.error.equals("0")){
                        collect_status=apiResponse.data.collect_status;
                        // "0" means not followed: plain icon and isAdd set to true. Any other
                        // value counts as followed.
                        if(collect_status.equals("0")){
                            mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                            isAdd=true;
                        }else{
                            mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                            isAdd=false;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/collect/add":
                try {
                    // On success the icon and flag flip to followed. On failure a dialog shows the
                    // message and isAdd stays unchanged, so the next tap tries to add again.
                    if(apiResponse.error.equals("0")){
                        mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                        isAdd=false;
                        Toast.makeText(this,apiResponse.message,Toast.LENGTH_SHORT).show();
                    }else{
                        Utils.tipDialog(this,apiResponse.message);
                    }

                } catch (Exception e) {
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/collect/cancel":
                try{
                    // On success the icon and flag flip back to not followed. On failure a dialog
                    // shows the message.
                    if(apiResponse.error.equals("0")){
                        mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                        isAdd=true;
                        Toast.makeText(this,apiResponse.message,Toast.LENGTH_SHORT).show();
                    }else{
                        Utils.tipDialog(this,apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            //查看订座记录
            case "client/yuyue/dingzuo/checkdingzuo":
                try {
                    if(apiResponse.error.equals("0")){
                        String dingzuo_id=apiResponse.data.dingzuo_id;
                        Intent intent=new Intent();
                        // The id is parsed as a float. Above zero means a booking exists, so its
                        // detail screen opens ("12" opens detail); zero or below opens a new
                        // booking for this shop ("0" opens new). A non-numeric or null id throws
                        // and reaches the catch below.
                        if(Float.parseFloat(dingzuo_id)>0){
                           intent.setClass(this,DingZuoDetailActivity.class);
                            intent.putExtra("dingzuo_id", dingzuo_id);

                        }else{
                            intent.setClass(this,DingZuoActivity.class);
                            intent.putExtra("shop_id",shop_id);
                        }
                        startActivity(intent);
                    }else{
                        Utils.tipDialog(this,apiResponse.message);

                    }
                } catch (Exception e) {
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            //查看排队记录
            case "client/yuyue/paidui/checkpaidui":
                try {
                    if(apiResponse.error.equals("0")){
                        String paidui_id=apiResponse.data.paidui_id;
                        Intent intent=new Intent();
                        // Same rule for the queue: a positive id opens that queue entry, otherwise
                        // a new queue entry is started for this shop.
                        if(Float.parseFloat(paidui_id)>0){
                            intent.setClass(this,PaiHaoDetailActivity.class);
                            intent.putExtra("paidui_id", paidui_id);
                        }else{
                            intent.setClass(this,PaiHaoActivity.class);
                            intent.putExtra("shop_id",shop_id);
                        }
                        startActivity(intent);
                    }else{
                        Utils.tipDialog(this,apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Only a failed detail request switches to state 10004 and its retry view. Other failures
        // get only the base handling.
        if(url.equals("client/shop/detail")){
            mMultiStateView.setViewState(10004);
        }
    }

    /**
     * 缩放，拖拉顶部背景图
     *
     * @param v
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This is the banner's own params object, changed in place and then set back.
        ViewGroup.LayoutParams lp = mBannerIv.getLayoutParams();
        switch (event.getAction()) {
            // 手指离开后恢复数据
            case MotionEvent.ACTION_UP:
                // Cleared before the spring-back so the next drag records a fresh start point.
                mScaling = false;
                replyImage();
                break;
            case MotionEvent.ACTION_MOVE:
                // 是否开始滑动
                if (!mScaling) {
                    // 是否滚动到最顶部
                    if (scrollView.getScrollY() == 0) {
                        mFirstPosition = event.getY();
                    } else {
                        break;
                    }
                }
                // Finger travel is damped by 0.6. For example, 100 px down gives 60, so the width
                // becomes 1080+60 = 1140 and the height 1140*9/16 = 641.
                int distance = (int) ((event.getY() - mFirstPosition) * 0.6);// 滚动距离乘以一个系数
                // An upward drag from the start point is not consumed, so the scroll view scrolls
                // normally.
                if (distance < 0) {
                    break;
                }
                mScaling = true;
                lp.width = metric.widthPixels+distance;
                lp.height = (metric.widthPixels+distance)* 9 / 16;
                mBannerIv.setLayoutParams(lp);
                // Consuming the move stops the scroll view from scrolling while the banner grows.
                return true;
            default:
                break;
        }
        // Up events return false, so the scroll view still receives the release after the
        // spring-back starts.
        return false;
    }

    /**
     * 回弹动画
     */
    public void replyImage() {
        // Takes the enlarged size at release as the animation's starting point.
        final ViewGroup.LayoutParams lp = mBannerIv.getLayoutParams();
        final float w = mBannerIv.getLayoutParams().width;// 图片当前宽度，可知道上啦幅度
        final float h = mBannerIv.getLayoutParams().height;
        final float newW =metric.widthPixels;//当前屏幕宽度
        // Integer division happens before the float conversion, so 1080 wide gives 607.0, matching
        // initView's resting size.
        final float newH =metric.widthPixels * 9 / 16;
        // Animates a fraction from 0 to 1 over 200 ms.
        ValueAnimator anim = ObjectAnimator.ofFloat(0.0F, 1.0F).setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                // Linear interpolation back to the resting size. For example, w = 1140 and newW =
                // 1080 at cVal 0.5 give 1110.
                lp.width = (int) (w - (w - newW) * cVal);// 回弹的时候慢慢显示
                lp.height = (int) (h - (h - newH) * cVal);
                mBannerIv.setLayoutParams(lp);
            }
        });
        anim.start();
    }

    @Override
    public void onInflate(int viewState, View inflatedView) {
        // Only the inflated view for state 10004 gets a handler. Its fresh button posts the detail
        // request again for the same shop.
        if(viewState==10004){
            inflatedView.findViewById(R.id.fresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    request("client/shop/detail",""+shop_id);
                }
            });
        }
    }
}
