/*
 * Collects a new address (contact, mobile, a map-picked address, house detail, and a type from
 * four radio buttons) and posts it to the create endpoint. The address field is disabled, so its
 * text and the coordinates arrive only through the map screen's result in onActivityResult. The
 * coordinates also survive recreation through the saved-instance bundle. On confirm, onClick
 * validates the fields, request packs them into one JSON "data" form part, and the HttpUtil
 * callbacks close the progress dialog and then either finish with a result or show the server's
 * message.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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

public class ModifyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitleName;
    private TextView mMap;
    private EditText mHouse;
    private EditText mUseName;
    private EditText mUserMboile;
    private EditText mAddress;
    private Button mAddressBtn;
    private String contact;
    private String mobile;
    private String addr;
    private String house;
    /**
     * Raw coordinates as the map screen returns them; they stay 0.0 until a point is picked and
     * are converted only when the request is built.
     */
    private double lat = 0.0;
    private double lng = 0.0;
    /**
     * Never changed in this class, so every create sends 0.
     */
    private int is_default = 0;
    private RadioGroup radioGroup;
    /**
     * Set as the result code after a successful create; no result Intent is attached.
     */
    private int RESULTCODE = 141;
    /**
     * Request code for the map screen; onActivityResult does not check it and switches on the
     * result code only.
     */
    private int QUESTMAPCODE = 150;
    /**
     * 0 means no radio button was chosen; the listener sets 1 to 4 for rb_one to rb_four, and the
     * value is sent unchanged.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        initView();
        // Only the coordinates are restored here; without this, a recreated screen would send 0.0
        // for a point that was already picked.
        if (savedInstanceState != null) {
            lat = savedInstanceState.getDouble("lat", 0.0);
            lng = savedInstanceState.getDouble("lng", 0.0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read back in onCreate.
        outState.putDouble("lat", lat);
        outState.putDouble("lng", lng);
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("添加地址");
        mMap = (TextView) findViewById(R.id.address_map);
        mMap.setOnClickListener(this);
        mUseName = (EditText) findViewById(R.id.user_add_name);
        mUserMboile = (EditText) findViewById(R.id.user_add_phone);
        mAddress = (EditText) findViewById(R.id.user_add_address);
        // Disabled so the address can be filled only from the map result, keeping the text and
        // lat/lng in step.
        mAddress.setEnabled(false);
        mHouse = (EditText) findViewById(R.id.user_add_house);
        mAddressBtn = (Button) findViewById(R.id.add_address_btn);
        mAddressBtn.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.rg_address);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_one:
                        type = 1;
                        break;
                    case R.id.rb_two:
                        type = 2;
                        break;
                    case R.id.rb_three:
                        type = 3;
                        break;
                    case R.id.rb_four:
                        type = 4;
                        break;
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.address_map://地址
                // The current address text goes to the map screen as "result"; starting it for a
                // result is what lets onActivityResult receive the pick.
                addr = mAddress.getText().toString().trim();
                i.setClass(this, AddressMapActivity.class);
                i.putExtra("result", addr);
                i.putExtra("table", "123456");
                i.putExtra("type", "add");
                startActivityForResult(i, QUESTMAPCODE);
                break;
            case R.id.add_address_btn://确认
                contact = mUseName.getText().toString().trim();
                mobile = mUserMboile.getText().toString().trim();
                addr = mAddress.getText().toString().trim();
                house = mHouse.getText().toString().trim();

                // Checks run in this order and stop at the first failure, each with its own toast;
                // for example, an empty name and an empty phone report only the name. The request
                // is sent only when all five checks pass.
                if (Utils.isEmpty(contact)) {
                    displayToast("姓名不能为空!");
                } else if (Utils.isEmpty(mobile)) {
                    displayToast("电话不能为空!");
                } else if (!Utils.isMobileNumber(mobile)) {
                    displayToast("手机号码错误!");
                } else if (Utils.isEmpty(addr)) {
                    displayToast("地址不能为空!");
                } else if (Utils.isEmpty(house)) {
                    displayToast("具体地址不能为空");
                } else {
                    // isFirst true shows the blocking progress dialog before posting.
                    request("client/member/addr/create", true);
                }
                break;
        }
    }

    /**
     * Builds the JSON from the fields last read in onClick; a JSONException is only printed, and
     * the object keeps whatever was put before it.
     */
    private void request(String url, boolean isFirst) {
        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, "请稍后...", false);
        }
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("contact", contact);
            obj.put("mobile", mobile);
            obj.put("addr", addr);
            obj.put("house", house);
            obj.put("is_default", is_default);
            // The raw map coordinates are converted here, once per component with the same inputs.
            // With no pick, the 0.0, 0.0 pair is converted too.
            obj.put("lat", Utils.google_bd_encrypt(lat, lng).latitude);
            obj.put("lng", Utils.google_bd_encrypt(lat, lng).longitude);
            obj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        // The whole JSON travels as one form part named "data"; the reply comes back through
        // onSuccesOperation or onFailureOperation tagged with this url.
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Only the create url is handled, and the dialog is dismissed before the reply is checked.
        switch (url) {
            case "client/member/addr/create":
                ProgressHUD.dismiss();
                try {
                    // error "0" means success: the result code is set, the screen finishes and a
                    // toast is shown. Any other value shows the server message and keeps the form
                    // open. An exception here, such as a null error field, is caught and written
                    // to the crash file.
                    if (apiResponse.error.equals("0")) {
                        Intent i = new Intent();
                        setResult(RESULTCODE);
                        finish();
                        displayToast("添加成功");
                    } else {
                        displayToast(apiResponse.message);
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
        // Any failed call closes the dialog and shows the message, leaving the form filled so it
        // can be sent again.
        ProgressHUD.dismiss();
        displayToast(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode 1 is handled; any other result leaves the fields unchanged. The address
        // text is Snippet followed directly by Title with no separator, so Snippet "A Road" and
        // Title "No.5" give "A RoadNo.5". The coordinates are stored raw.
        switch (resultCode) {
            case 1:
                Bundle b = data.getExtras();
                mAddress.setText(b.getString("Snippet") + b.getString("Title"));
                lat = b.getDouble("lat");
                lng = b.getDouble("lng");
                break;
            default:
                break;
        }

    }
}
