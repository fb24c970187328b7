/*
 * Shows the user's own review of an order, rated against either a shop or a staff member,
 * depending on the "type" Intent extra. initView reads order_id and type and wires the views, and
 * initData posts order_id to comment_info. onSuccesOperation fills the header, one overall star
 * rating, the text, the reply and the photo grid, then reveals the content block. The loading
 * dialog opened by requestData is closed on success, on a server error, on an exception and on a
 * network failure.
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
import com.elbera.communityclient.model.Staff;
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

public class LookEvalutaionPeopleActivity extends BaseActivity implements View.OnClickListener {


    private String order_id;
    private ImageView mBack;
    private TextView mTitleName;
    private CircleImageView mShopIv;
    private TextView mShopNameTv;
    private RatingBar mTotalRB;
    private LinearLayout mContentLl;
    private TextView mEvaluationTv;
    private LinearLayout mReplyLl;
    private TextView mReplyTv;
    /**
     * Chooses the header source in onSuccesOperation: "tuan" and "maidan" use the shop, any other
     * value uses the staff member, and null makes the equals call throw into the catch.
     */
    private String type;
    private NoScrollGridView gridView;
    private PhotosAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_evaluation_people);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        order_id = getIntent().getStringExtra("order_id");
        type = getIntent().getStringExtra("type");
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("我的评价");
        mShopIv = (CircleImageView) findViewById(R.id.iv_shop);
        mShopNameTv = (TextView) findViewById(R.id.tv_shop_name);
        mTotalRB = (RatingBar) findViewById(R.id.rb_total_comment);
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
     * Wraps order_id in JSON sent as the form field "data" and shows the loading dialog for the
     * whole request; the reply returns to the callbacks keyed by this url.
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
                    if (apiResponse.error.equals("0")) {
                        Comment comment = apiResponse.data.comment;
                        // Group-buy and pay-at-shop orders are rated against the shop, others against the staff member
                        if(type.equals("tuan")||type.equals("maidan")){
                            // Both branches fill the same two views: mShopIv gets
                            // Api.IMAGE_ADDRESS plus the logo or face path, and mShopNameTv gets
                            // the shop title or staff name.
                            Shop shop = comment.shop;
                            Utils.displayImage(Api.IMAGE_ADDRESS + shop.logo,mShopIv);
                            mShopNameTv.setText(shop.title);
                        }else{
                            // For non-shop types, comment.staff must be present; if it is null,
                            // reading face throws, and the catch shows a toast and saves the error
                            // to a file.
                            Staff staff = comment.staff;
                            Utils.displayImage(Api.IMAGE_ADDRESS + staff.face,mShopIv);
                            mShopNameTv.setText(staff.name);
                        }
                        // Only the overall score is shown here; e.g. "3" parses to 3.0f, while an
                        // unparseable string throws into the catch.
                        mTotalRB.setStar(Float.parseFloat(comment.score));
                        if (Utils.isEmpty(comment.content)) {
                            mEvaluationTv.setVisibility(View.GONE);
                        } else {
                            mEvaluationTv.setVisibility(View.VISIBLE);
                            mEvaluationTv.setText(comment.content);
                        }
                        if (Utils.isEmpty(comment.reply)) {
                            mReplyLl.setVisibility(View.GONE);
                        } else {
                            mReplyLl.setVisibility(View.VISIBLE);
                            mReplyTv.setText(comment.reply);
                        }

                        // Both null and an empty list hide the grid, so it appears only when at
                        // least one photo exists.
                        if (comment.photo != null&&comment.photo.size()!=0) {
                            gridView.setVisibility(View.VISIBLE);
                            List<Photos> photos = new ArrayList<>();
                            photos = comment.photo;

                            // The adapter is handed the response's own list and then told to
                            // redraw.
                            adapter.setPhotos(photos);
                            adapter.notifyDataSetChanged();
                        } else {
                            gridView.setVisibility(View.GONE);
                        }
                        // Revealed only after the header, rating, text, reply and grid are all
                        // set.
                        mContentLl.setVisibility(View.VISIBLE);
                        ProgressHUD.dismiss();
                    } else {
                        // A server-side error shows its message as a toast; this method leaves the
                        // content block hidden.
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                        ProgressHUD.dismiss();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                    ProgressHUD.dismiss();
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
