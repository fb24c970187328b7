/*
 * Shows the details of one house-service category. initData posts the "cate_id" extra to
 * "client/house/detail", and onSuccesOperation fills the header image, the title in both the title
 * bar and the body, the price per unit and the starting fee. Views must already be bound by
 * initView, called from onCreate, before the reply arrives.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseOrderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView head;
    private TextView title;
    private TextView pattern;
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_order);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        head = (ImageView) findViewById(R.id.head_image);
        title = (TextView) findViewById(R.id.title);
        pattern = (TextView) findViewById(R.id.pattern);
        content = (TextView) findViewById(R.id.content);
    }

    @Override
    public void initData() {
        // If the extra is absent, org.json's put drops the key, and the request is sent with no
        // cate_id.
        String cate_id = getIntent().getStringExtra("cate_id");
        request("client/house/detail", cate_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    private void request(String api, String cate_id) {
        RequestParams params = new RequestParams(this);
        JSONObject obj_request = new JSONObject();
        try {
            obj_request.put("cate_id", cate_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj_request.toString();
        params.addFormDataPart("data", data);
        // The reply is handled in onSuccesOperation under the same path string.
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/house/detail":
                ProgressHUD.dismiss();
                try {
                    // Only an error value of "0" fills the views; any other value shows the
                    // server's message instead.
                    if (apiResponse.error.equals("0")) {
                        Utils.displayImage(apiResponse.data.icon, head);
                        mTitleName.setText(apiResponse.data.title);
                        title.setText(apiResponse.data.title);
                        // Built from price and unit, so a price of 50 with unit "hour" is shown as
                        // 50元/hour after the label.
                        pattern.setText("计费方式：" + apiResponse.data.price + "元/" + apiResponse.data.unit);
                        content.setText("服务费用：" + apiResponse.data.start + "元起");
                    } else {
                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    // A missing field in the reply data is caught here and reported by a toast and
                    // a crash log, not by a crash.
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        Utils.tipDialog(this, "网络异常请检查网网络");
    }
}
