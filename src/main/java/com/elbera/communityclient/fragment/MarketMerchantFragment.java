/*
 * Loads one shop's details and fills the merchant info screen with them. setShop_id must be called
 * before initData, which posts {"shop_id"} as the "data" form field to
 * "client/waimai/shop/detail". On success, the response's waimai_detail is kept in a field and
 * drives the views: title, average rating, sales, minimum amount, delivery time, freight, notice,
 * address, hours and phone. It also builds the discount list from the parallel lists infos and
 * isHas. onClick reads the kept detail again to dial the shop or to open ShopMapActivity at its
 * coordinates.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.ShopMapActivity;
import com.elbera.communityclient.adapter.ShopDiscountAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Detail;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ListViewForScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情fragment
 */
public class MarketMerchantFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mPicIv,mDialPhoneIv;
    private TextView mNameTv;
    private RatingBar mEvaRb;
    private TextView mSaleTv, mSendPriceTv, mDeliveryTv, mDistributionTv, mNoticeTv, mShopAddrTv, mShopOpentimeTv, mShopPhoneTv;
    private ListViewForScrollView mActionLv;
    /**
     * Texts for the discount adapter. It holds only the entries that are present, followed by a
     * payment code.
     */
    private List<String> infos=new ArrayList<>();
    /**
     * Holds one flag per discount row, in fixed order: first_amount, youhui_title, payment. Each
     * successful response appends three flags, while infos may get fewer entries.
     */
    private List<Boolean> isHas=new ArrayList<>();
    /**
     * Null until the detail request succeeds, and onClick depends on it.
     */
    private Detail waimai_detail;
    private ShopDiscountAdapter discountAdapter;
    private String shop_id;

    public MarketMerchantFragment() {

    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merchant, null);
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        mPicIv = (ImageView) view.findViewById(R.id.merchant_pic);
        mNameTv = (TextView) view.findViewById(R.id.merchant_name);
        mEvaRb = (RatingBar) view.findViewById(R.id.evaluation_rb);
        mSaleTv = (TextView) view.findViewById(R.id.merchant_sale);
        mSendPriceTv = (TextView) view.findViewById(R.id.merchant_send_price);
        mDeliveryTv = (TextView) view.findViewById(R.id.merchant_delivery);
        mDistributionTv = (TextView) view.findViewById(R.id.merchant_distribution);
        mNoticeTv = (TextView) view.findViewById(R.id.merchant_notice);
        mActionLv = (ListViewForScrollView) view.findViewById(R.id.merchant_listview);
        mShopAddrTv = (TextView) view.findViewById(R.id.merchant_addr);
        mShopOpentimeTv = (TextView) view.findViewById(R.id.merchant_opentime);
        mShopPhoneTv = (TextView) view.findViewById(R.id.merchant_phone);
        mDialPhoneIv = (ImageView) view.findViewById(R.id.merchant_dial_phone);
        discountAdapter=new ShopDiscountAdapter(getActivity());
        mActionLv.setAdapter(discountAdapter);

        // The address is clickable as soon as the view exists, possibly before the detail has
        // arrived, which is why onClick checks waimai_detail for null.
        mShopAddrTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        requestShopInfos();
    }

    private void requestShopInfos() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/waimai/shop/detail", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url){
            case "client/waimai/shop/detail":
                if(apiResponse.error.equals("0")) {
                    waimai_detail = apiResponse.data.waimai_detail;
                    // Global.share is overwritten with the share data of each successful detail
                    // response.
                    Global.share=apiResponse.data.share;
                    mNameTv.setText(waimai_detail.title);
                    DecimalFormat df = new DecimalFormat("#");
                    if(waimai_detail.comments==0){
                        mEvaRb.setRating(0f);
                    }else{
                        // Star rating is score divided by comments, rounded to one decimal. For
                        // example, score 47 over 10 comments gives 4.7. Zero comments skip the
                        // division and show 0.
                        mEvaRb.setRating(Utils.setFloatFormat((Float.parseFloat(String.valueOf(waimai_detail.score)) / Float.parseFloat(String.valueOf(waimai_detail.comments))), 1));
                    }

                    mSaleTv.setText("月售"+waimai_detail.orders);
                    Utils.displayImage(Api.IMAGE_ADDRESS + waimai_detail.logo, mPicIv);
                    mSendPriceTv.setText("¥" + waimai_detail.min_amount);
                    mDeliveryTv.setText(waimai_detail.pei_time+"分钟");
                    // Freight of exactly "0" is shown as "免". Any other value is prefixed with the
                    // yuan sign.
                    if(waimai_detail.freight_price.equals("0")){
                        mDistributionTv.setText("免");
                    }else{
                        mDistributionTv.setText("¥"+waimai_detail.freight_price);
                    }
                    if(Utils.isEmpty(waimai_detail.info)){
                        mNoticeTv.setText("商家尚无公告");
                    }else{
                        mNoticeTv.setText(waimai_detail.info);
                    }
                    // Only the exact string "0.00" counts as no first_amount entry. A value like
                    // "0" would still be added to the list.
                    if(waimai_detail.first_amount.equals("0.00")){
                        isHas.add(false);
                    }else{
                        infos.add(waimai_detail.first_amount);
                        isHas.add(true);
                    }
                    if(!Utils.isEmpty(waimai_detail.youhui_title)){
                        infos.add(waimai_detail.youhui_title);
                        isHas.add(true);
                    }else{
                        isHas.add(false);
                    }
                    // Maps the online_pay/is_daofu flag pair to one code: both "1" gives "0", only
                    // online_pay "1" gives "1", only is_daofu "1" gives "2", and both "0" gives
                    // "3". Any other pair adds no code, yet the payment flag below is still set to
                    // true.
                    if(waimai_detail.online_pay.equals("1")&&waimai_detail.is_daofu.equals("1")){
                        infos.add("0");
                    }else if(waimai_detail.online_pay.equals("1")&&waimai_detail.is_daofu.equals("0")){
                        infos.add("1");
                    }else if(waimai_detail.online_pay.equals("0")&&waimai_detail.is_daofu.equals("1")){
                        infos.add("2");
                    }else if(waimai_detail.online_pay.equals("0")&&waimai_detail.is_daofu.equals("0")){
                        infos.add("3");
                    }
                    isHas.add(true);
                    mShopAddrTv.setText(waimai_detail.addr);
                    mShopOpentimeTv.setText("营业时间：周一至周日 "+waimai_detail.yy_stime+"-"+waimai_detail.yy_ltime);
                    if(Utils.isEmpty(waimai_detail.phone)){
                        mShopPhoneTv.setText("联系商家：暂无号码");
                        // With no phone number the dial icon is hidden and gets no click listener.
                        mDialPhoneIv.setVisibility(View.GONE);
                    }else{
                        // The label shows the number passed through Utils.HidePhone, while dialing
                        // in onClick uses waimai_detail.phone unchanged.
                        mShopPhoneTv.setText("联系商家："+Utils.HidePhone(waimai_detail.phone));
                        mDialPhoneIv.setVisibility(View.VISIBLE);
                        mDialPhoneIv.setOnClickListener(this);
                    }
                    // Both lists are handed to the adapter before notifyDataSetChanged redraws the
                    // rows.
                    discountAdapter.setInfos(infos);
                    discountAdapter.setIsHas(isHas);
                    discountAdapter.notifyDataSetChanged();
                    if(waimai_detail.yysj_status.equals("0")){
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // A failure only shows a toast, so the views keep whatever they showed before.
        Toast.makeText(getActivity(), "网络异常请检查网网络", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.merchant_dial_phone:
                // Reached only after a phone number was shown, because the icon's listener is
                // attached in the success branch when the phone is non-empty.
                Utils.dialPhone(getActivity(),"您确认要拨打商家电话",waimai_detail.phone);
                break;
            case R.id.merchant_addr:
                if(waimai_detail == null){
                    break;
                }
                // An empty latitude keeps the map screen closed. lng is not checked.
                if(Utils.isEmpty(waimai_detail.lat)){
                    Toast.makeText(getActivity(),"该商家尚未开通地图展示",Toast.LENGTH_SHORT).show();
                }else{
                    // Hands the title and coordinates to ShopMapActivity as the extras "title",
                    // "lat" and "lng".
                    Intent intent=new Intent();
                    intent.setClass(getActivity(),ShopMapActivity.class);
                    intent.putExtra("title",waimai_detail.title);
                    intent.putExtra("lat",waimai_detail.lat);
                    intent.putExtra("lng",waimai_detail.lng);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
