/*
 * Edits or deletes one stored address, which arrives as the serializable "item" extra. initView
 * wires the views and checks the radio button that matches item.type. initData copies the item's
 * fields and id into the form and the request fields, and a map pick replaces the address, house
 * and coordinates. The confirm button posts an update and the title's right icon posts a delete,
 * both keyed by addr_id; either success sets RESULTCODE and finishes, and failures dismiss the
 * dialog and show the message.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAddressActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private ImageView mRight;
    private TextView mTitleName;
    private TextView mMap;
    private EditText mHouse;
    private EditText mUserName;
    private EditText mUseMobile;
    private EditText mAddress;
    private Button mModifyAddressBtn;
    /**
     * Read in onCreate before initView, which needs item.type to preset the radio group.
     */
    private Data item;
    /**
     * The key for both update and delete; it is set only in initData.
     */
    private String addr_id;
    private String contact;
    private String mobile;
    /**
     * Not copied from the item in initData; it is read from the address field when confirm or the
     * map link is clicked.
     */
    private String addr;
    private String house;
    /**
     * Held in the server's coordinates, either parsed from the item's lat/lng strings or converted
     * from a map pick; it stays 0.0 when the item's string is empty.
     */
    private double lat = 0.0;
    private double lng = 0.0;
    private int is_default = 0;
    private RadioButton rbOne;
    private RadioButton rbTwo;
    private RadioButton rbThree;
    private RadioButton rbFour;
    private RadioGroup radioGroup;
    /**
     * Set on both a successful update and a successful delete, with an empty Intent.
     */
    private int RESULTCODE = 131;
    /**
     * The radio preset in initView runs after the listener is attached, so type starts as the
     * stored type.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_address);
        // Must come before initView, which reads item.type.
        item = (Data) getIntent().getSerializableExtra("item");
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("修改地址");
        mRight = (ImageView) findViewById(R.id.title_right_search);
        mRight.setVisibility(View.VISIBLE);
        mRight.setImageResource(R.mipmap.ic_delete);
        mRight.setOnClickListener(this);
        mMap = (TextView) findViewById(R.id.tv_map);
        mMap.setOnClickListener(this);
        mUserName = (EditText) findViewById(R.id.user_address_name);
        mUseMobile = (EditText) findViewById(R.id.user_address_phone);
        mAddress = (EditText) findViewById(R.id.user_address);
        mAddress.setEnabled(false);
        mHouse = (EditText) findViewById(R.id.tv_house);
        mModifyAddressBtn = (Button) findViewById(R.id.modify_address_btn);
        mModifyAddressBtn.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.rg_address);
        rbOne = (RadioButton) findViewById(R.id.rb_one);
        rbTwo = (RadioButton) findViewById(R.id.rb_two);
        rbThree = (RadioButton) findViewById(R.id.rb_three);
        rbFour = (RadioButton) findViewById(R.id.rb_four);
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
        // item.type is compared as a string; a value outside "1" to "4" checks no button and
        // leaves type at 0.
        if (item.type.equals("1")) {
            rbOne.setChecked(true);
        } else if (item.type.equals("2")) {
            rbTwo.setChecked(true);
        } else if (item.type.equals("3")) {
            rbThree.setChecked(true);
        } else if (item.type.equals("4")) {
            rbFour.setChecked(true);
        }
    }

    @Override
    public void initData() {
        if (item != null) {
            mUserName.setText(item.contact);
            mUseMobile.setText(item.mobile);
            mAddress.setText(item.addr);
            mHouse.setText(item.house);
            // Empty strings are skipped because Double.parseDouble would throw
            // NumberFormatException on them.
            if (!Utils.isEmpty(item.lat)) {
                lat = Double.parseDouble(item.lat);
            }
            if (!Utils.isEmpty(item.lng)) {
                lng = Double.parseDouble(item.lng);
            }
            addr_id = item.addr_id;
            contact = item.contact;
            mobile = item.mobile;
            house = item.house;
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_map:
                addr = mAddress.getText().toString().trim();
                i.setClass(this, AddressMapActivity.class);
                i.putExtra("result", addr);
                i.putExtra("table", "123456");
                i.putExtra("type", "mod");
                // Request code 0; onActivityResult switches only on the result code.
                startActivityForResult(i, 0);
                break;
            case R.id.modify_address_btn:
                // Unlike the add screen there is no validation here: whatever the fields hold,
                // empty text included, is sent.
                contact = mUserName.getText().toString().trim();
                mobile = mUseMobile.getText().toString().trim();
                addr = mAddress.getText().toString().trim();
                house = mHouse.getText().toString().trim();
                request("client/member/addr/update", true);
                break;
            case R.id.title_right_search:
                // Posts immediately on tap, with no confirmation step, sending only addr_id.
                deleteAddress("client/member/addr/delete", true);
                break;

        }
    }

    private void request(String url, boolean isFirst) {
        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, "请稍后...", false);
        }
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // A null field, such as addr_id when initData has not run, is left out of the JSON,
            // because put with a null value removes the key.
            obj.put("addr_id", addr_id);
            obj.put("contact", contact);
            obj.put("mobile", mobile);
            obj.put("addr", addr);
            obj.put("house", house);
            obj.put("is_default", is_default);
            // lat and lng are already in the server's coordinates (a picked point is converted
            // when it comes back from the map).
            obj.put("lat", lat);
            obj.put("lng", lng);
            obj.put("type", type);
            // Logs the type being sent at error level.
            Log.e("selectXXXXXXre", type + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    /**
     * Same dialog and "data" form-part shape as request, but the JSON carries only addr_id.
     */
    private void deleteAddress(String url, boolean isFirst) {
        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, "请稍后...", false);
        }
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("addr_id", addr_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Update and delete replies are handled the same way apart from the toast text; the dialog
        // closes before the check.
        switch (url) {
            case "client/member/addr/update":
                ProgressHUD.dismiss();
                try {
                    // error "0" takes the success path; any other value shows the server message
                    // and keeps the screen open.
                    if (apiResponse.error.equals("0")) {
                        Intent i = new Intent();
                        setResult(RESULTCODE, i);
                        finish();
                        displayToast("修改成功");

                    } else {
                        displayToast(apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/addr/delete":
                ProgressHUD.dismiss();
                try {
                    // Same check as for update: a successful delete also returns RESULTCODE to the
                    // caller and finishes.
                    if (apiResponse.error.equals("0")) {
                        Intent i = new Intent();
                        setResult(RESULTCODE, i);
                        finish();
                        displayToast("删除成功");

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
        // A failure of either call only closes the dialog and shows the message.
        ProgressHUD.dismiss();
        displayToast(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unlike the add screen, Snippet fills the address field and Title overwrites the house
        // field, so a pick replaces any house detail already typed.
        switch (resultCode) {
            case 1:
                Bundle b = data.getExtras();
                mAddress.setText(b.getString("Snippet"));
                mHouse.setText(b.getString("Title"));
                // Same coordinate conversion as on the add screen.
                lat = Utils.google_bd_encrypt(b.getDouble("lat"), b.getDouble("lng")).latitude;
                lng = Utils.google_bd_encrypt(b.getDouble("lat"), b.getDouble("lng")).longitude;
                break;
            default:
                break;
        }
    }
}
