/*
 * Form screen that submits a new community, with a name, contact person and mobile, to
 * client/xiaoqu/apply. Global.isResume serves as the "city chosen" flag. initView clears it, and
 * onResume sets it after CityActivity returns with Global.isBack set. The submit button is wired
 * only in initData, which runs through onCrash. A reply with error "0" clears the flag and closes
 * the screen; any other reply shows the server message.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class AddXiaoQuActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titleback;
    private TextView title_shop_name,title_right_name;
    private EditText xiaoqu_name,contactname,contactmobile;
    private RelativeLayout choose_city;
    private TextView city_name;
    String cityid,title,contact,mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruzhu_xiaoqu);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        // Clears a city selection left over from an earlier visit, so the user has to choose a
        // city again.
        Global.isResume=false;
        titleback = (ImageView) findViewById(R.id.title_back);
        title_shop_name= (TextView) findViewById(R.id.title_shop_name);
        title_right_name = (TextView) findViewById(R.id.title_right_name);
        xiaoqu_name= (EditText) findViewById(R.id.xiaoqu_name);
        contactname= (EditText) findViewById(R.id.contactname);
        contactmobile= (EditText) findViewById(R.id.contactmobile);
        choose_city = (RelativeLayout) findViewById(R.id.choose_city);
        city_name= (TextView) findViewById(R.id.city_name);
        title_shop_name.setText("提交小区");
        title_right_name.setText("提交");
        title_right_name.setVisibility(View.VISIBLE);
        titleback.setOnClickListener(this);
        choose_city.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Submitting only works once onCrash has run this method.
        title_right_name.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_name:
                // Checks run in a fixed order: city, community name, contact name, then mobile,
                // and the first empty one shows its toast. Only exact "" is rejected, so a field
                // holding only spaces passes.
                if (Global.isResume){
                    cityid= Global.city_id;
                    if (!xiaoqu_name.getText().toString().equals("")) {
                        title=xiaoqu_name.getText().toString();
                        if (!contactname.getText().toString().equals("")) {
                            contact = contactname.getText().toString();
                            if (!contactmobile.getText().toString().equals("")) {
                                mobile = contactmobile.getText().toString();
                                RequestRuzhuXiaoqu(cityid, title, contact, mobile);
                            } else {
                                Toast.makeText(AddXiaoQuActivity.this, "请输入联系人手机号", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AddXiaoQuActivity.this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddXiaoQuActivity.this, "请输入小区名", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(AddXiaoQuActivity.this, "请选择城市", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.choose_city:
                Intent i = new Intent();
                // On return, onResume reads Global.isBack and Global.cityName; Global.city_id is
                // read when the form is submitted.
                i.setClass(getApplicationContext(), CityActivity.class);
                startActivity(i);
                break;

            default:
                break;
        }
    }

    private void RequestRuzhuXiaoqu(String cityid, String title, String contact,String mobile) {
        // The HUD cannot be cancelled. onSuccesOperation or onFailureOperation dismisses it.
        ProgressHUD.showLoadingMessage(this, "正在提交信息 请稍候", false);
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();
        try {
            // cityid must be a numeric string; for example "12" is sent as the number 12.
            json.put("city_id", Integer.parseInt(cityid));
            json.put("title", title);
            json.put("contact", contact);
            json.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = json.toString();
        // Everything goes in one form field named "data" as a JSON string, such as
        // {"city_id":12,"title":"...","contact":"...","mobile":"..."}.
        params.addFormDataPart("data", data);
        HttpUtil.post("client/xiaoqu/apply", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/xiaoqu/apply":
                try {
                    // Error "0" means accepted. Clearing isResume means the next form starts
                    // without a city.
                    if (apiResponse.error.equals("0")) {
                        ProgressHUD.dismiss();
                        Global.isResume=false;
                        Toast.makeText(AddXiaoQuActivity.this,"您的信息提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        ProgressHUD.dismiss();
                        Toast.makeText(AddXiaoQuActivity.this, apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as a missing error field, shows
                    // the generic error toast and is saved to the crash log.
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
        // Every failure shows the same fixed message; msg and code are not shown to the user.
        ProgressHUD.dismiss();
        Toast.makeText(AddXiaoQuActivity.this,"哎呀,服务器出了点小问题", Toast.LENGTH_SHORT).show();;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isBack is used once: it is cleared here so that later resumes do not reapply the city or
        // set the flag again.
        if (Global.isBack) {
            Global.isBack=false;
            city_name.setText(Global.cityName);
            Global.isResume=true;
        }
    }
}
