/*
 * Shows a service worker's profile with name, photo, rating, order count and verification badge, a
 * three-page pager, a share button and a follow toggle. onCreate reads the worker id, title name
 * and source from the launching Intent, and initView wires the views. initData picks the detail
 * endpoint by source and also asks whether the current user already follows this worker. Every
 * request posts a JSON string under the form field "data" with this activity as callback, and
 * onSuccesOperation dispatches on the same endpoint string that was posted. The follow state lives
 * in isAdd and the right-hand icon, is rewritten by the status, add and cancel replies, and
 * profile data is also copied into Global fields.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.CommonTitleAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Detail;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoSlideViewPager;
import com.elbera.communityclient.widget.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务者详情界面
 */
public class RepairMasterDetailActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mBackIv, mRightIv, mRightSecondIv, mMasterVipIv;
    private TextView mTitleTv, mMasterNameTv, mMasterAgeTv, mServiceNumberTv, mMasterAuthTv, mChooseServiceTv, mChooseIntroduceTv, mChooseEvaTv,mDistanceTv;
    RoundImageView mMasterPicIv;
    private RatingBar mStarRb;
    private NoSlideViewPager mViewPager;
    /**
     * Page index the pager is moved to once the detail reply arrives; it stays 0 here, so the
     * first tab is shown.
     */
    private int NUM = 0;
    Detail detail;
    /**
     * Raw follow status from the last status reply: "0" means not followed, any other value means
     * followed.
     */
    String collect_status;
    /**
     * True when the next tap on the follow icon should add a follow rather than cancel one. It
     * starts false, so a tap before the status reply arrives sends a cancel request.
     */
    private boolean isAdd;
    /**
     * Copied from the launch Intent extras: from selects the detail endpoint in initData, name
     * becomes the title, and staff_id is sent in every request.
     */
    String name, staff_id,juli,from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repair_detail);

        Intent i = getIntent();
        // The launching Intent must carry extras, since all four values are read from getExtras()
        // without a null check.
        staff_id = i.getExtras().getString("staff_id");
        name = i.getExtras().getString("name");
        from = i.getExtras().getString("from");

        juli= i.getExtras().getString("juli");

        // Clears a shared flag in Global each time this screen is created.
        Global.isHongBao = false;

        initView();
        onCrash();
    }


    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mRightIv = (ImageView) findViewById(R.id.title_right_search);
        mRightSecondIv = (ImageView) findViewById(R.id.title_right_refresh);
        // The right-hand title icons are reused here as share and follow buttons, so they are made
        // visible and given new images. The follow image is replaced again once the status reply
        // arrives.
        mRightIv.setVisibility(View.VISIBLE);
        mRightSecondIv.setVisibility(View.VISIBLE);
        mRightIv.setImageResource(R.mipmap.icon_share);
        mRightSecondIv.setImageResource(R.mipmap.icon_attention);

        mMasterPicIv = (RoundImageView) findViewById(R.id.deteils_master_pic);
        mMasterVipIv = (ImageView) findViewById(R.id.deteils_master_vip);
        mMasterNameTv = (TextView) findViewById(R.id.deteils_mastername);
        mMasterAgeTv = (TextView) findViewById(R.id.deteils_age);
        mMasterAuthTv = (TextView) findViewById(R.id.deteils_master_auth);
        mServiceNumberTv = (TextView) findViewById(R.id.details_service_number);
        mStarRb = (RatingBar) findViewById(R.id.details_star_service);
        mChooseServiceTv = (TextView) findViewById(R.id.details_choose_service);
        mChooseIntroduceTv = (TextView) findViewById(R.id.details_choose_introduce);
        mChooseEvaTv = (TextView) findViewById(R.id.details_choose_eva);
        mViewPager = (NoSlideViewPager) findViewById(R.id.detail_viewpager);

        mTitleTv.setText(name);
        mBackIv.setOnClickListener(this);
        mRightSecondIv.setOnClickListener(this);
        mRightIv.setOnClickListener(this);
        mChooseServiceTv.setOnClickListener(new OnTitleClickListener(0));
        mChooseIntroduceTv.setOnClickListener(new OnTitleClickListener(1));
        mChooseEvaTv.setOnClickListener(new OnTitleClickListener(2));

        // Highlights the first tab before any data arrives; the pager itself gets its adapter only
        // in the detail reply.
        show(0);

    }

    @Override
    public void initData() {
        // from must be non-null. The value "house" selects the client/house endpoint and anything
        // else the client/weixiu one, and both replies are handled identically.
        if (from.equals("house")) {
            requestDetail("client/house/staffdetail");
        }else {
            requestDetail("client/weixiu/staffdetail");
        }
        // Publishes the worker id to Global before the follow-status request is sent.
        Global.staff_id=staff_id;
        requestAttention();
    }

    /**
     * Sends the worker id together with the coordinates stored in Global. The api string doubles
     * as the url key in onSuccesOperation, so it must match a case label there exactly. A
     * JSONException is only printed, and the request still goes out with whatever keys were added.
     */
    private void requestDetail(String api) {
        RequestParams params= new RequestParams(this);
        JSONObject obj = new JSONObject();
        try{
            obj.put("staff_id",staff_id);
            obj.put("lat",Global.lat);
            obj.put("lng",Global.lng);
        } catch (JSONException e){
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post(api,params,this);

    }


    /**
     * Asks whether the user follows this worker, with can_id set to the worker id and type fixed
     * at 2. The add and cancel requests below send the identical payload and differ only by
     * endpoint.
     */
    private void requestAttention(){
        RequestParams params= new RequestParams(this);
        JSONObject obj = new JSONObject();
        try{
            obj.put("can_id",staff_id);
            obj.put("type",2);
        } catch (JSONException e){
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post("client/member/collect/collect_status",params,this);

    }
    /**
     * Removes the follow; a successful reply sets isAdd back to true.
     */
    private void requestCancleAttention(){
        RequestParams params= new RequestParams(this);
        JSONObject obj = new JSONObject();
        try{
            obj.put("can_id",staff_id);
            obj.put("type",2);
        } catch (JSONException e){
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post("client/member/collect/cancel",params,this);

    }
    /**
     * Adds the follow; a successful reply sets isAdd to false.
     */
    private void requestAddAttention(){
        RequestParams params= new RequestParams(this);
        JSONObject obj = new JSONObject();
        try{
            obj.put("can_id",staff_id);
            obj.put("type",2);
        } catch (JSONException e){
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post("client/member/collect/add",params,this);

    }


    /**
     * Tab click handler bound to one page index at construction. It moves the pager and restyles
     * the tabs in one step, since no page change listener is set in this class.
     */
    public  class OnTitleClickListener implements View.OnClickListener {


        private int index = 0;

        public OnTitleClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
            show(index);
        }
    }


    /**
     * Restyles the three tabs so only the selected one has the blue background and white text.
     * Indexes 0 and 1 pick the first two tabs; any other value, including out-of-range ones,
     * selects the third.
     */
    private void show(int index) {
        if (index == 0) {
            mChooseServiceTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_left));
            mChooseIntroduceTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
            mChooseEvaTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
            mChooseServiceTv.setTextColor(getResources().getColor(R.color.white));
            mChooseIntroduceTv.setTextColor(getResources().getColor(R.color.themecolor));
            mChooseEvaTv.setTextColor(getResources().getColor(R.color.themecolor));
            // Padding is reapplied to all three tabs after the background change, because setting
            // a background drawable can replace a view's padding with the drawable's own. The
            // values are raw pixels.
            mChooseServiceTv.setPadding(40, 20, 40, 20);
            mChooseIntroduceTv.setPadding(40, 20, 40, 20);
            mChooseEvaTv.setPadding(40, 20, 40, 20);

        } else if (index == 1) {
            mChooseServiceTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
            mChooseIntroduceTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_center));
            mChooseEvaTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
            mChooseServiceTv.setTextColor(getResources().getColor(R.color.themecolor));
            mChooseIntroduceTv.setTextColor(getResources().getColor(R.color.white));
            mChooseEvaTv.setTextColor(getResources().getColor(R.color.themecolor));
            mChooseServiceTv.setPadding(40, 20, 40, 20);
            mChooseIntroduceTv.setPadding(40, 20, 40, 20);
            mChooseEvaTv.setPadding(40, 20, 40, 20);

        } else {
            mChooseServiceTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
            mChooseIntroduceTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
            mChooseEvaTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_right));
            mChooseServiceTv.setTextColor(getResources().getColor(R.color.themecolor));
            mChooseIntroduceTv.setTextColor(getResources().getColor(R.color.themecolor));
            mChooseEvaTv.setTextColor(getResources().getColor(R.color.white));

            mChooseServiceTv.setPadding(40, 20, 40, 20);
            mChooseIntroduceTv.setPadding(40, 20, 40, 20);
            mChooseEvaTv.setPadding(40, 20, 40, 20);

        }
    }


    @Override
    public void onClick(View v) {
        // title_right_search and title_right_refresh are the ids of the share and follow icons set
        // up in initView.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_search:
                Intent intent=new Intent();
                intent.setClass(this,ShareActivity.class);
                // ShareActivity receives "detail" as its share type; the detail reply stores the
                // share payload in Global.share.
                intent.putExtra("share","detail");
                startActivity(intent);
                break;
            case R.id.title_right_refresh:
                // Following needs a login, so an empty token opens LoginActivity instead. With a
                // token, isAdd decides between add and cancel. The icon and isAdd change only when
                // the reply succeeds, so repeated taps before a reply send the same request again.
                if (!Utils.isEmpty(Global.token)) {
                    if (isAdd)  requestAddAttention();
                    else requestCancleAttention();
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Replies are routed by the endpoint string passed to HttpUtil.post; a url with no
        // matching case gets only the base class handling.
        switch (url){
            case "client/weixiu/staffdetail":
                try{
                    // An error of "0" marks success, and any other code shows the server's message
                    // in a dialog. Any exception while filling the views, such as an avg_score
                    // that is not a number, is caught, shown as a generic toast and written to the
                    // crash file.
                    if(apiResponse.error.equals("0")){
                        detail = apiResponse.data.detail;
                        // The worker detail and the extra reply fields are stored in Global before
                        // the pager adapter is created below.
                        Global.attr = apiResponse.data.attr;
                        Global.count=apiResponse.data.count;
                        Global.detail=detail;
                        Global.share=apiResponse.data.share;
                        // The image path from the reply is relative and is prefixed with
                        // Api.IMAGE_ADDRESS.
                        Utils.displayImage(Api.IMAGE_ADDRESS+detail.face, mMasterPicIv);
                        mMasterNameTv.setText(detail.name);
                        mStarRb.setRating(Float.parseFloat(detail.avg_score));
                        // Builds the count label; for example, orders "12" gives "服务12次".
                        mServiceNumberTv.setText("服务"+detail.orders+"次");
                        Global.infos=detail.intro;
                        // Only verify_name 1 shows the badge and the certified label. Any other
                        // value hides the badge and makes the label invisible while keeping its
                        // space.
                        if (detail.verify_name == 1)  {
                            mMasterVipIv.setVisibility(View.VISIBLE);
                            mMasterAuthTv.setText("已认证");
                        } else {
                            mMasterVipIv.setVisibility(View.GONE);
                            mMasterAuthTv.setText("");
                            mMasterAuthTv.setVisibility(View.INVISIBLE);

                        }
                        // A new adapter is set on every successful reply, so a repeated detail
                        // reply rebuilds the pages. NUM then selects the first page.
                        mViewPager.setAdapter(new CommonTitleAdapter(getSupportFragmentManager()));
                        mViewPager.setOffscreenPageLimit(0);
                        mViewPager.setCurrentItem(NUM);
                    }else{
                        Utils.tipDialog(this,apiResponse.message);
                    }
                } catch(Exception e){
                    Toast.makeText(RepairMasterDetailActivity.this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // Identical handling to the client/weixiu detail reply above, so a change to one
            // branch has to be copied to the other.
            case "client/house/staffdetail":
                try{
                    if(apiResponse.error.equals("0")){
                        detail = apiResponse.data.detail;
                        Global.attr = apiResponse.data.attr;
                        Global.count=apiResponse.data.count;
                        Global.detail=detail;
                        Global.share=apiResponse.data.share;
                        Utils.displayImage(Api.IMAGE_ADDRESS+detail.face, mMasterPicIv);
                        mMasterNameTv.setText(detail.name);
                        mStarRb.setRating(Float.parseFloat(detail.avg_score));
                        mServiceNumberTv.setText("服务"+detail.orders+"次");
                        Global.infos=detail.intro;
                        if (detail.verify_name == 1)  {
                            mMasterVipIv.setVisibility(View.VISIBLE);
                            mMasterAuthTv.setText("已认证");
                        } else {
                            mMasterVipIv.setVisibility(View.GONE);
                            mMasterAuthTv.setText("");
                            mMasterAuthTv.setVisibility(View.INVISIBLE);

                        }
                        mViewPager.setAdapter(new CommonTitleAdapter(getSupportFragmentManager()));
                        mViewPager.setOffscreenPageLimit(0);
                        mViewPager.setCurrentItem(NUM);
                    }else{
                        Utils.tipDialog(this,apiResponse.message);
                    }
                } catch(Exception e){
                    Toast.makeText(RepairMasterDetailActivity.this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/collect/collect_status":
                try{
                    // A non-zero error here is ignored without a message, leaving the icon and
                    // isAdd as they were.
                    if(apiResponse.error.equals("0")){
                        collect_status=apiResponse.data.collect_status;
                        // "0" means not followed, so the next tap adds; any other value means
                        // followed, so the next tap cancels.
                        if (collect_status.equals("0")) {
                            mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                            isAdd = true;
                        }else {
                            mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                            isAdd = false;
                        }
                    }
                } catch(Exception e){
                    Toast.makeText(RepairMasterDetailActivity.this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/collect/add":
                try{
                    if(apiResponse.error.equals("0")){
                        // On success the icon switches to the followed image and the next tap will
                        // cancel. The server's message is shown as a toast.
                        mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                        isAdd=false;
                        Toast.makeText(RepairMasterDetailActivity.this, apiResponse.message, Toast.LENGTH_SHORT).show();
                    }else{
                        Utils.tipDialog(this,apiResponse.message);
                    }
                } catch(Exception e){
                    Toast.makeText(RepairMasterDetailActivity.this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/collect/cancel":
                try{
                    if(apiResponse.error.equals("0")){
                        // Mirror of the add reply: the icon returns to the unfollowed image and
                        // the next tap will add.
                        mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                        isAdd=true;
                        Toast.makeText(RepairMasterDetailActivity.this, apiResponse.message, Toast.LENGTH_SHORT).show();
                    }else{
                        Utils.tipDialog(this,apiResponse.message);
                    }
                } catch(Exception e){
                    Toast.makeText(RepairMasterDetailActivity.this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

        }

    }

    /**
     * Failures get only the base class handling; the follow icon and isAdd are left unchanged.
     */
    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
    }
}
