/*
 * Lets the user apply to join a residential community or edit an existing membership record,
 * chosen by the "type" extra: "1" means a new application, any other value means editing the entry
 * at "position" in the passed "list". The five form fields are checked in a fixed order, and the
 * building and unit numbers get their suffixes. The values then go as one JSON string to a create
 * or edit endpoint. The community is picked in ChooseXiaoQuNameActivity and comes back through
 * shared Global fields, which onResume reads. Replies reach onSuccesOperation, which matches them
 * by URL, closes the progress dialog and finishes the screen on success.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnteringXiaoQuActivity extends BaseActivity implements View.OnClickListener {
    private TextView title_name, title_right_name, text_1, text_2, xiaoqu_name_tv;
    private ImageView title_back, right_iv;
    private EditText building_id, until_id, home_id, contactname, contactmobile;
    private RelativeLayout xiaoqu_name_rl;
    /**
     * Hold the last validated form values; once set, building and unit carry their "栋" and "单元"
     * suffixes.
     */
    private String buildingid, untilid, homeid, contact, mobile, type, xiaoquid;
    String TAG = "EnteringXiaoQuActivity";
    private List<Data> items;
    /**
     * Index into items of the record being edited; it is -1 when the intent has no "position".
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_xiaoqu);
        Intent i = getIntent();
        type = i.getStringExtra("type");
        // Unchecked cast: the extra must be a serializable List of Data, and it is read only in
        // edit mode.
        items = (List<Data>) i.getSerializableExtra("list");
        position = i.getIntExtra("position", -1);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        // Cleared here so that a value left in Global from an earlier visit cannot count as a
        // chosen community; onResume sets it again after a pick.
        Global.isResume = false;
        xiaoqu_name_rl = (RelativeLayout) findViewById(R.id.xiaoqu_name_rl);
        building_id = (EditText) findViewById(R.id.building_id);
        until_id = (EditText) findViewById(R.id.until_id);
        contactname = (EditText) findViewById(R.id.contactname);
        home_id = (EditText) findViewById(R.id.home_id);
        contactmobile = (EditText) findViewById(R.id.contactmobile);

        xiaoqu_name_tv = (TextView) findViewById(R.id.xiaoqu_name_tv);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        title_right_name = (TextView) findViewById(R.id.title_right_name);
        right_iv = (ImageView) findViewById(R.id.right_iv);
        text_1 = (TextView) findViewById(R.id.text_1);
        text_2 = (TextView) findViewById(R.id.text_2);


        title_name.setVisibility(View.VISIBLE);
        title_right_name.setVisibility(View.VISIBLE);

    }

    @Override
    public void initData() {
        // type.equals is called on the extra, so the intent must carry "type". In new mode the
        // community row opens the chooser. In edit mode the row gets no listener, so the community
        // cannot change there, and right_iv is hidden.
        if (type.equals("1")) {
            title_name.setText("申请入驻小区");
            title_right_name.setText("提交");
            title_right_name.setOnClickListener(this);
            xiaoqu_name_rl.setOnClickListener(this);
            title_back.setOnClickListener(this);
            right_iv.setVisibility(View.VISIBLE);
        } else {
            title_name.setText("修改小区");
            title_right_name.setText("保存");
            xiaoqu_name_tv.setText(items.get(position).xiaoqu_title);
            // The record holds "8栋" and "1单元"; the fields take the numbers, as saving adds the words again.
            building_id.setText(items.get(position).house_louhao.replace("栋", ""));
            until_id.setText(items.get(position).house_danyuan.replace("单元", ""));
            home_id.setText(items.get(position).house_huhao);
            contactname.setText(items.get(position).contact);
            contactmobile.setText(items.get(position).mobile);
            title_right_name.setOnClickListener(this);
            title_back.setOnClickListener(this);
            right_iv.setVisibility(View.GONE);
        }

        building_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // count is the number of characters just inserted, so typing shows text_1 and a
                // deletion, where count is 0, hides it.
                if (count > 0) {
                    text_1.setVisibility(View.VISIBLE);
                } else {
                    text_1.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        until_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same rule as the building field, applied to text_2 and the unit field.
                if (count > 0) {
                    text_2.setVisibility(View.VISIBLE);
                } else {
                    text_2.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xiaoqu_name_rl:
                // Started without asking for a result; the pick comes back through Global and is
                // read in onResume.
                Intent i = new Intent(EnteringXiaoQuActivity.this, ChooseXiaoQuNameActivity.class);
                startActivity(i);
                break;
            case R.id.title_right_name:
                // Checks run top to bottom and stop at the first empty field, with a toast naming
                // it. Text is not trimmed, so a single space passes. Example: building "8" and
                // unit "1" are sent as "8栋" and "1单元".
                if (type.equals("1")) {
                    // Only true after onResume has seen a return from the chooser. It is cleared
                    // once the application is stored, so the pick holds after a "missing field"
                    // toast.
                    if (Global.isResume == true) {
                        // Global.xiaoQuID is held as a string and parsed to an int in AddXiaoQu.
                        xiaoquid = Global.xiaoQuID;
                        if (!building_id.getText().toString().equals("")) {
                            buildingid = building_id.getText().toString() + "栋";
                            if (!until_id.getText().toString().equals("")) {
                                untilid = until_id.getText().toString() + "单元";
                                if (!home_id.getText().toString().equals("")) {
                                    homeid = home_id.getText().toString();
                                    if (!contactname.getText().toString().equals("")) {
                                        contact = contactname.getText().toString();
                                        if (!contactmobile.getText().toString().equals("")) {
                                            mobile = contactmobile.getText().toString();
                                            AddXiaoQu(xiaoquid, buildingid, untilid, homeid, contact, mobile);
                                        } else {
                                            ToastUtil.show(EnteringXiaoQuActivity.this, "请输入手机号");
                                        }
                                    } else {
                                        ToastUtil.show(EnteringXiaoQuActivity.this, "请输入联系人姓名");
                                    }
                                } else {
                                    ToastUtil.show(EnteringXiaoQuActivity.this, "请输入户号");
                                }
                            } else {
                                ToastUtil.show(EnteringXiaoQuActivity.this, "请输入单元号");
                            }
                        } else {
                            ToastUtil.show(EnteringXiaoQuActivity.this, "请输入楼栋号");
                        }
                    } else {
                        ToastUtil.show(EnteringXiaoQuActivity.this, "请选择小区");
                    }
                } else {
                    // Edit mode repeats the same checks but needs no community pick, and it sends
                    // the stored record's yezhu_id instead.
                    if (!building_id.getText().toString().equals("")) {
                        buildingid = building_id.getText().toString() + "栋";
                        if (!until_id.getText().toString().equals("")) {
                            untilid = until_id.getText().toString() + "单元";
                            if (!home_id.getText().toString().equals("")) {
                                homeid = home_id.getText().toString();
                                if (!contactname.getText().toString().equals("")) {
                                    contact = contactname.getText().toString();
                                    if (!contactmobile.getText().toString().equals("")) {
                                        mobile = contactmobile.getText().toString();
                                        EditXiaoQu(items.get(position).yezhu_id, buildingid, untilid, homeid, contact, mobile);
                                    } else {
                                        ToastUtil.show(EnteringXiaoQuActivity.this, "请输入手机号");
                                    }
                                } else {
                                    ToastUtil.show(EnteringXiaoQuActivity.this, "请输入联系人姓名");
                                }
                            } else {
                                ToastUtil.show(EnteringXiaoQuActivity.this, "请输入户号");
                            }
                        } else {
                            ToastUtil.show(EnteringXiaoQuActivity.this, "请输入单元号");
                        }
                    } else {
                        ToastUtil.show(EnteringXiaoQuActivity.this, "请输入楼栋号");
                    }
                }
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // isBack is reset at once, so a later resume without a new pick neither copies the name
        // again nor sets isResume again.
        if (Global.isBack) {
            Global.isBack = false;
            xiaoqu_name_tv.setText(Global.xiaoQuName);
            Global.isResume = true;
        }
    }

    private void AddXiaoQu(String xiaoqu_id, String house_louhao, String house_danyuan, String house_huhao, String contact, String mobile) {
        // The loading dialog opened here is dismissed by the reply handlers below.
        ProgressHUD.showLoadingMessage(EnteringXiaoQuActivity.this, "正在提交信息 请稍候", false);
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();
        try {
            // The community id is sent as a JSON number, so it must be a decimal integer string.
            json.put("xiaoqu_id", Integer.parseInt(xiaoqu_id));
            json.put("house_louhao", house_louhao);
            json.put("house_danyuan", house_danyuan);
            json.put("house_huhao", house_huhao);
            json.put("contact", contact);
            json.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All fields travel as one JSON string in the single form part "data".
        String data = json.toString();
        params.addFormDataPart("data", data);
        // The URL string is also the key that onSuccesOperation switches on, so both must stay
        // identical.
        HttpUtil.post("client/xiaoqu/yezhu/create", params, this);
    }

    private void EditXiaoQu(String yezhu_id, String house_louhao, String house_danyuan, String house_huhao, String contact, String mobile) {
        ProgressHUD.showLoadingMessage(EnteringXiaoQuActivity.this, "正在提交信息 请稍候", false);
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();
        try {
            // The edited entry's yezhu_id identifies the record; no community id is sent.
            json.put("yezhu_id", Integer.parseInt(yezhu_id));
            json.put("house_louhao", house_louhao);
            json.put("house_danyuan", house_danyuan);
            json.put("house_huhao", house_huhao);
            json.put("contact", contact);
            json.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = json.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/xiaoqu/yezhu/edit", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Both branches dismiss the dialog first. An error of "0" means success: isResume is
        // cleared and the screen closes. Otherwise the server's message is shown and the form
        // stays filled for another try.
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/xiaoqu/yezhu/create":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Global.isResume = false;
                        Toast.makeText(EnteringXiaoQuActivity.this, "您的信息提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(EnteringXiaoQuActivity.this, apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(EnteringXiaoQuActivity.this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/xiaoqu/yezhu/edit":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Global.isResume = false;
                        Toast.makeText(EnteringXiaoQuActivity.this, "您的信息修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(EnteringXiaoQuActivity.this, apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(EnteringXiaoQuActivity.this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Dismisses the loading dialog for either request and leaves the form filled so the user
        // can submit again; only the status code is logged.
        ProgressHUD.dismiss();
        Toast.makeText(EnteringXiaoQuActivity.this, "哎呀,服务器出了点小问题", Toast.LENGTH_SHORT).show();
        Log.e(TAG, "code=" + code);
    }
}
