/*
 * Collects a queue-ticket request for one shop and submits it. The shop id comes from the
 * launching intent. The party size comes from a number-picker dialog, and the name and phone come
 * from text fields. The submit button checks the three values in a fixed order and then posts them
 * as one JSON form field. The response arrives through onSuccesOperation, matched by its URL
 * string, and on success this screen is replaced by the ticket detail screen.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.dialog.ChooseNumDialog;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：排号Activity
 */
public class PaiHaoActivity extends BaseActivity implements View.OnClickListener {

    TextView mTitleTv;
    ImageView mBackIv;
    EditText mContactEt;
    TextView mPaiduiNumTv;
    LinearLayout mChooseManLl, mChooseWomanLl;
    ImageView mChooseManIv, mChooseWomanIv;
    EditText mMobileEt;
    Button mPaiduiBtn;

    /**
     * The party size stays null until the number dialog reports a choice, which is what the submit
     * check relies on. The contact and mobile values are only read from the text fields when
     * submit is pressed.
     */
    String shop_id, paidui_number, contact, mobile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paihao);
        // The launching intent must carry extras containing "shop_id"; getExtras() is dereferenced
        // directly.
        shop_id = getIntent().getExtras().getString("shop_id");

        initView();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mPaiduiNumTv = (TextView) findViewById(R.id.paidui_number);
        mContactEt = (EditText) findViewById(R.id.contact_et);
        mChooseManLl = (LinearLayout) findViewById(R.id.choose_man_ll);
        mChooseWomanLl = (LinearLayout) findViewById(R.id.choose_woman_ll);
        mChooseManIv = (ImageView) findViewById(R.id.choose_man_iv);
        mChooseWomanIv = (ImageView) findViewById(R.id.choose_woman_iv);
        mMobileEt = (EditText) findViewById(R.id.mobile_et);
        mPaiduiBtn = (Button) findViewById(R.id.paidui_btn);

        mTitleTv.setText("排队取号");

        mPaiduiBtn.setOnClickListener(this);
        mPaiduiNumTv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mChooseManLl.setOnClickListener(this);
        mChooseWomanLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.paidui_btn:
                mobile = mMobileEt.getText().toString();
                contact = mContactEt.getText().toString();

                // The checks run in the order party size, phone, name, and only the first missing
                // value gets a toast. For example, if nothing has been entered, only the
                // party-size prompt appears.
                if (Utils.isEmpty(paidui_number)) {
                    ToastUtil.show(this, "请选择就餐人数！");
                } else if (Utils.isEmpty(mobile)) {
                    ToastUtil.show(this, "请填写您的联系方式！");
                } else if (Utils.isEmpty(contact)) {
                    ToastUtil.show(this, "请填写您的姓名！");
                } else {
                    requestPaidui("client/yuyue/paidui/create");
                }
                break;
            case R.id.choose_man_ll:
                // These two cases only swap the checked and unchecked radio icons so that exactly
                // one of the pair looks selected.
                mChooseManIv.setImageResource(R.mipmap.radio_checked);
                mChooseWomanIv.setImageResource(R.mipmap.radio_unchecked);
                break;
            case R.id.choose_woman_ll:
                mChooseWomanIv.setImageResource(R.mipmap.radio_checked);
                mChooseManIv.setImageResource(R.mipmap.radio_unchecked);
                break;
            case R.id.paidui_number:
                // The dialog hands back its choice as a string, which becomes the value sent to
                // the server and is also shown in the label, for example "4" shows as "人数：4".
                ChooseNumDialog chooseNumDialog = new ChooseNumDialog(PaiHaoActivity.this, new ChooseNumDialog.OnSelecteNumDialogListener() {
                    @Override
                    public void selecteNum(String time) {
                        paidui_number = time;
                        mPaiduiNumTv.setText("人数：" + time);
                    }
                });
                chooseNumDialog.show();
            default:
                break;
        }
    }

    private void requestPaidui(String api) {
        RequestParams params = new RequestParams(this);

        // All four values go into one JSON object that is sent as a single form part named "data",
        // not as separate form fields.
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
            obj.put("paidui_number", paidui_number);
            obj.put("contact", contact);
            obj.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/paidui/create", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            // This label must equal the path posted in requestPaidui, because responses are routed
            // by URL string alone.
            case "client/yuyue/paidui/create":
                try {
                    // On success, the new ticket id is passed to the detail screen with
                    // from="paidui", and this form is finished so that Back does not return to it.
                    // Any exception here, such as a null error field, produces a toast and is
                    // written out by saveCrashInfo2File.
                    if (apiResponse.error.equals("0")) {
                        String paidui_id = apiResponse.data.paidui_id;
                        Intent intent = new Intent();
                        intent.setClass(this, PaiHaoDetailActivity.class);
                        intent.putExtra("paidui_id", paidui_id);
                        intent.putExtra("from", "paidui");
                        startActivity(intent);
                        finish();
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
    }
}
