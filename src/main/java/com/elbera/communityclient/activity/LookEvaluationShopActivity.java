/*
 * Shows the user's own review of a shop order: the shop logo and name, three star ratings, the
 * review text, any reply and any photos. initView reads order_id from the Intent and wires the
 * views; initData posts it to comment_info; onSuccesOperation fills the views from
 * apiResponse.data.comment. The content layout is made visible only after every field is set. The
 * loading dialog opened by requestData is closed on success, on a server error, on an exception
 * and on a network failure.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.PhotosAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Comment;
import com.elbera.communityclient.model.Photos;
import com.elbera.communityclient.model.Shop;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollGridView;
import com.elbera.communityclient.widget.ProgressHUD;
import com.elbera.communityclient.widget.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LookEvaluationShopActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Taken from the "order_id" Intent extra; if the caller did not set it, the value is null and
     * the key is left out of the JSON.
     */
    private String order_id;
    private ImageView mBack;
    private TextView mTitleName;
    private CircleImageView mShopIv;
    private TextView mShopNameTv;
    private RatingBar mTotalRB;
    private RatingBar mProductRB;
    private RatingBar mServiceRB;
    private LinearLayout mContentLl;
    private TextView mEvaluationTv;
    private LinearLayout mReplyLl;
    private TextView mReplyTv;
    private NoScrollGridView gridView;
    private PhotosAdapter adapter;
    /**
     * Full image URLs (Api.IMAGE_ADDRESS plus each photo path) gathered in onSuccesOperation.
     * Entries are appended on each successful response, and the adapter receives the Photos
     * objects, not this list.
     */
    private List<String> selectedPhotos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_evaluation_shop);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {

        order_id = getIntent().getStringExtra("order_id");


        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("我的评价");
        mShopIv = (CircleImageView) findViewById(R.id.iv_shop);
        mShopNameTv = (TextView) findViewById(R.id.tv_shop_name);
        mTotalRB = (RatingBar) findViewById(R.id.rb_total_comment);
        mProductRB = (RatingBar) findViewById(R.id.rb_product_service);
        mServiceRB = (RatingBar) findViewById(R.id.rb_send_service);
        mContentLl = (LinearLayout) findViewById(R.id.ll_content);
        mEvaluationTv = (TextView) findViewById(R.id.tv_evaluate_content);
        mReplyLl = (LinearLayout) findViewById(R.id.ll_reply);
        mReplyTv = (TextView) findViewById(R.id.tv_eva_reply);
        gridView = (NoScrollGridView) findViewById(R.id.gv_photo);
        adapter = new PhotosAdapter(this);
        gridView.setAdapter(adapter);

    }

    @Override
    public void initData() {
        requestData("client/member/order/comment_info", order_id);
    }


    /**
     * Sends {"order_id":"..."} as the form field "data". The loading dialog is shown just before
     * the post, so it is up for the whole request; the reply is matched by url in the callbacks.
     */
    public void requestData(String url, String order_id) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/member/order/comment_info":
                try {
                    // Any missing object or a score that Float.parseFloat cannot read throws into
                    // the catch below, which also dismisses the loading dialog.
                    if (apiResponse.error.equals("0")) {

                        Comment comment = apiResponse.data.comment;
                        Shop shop = comment.shop;
                        Utils.displayImage(Api.IMAGE_ADDRESS + shop.logo,mShopIv);
                        mShopNameTv.setText(shop.title);
                        // Scores arrive as strings; e.g. "4.5" becomes 4.5f before setStar.
                        mTotalRB.setStar(Float.parseFloat(comment.score));
                        mProductRB.setStar(Float.parseFloat(comment.score_kouwei));
                        mServiceRB.setStar(Float.parseFloat(comment.score_fuwu));
                        // Empty content hides the text view instead of showing a blank line; the
                        // same rule hides the reply block when there is no reply.
                        if(Utils.isEmpty(comment.content)){
                            mEvaluationTv.setVisibility(View.GONE);
                        }else{
                            mEvaluationTv.setVisibility(View.VISIBLE);
                            mEvaluationTv.setText(comment.content);
                        }
                        if(Utils.isEmpty(comment.reply)){
                            mReplyLl.setVisibility(View.GONE);
                        }else{
                            mReplyLl.setVisibility(View.VISIBLE);
                            mReplyTv.setText(comment.reply);
                        }
                        // Only null is checked, so an empty list still shows the grid with zero
                        // photos in the adapter.
                        if(comment.photo!=null){
                            gridView.setVisibility(View.VISIBLE);
                            List<Photos> photos = new ArrayList<>();
                            photos = comment.photo;
                            // Each path p becomes Api.IMAGE_ADDRESS + p in selectedPhotos.
                            for(int i=0;i<photos.size();i++){
                                selectedPhotos.add(Api.IMAGE_ADDRESS+photos.get(i).photo);
                            }
                            adapter.setPhotos(photos);
                            adapter.notifyDataSetChanged();
                        }else{
                            gridView.setVisibility(View.GONE);
                        }
                        // The content block is revealed only after every view above has its value,
                        // so a throw part-way means this method never reveals it.
                        mContentLl.setVisibility(View.VISIBLE);
                        ProgressHUD.dismiss();
                    } else {
                        // A non-"0" error shows the server message as a toast and leaves the
                        // screen open without revealing the content block.
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                        ProgressHUD.dismiss();
                    }
                } catch (Exception e) {
                    ProgressHUD.dismiss();
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            default:
                break;
        }
    }
}
