/*
 * Shows one group-buy or cash-voucher deal identified by the tuan_id extra, with the shop's other
 * deals and its comments, and lets the user follow the shop, share, call, buy or open further
 * pages. requestDetails posts the id and the global location, and onSuccesOperation dispatches
 * every reply by its URL string. A successful detail reply fills the views and stores detail,
 * shop_id and tuwen_url, then chains the follow-status request for that shop. The isAdd flag, set
 * by the status, add and cancel replies, decides which follow request the next tap on the second
 * title icon sends. Most click handlers read detail, so they rely on a detail reply having been
 * handled first.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.GroupGoodsAdapter;
import com.elbera.communityclient.adapter.MarketEvaluationAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Detail;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ListViewForScrollView;

import me.xdj.view.MultiStateView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购详情
 */
public class GroupDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
        , MultiStateView.OnInflateListener {


    ImageView mRightIv;
    ImageView mRightSecondIv;
    ImageView mShopPicIv; //商家图片
    TextView mShopNameTv;//商家名称
    TextView mYouhuiInfoTv;//商家优惠信息
    TextView mPriceTv;//售价
    TextView mMarketPriceTv;//市场价
    TextView mSalesTv;//销量
    TextView mBuyBtn;//立即购买
    TextView mShopInfosTv;//简介
    TextView mShopAddrTv;//商家地址
    TextView mJuliTv;//距离你
    ImageView mCallPhoneIv;//拨打电话
    TextView mDatelineTv;//使用日期
    TextView mRulesTv;//使用规则
    TextView mDetailsTv;//商家详情

    private ListViewForScrollView mTuanLv;//其他团购
    private ListViewForScrollView mEvaLv;//评论
    LinearLayout mTuanLl; //其他团购
    LinearLayout mEvaLl; //评论
    LinearLayout mGroupLl;//查看全部团购

    private MultiStateView mMultiStateView;


    /**
     * Set only by the follow-status, add and cancel replies; onClick sends an add request when it
     * is true and a cancel request otherwise.
     */
    private boolean isAdd; //false 关注  true 还没有关注
    float starNUms;
    /**
     * Compared with "xianjin" only to pick the title suffix, and forwarded unchanged to deals
     * opened from the other-deals list.
     */
    String type; //区别现金券与团购 xianjin
    /**
     * Copied from the detail reply; the follow, add, cancel and all-comments actions read this
     * field, so they depend on a detail reply having been handled.
     */
    String shop_id;
    String tuan_id;
    /**
     * Latest parsed deal, replaced on every successful detail reply, including those after
     * onNewIntent or a reload.
     */
    Detail detail;
    private GroupGoodsAdapter tuanAdapter;
    private MarketEvaluationAdapter evaAdapter;
    TextView mAllComment;
    ImageView mTuanStatusIv;
    String collect_status;
    /**
     * Web detail address from the detail reply, handed to WebDetailsActivity when the detail text
     * is tapped.
     */
    String tuwen_url;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);


        Intent intent = getIntent();
        tuan_id = intent.getExtras().getString("tuan_id");
        type = intent.getExtras().getString("type");
        initView();
        onCrash();
    }


    @Override
    protected void initView() {

        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);


        mRightIv = (ImageView) findViewById(R.id.title_right_search);
        mRightSecondIv = (ImageView) findViewById(R.id.title_right_refresh);
        mRightIv.setVisibility(View.VISIBLE);
        mRightSecondIv.setVisibility(View.VISIBLE);
        mRightIv.setImageResource(R.mipmap.icon_share);
        mRightSecondIv.setImageResource(R.mipmap.icon_attention);

        mMultiStateView= (MultiStateView) findViewById(R.id.multi_state_view);
        mMultiStateView.setOnInflateListener(this);
        mShopPicIv = (ImageView) findViewById(R.id.details_shop_pic);
        Utils.setImage(this, mShopPicIv, 1, 0.6);

        mShopNameTv = (TextView) findViewById(R.id.details_shop_name);
        mYouhuiInfoTv = (TextView) findViewById(R.id.details_shop_youhui);
        mPriceTv = (TextView) findViewById(R.id.detail_price);
        mMarketPriceTv = (TextView) findViewById(R.id.detail_market_price);
        mSalesTv = (TextView) findViewById(R.id.detail_sales);
        mBuyBtn = (TextView) findViewById(R.id.detail_buy);
        mShopInfosTv = (TextView) findViewById(R.id.detail_shop_infos);
        mShopAddrTv = (TextView) findViewById(R.id.detail_addr);
        mJuliTv = (TextView) findViewById(R.id.detail_juli);
        mCallPhoneIv = (ImageView) findViewById(R.id.detail_call_phone);
        mDatelineTv = (TextView) findViewById(R.id.detail_dateline);
        mRulesTv = (TextView) findViewById(R.id.detail_rules);
        mDetailsTv = (TextView) findViewById(R.id.detail_shop_detail);

        mTuanLv = (ListViewForScrollView) findViewById(R.id.detail_tuan_lv);
        mEvaLv  = (ListViewForScrollView) findViewById(R.id.detail_eva_lv);
        mTuanLl = (LinearLayout) findViewById(R.id.detail_tuan_ll);
        mEvaLl = (LinearLayout) findViewById(R.id.detail_eva_ll);
        mGroupLl = (LinearLayout) findViewById(R.id.detail_group_ll);
        tuanAdapter = new GroupGoodsAdapter(this);
        mTuanLv.setAdapter(tuanAdapter);
        evaAdapter = new MarketEvaluationAdapter(this);
        mEvaLv.setAdapter(evaAdapter);
        mTuanLv.setOnItemClickListener(this);
        mBuyBtn.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
        mGroupLl.setOnClickListener(this);
        mCallPhoneIv.setOnClickListener(this);
        mRightSecondIv.setOnClickListener(this);
        mRightIv.setOnClickListener(this);
        mDetailsTv.setOnClickListener(this);
        mAllComment = (TextView) findViewById(R.id.tv_all_comment);
        mTuanStatusIv = (ImageView) findViewById(R.id.iv_tuan_status);
        mAllComment.setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (type.equals("xianjin")) {
            requestDetails();
            mTitleName.setText("团购详情-现金券");
        } else {
            requestDetails();
            mTitleName.setText("团购详情-团购");
        }

    }

    /**
     * 获取详情信息
     */
    private void requestDetails() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("lat", Global.point.getLatitude() + "");
            obj.put("lng", Global.point.getLongitude() + "");
            obj.put("tuan_id", tuan_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        mMultiStateView.setViewState(10002);
        HttpUtil.post("client/tuan/detail", params, this);
    }



    /**
     * 请求商家是否关注
     */
    private void requestAttention(String shop_id) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("can_id", shop_id);
            obj.put("type", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/collect_status", params, this);


    }


    /**
     * 取消关注
     */
    private void requestCancleAttention() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("can_id", shop_id);
            obj.put("type", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/cancel", params, this);

    }

    /**
     * 添加关注
     */
    private void requestAddAttention() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("can_id", shop_id);
            obj.put("type", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/add", params, this);
    }


    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_search:
                // Sharing needs a non-empty token; without one the tap does nothing, whereas the
                // follow and buy buttons open LoginActivity instead.
                if (!Utils.isEmpty(Global.token)) {
                    intent.setClass(this, ShareActivity.class);
                    intent.putExtra("share", "detail");
                    startActivity(intent);
                }


                break;
            case R.id.title_right_refresh:
                if (!Utils.isEmpty(Global.token)) {
                    // isAdd true means the shop is not followed yet, so the tap adds; otherwise it
                    // cancels. The icon and isAdd change only when the reply reports success.
                    if (isAdd)
                        requestAddAttention();
                    else
                        requestCancleAttention();
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.detail_group_ll:
                // Opens the shop's full deal list with an empty title and type "group", so that
                // list is titled "-团购".
                intent.setClass(this, GroupGoodsActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("shop_id", detail.shop_id);
                intent.putExtra("type", "group");
                startActivity(intent);
                break;

            case R.id.detail_buy:
                if (Utils.isEmpty(Global.token)) {
                    openActivity(LoginActivity.class);
                } else {
                    // Every value passed here comes from the loaded detail, not from the extras
                    // this screen was started with.
                    intent.setClass(this, GroupCommitOrderActivity.class);
                    intent.putExtra("tuan_id", detail.tuan_id);
                    intent.putExtra("shop_id", detail.shop_id);
                    intent.putExtra("price", detail.price);
                    intent.putExtra("title", detail.title);
                    intent.putExtra("max_buy", detail.max_buy);
                    intent.putExtra("stock_num", detail.stock_num);
                    intent.putExtra("stock_type", detail.stock_type);
                    startActivity(intent);
                }
                break;
            case R.id.detail_call_phone:
                if (Utils.isEmpty(detail.mobile)) {
                    Toast.makeText(this, "该商家电话暂未录入", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.dialPhone(this, "您确定要拨打商家电话么?", detail.mobile);
                }
                break;
            case R.id.detail_shop_detail:
                // Sends tuwen_url along with the same deal fields the buy button passes.
                intent.setClass(this, WebDetailsActivity.class);
                intent.putExtra("detail", tuwen_url);
                intent.putExtra("title", detail.title);
                intent.putExtra("price", detail.price);
                intent.putExtra("tuan_id", detail.tuan_id);
                intent.putExtra("shop_id", detail.shop_id);
                intent.putExtra("max_buy", detail.max_buy);
                intent.putExtra("stock_num", detail.stock_num);
                intent.putExtra("stock_type", detail.stock_type);
                startActivity(intent);
                break;

            case R.id.tv_all_comment:
                // Uses the shop_id field from the last detail reply and opens with the
                // activity_open enter animation and no exit animation.
                intent.setClass(this, AllShopCommentActivity.class);
                intent.putExtra("shop_id", shop_id);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
            default:
                break;
        }

    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);

        switch (url) {
            case "client/tuan/detail":
                try {
                    // Any exception while reading or binding the reply, such as a missing field,
                    // falls to the catch below, which shows the 10004 view with its reload button.
                    if (apiResponse.error.equals("0")) {

                        mMultiStateView.setViewState(10001);
                        detail = apiResponse.data.detail;
                        Utils.displayImage(Api.IMAGE_ADDRESS + detail.photo, mShopPicIv);
                        // Overwritten on every successful detail reply, so it always holds the
                        // share data of the deal shown last.
                        Global.share = apiResponse.data.share;
                        shop_id = detail.shop_id;
                        tuwen_url = detail.tuwen_url;
                        // The follow-status request is chained here because it needs the shop_id
                        // that only this reply supplies.
                        requestAttention(shop_id);

                        mShopNameTv.setText(detail.title);//商家名称
                        mYouhuiInfoTv.setText(detail.desc);//商家优惠信息
                        mPriceTv.setText("¥" + Utils.tackInt(detail.price));//售价
                        mShopAddrTv.setText(detail.addr);//地址
                        mMarketPriceTv.setText("门市价：¥" + Utils.tackInt(detail.market_price));//市场价
                        mShopInfosTv.setText(detail.desc);//简介
                        mSalesTv.setText("已售" + detail.sales);//销量
                        mJuliTv.setText(detail.juli_label);//距离
                        // Shows the validity period as two yyyy.MM.dd dates, stime then ltime,
                        // joined by a hyphen.
                        mDatelineTv.setText(Utils.convertDate(detail.stime, "yyyy.MM.dd") + "-" + Utils.convertDate(detail.ltime, "yyyy.MM.dd"));//团购使用期限
                        mRulesTv.setText(detail.notice);//注意事项

                        // Calling equals on the constant keeps a null tuan_status harmless: only
                        // "expired" and "off_sales" show a badge and hide the buy button, and any
                        // other value, null included, shows the buy button.
                        if ("expired".equals(detail.tuan_status)) {
                            mTuanStatusIv.setVisibility(View.VISIBLE);
                            mBuyBtn.setVisibility(View.GONE);
                            mTuanStatusIv.setImageResource(R.mipmap.ic_tuan_late);
                        } else if ("off_sales".equals(detail.tuan_status)) {
                            mTuanStatusIv.setVisibility(View.VISIBLE);
                            mBuyBtn.setVisibility(View.GONE);
                            mTuanStatusIv.setImageResource(R.mipmap.ic_tuan_xiajia);
                        } else {
                            mTuanStatusIv.setVisibility(View.GONE);
                            mBuyBtn.setVisibility(View.VISIBLE);
                        }

                        tuanAdapter.setItems(detail.other);//其他团购
                        tuanAdapter.notifyDataSetChanged();
                        // An empty comment list hides the comment list view; onNewIntent makes it
                        // visible again before the next load.
                        if (detail.comment_list.size() != 0) {
                            evaAdapter.setDatas(detail.comment_list);
                            evaAdapter.notifyDataSetChanged();
                        } else {
                            mEvaLv.setVisibility(View.GONE);

                        }
                        ScrollView scrollView = (ScrollView) findViewById(R.id.detail_scrollview);
                        scrollView.smoothScrollTo(0, 20);

                    } else {
                        // A non-zero error shows the 10004 view and the server's message.
                        mMultiStateView.setViewState(10004);
                        Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    mMultiStateView.setViewState(10004);
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // A non-zero error leaves the icon and isAdd as they were.
            case "client/member/collect/collect_status":
                try {
                    if (apiResponse.error.equals("0")) {
                        collect_status = apiResponse.data.collect_status;
                        // Status "0" means not followed, so the plain icon is shown and the next
                        // tap adds; any other value shows the followed icon and the next tap
                        // cancels.
                        if (collect_status.equals("0")) {
                            mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                            isAdd = true;
                        } else {
                            mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                            isAdd = false;
                        }

                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }

                break;

            // Success switches to the followed icon and sets isAdd false; the server message is
            // shown whether or not the request succeeded.
            case "client/member/collect/add":
                try {
                    if (apiResponse.error.equals("0")) {
                        mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                        isAdd = false;
                        Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // Mirrors the add case: success returns to the plain icon and sets isAdd true.
            case "client/member/collect/cancel":
                try {
                    if (apiResponse.error.equals("0")) {
                        mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                        isAdd = true;
                        Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;


        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        Log.e("onFailureOperation", "url: " + url);
        Log.e("onFailureOperation", "msg: " + msg);
        Log.e("onFailureOperation", "code: " + code);
        mMultiStateView.setViewState(10004);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, GroupDetailsActivity.class);
        intent.putExtra("tuan_id", detail.other.get(position).tuan_id);
        intent.putExtra("type",type);
        startActivity(intent);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        tuan_id = getIntent().getExtras().getString("tuan_id");
        mTuanLl.setVisibility(View.VISIBLE);
        mTuanLv.setVisibility(View.VISIBLE);
        mEvaLl.setVisibility(View.VISIBLE);
        mEvaLv.setVisibility(View.VISIBLE);
        requestDetails();
    }

    @Override
    public void onInflate(int i, View view) {
        switch (i) {
            case 10004: //错误页，点击重新加载
                view.findViewById(R.id.fresh).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDetails();
                    }
                });
                break;
        }
    }
}
