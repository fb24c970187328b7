/*
 * Shows one listing fetched from the server by the id passed in the launching intent, and lets the
 * user call its phone number, open its location on a map or go to a report screen. initView reads
 * the intent extras and wires the click handlers; initData posts the detail request through
 * RepuestDetail, which shows a loading overlay. The reply arrives in onSuccesOperation or
 * onFailureOperation, and both dismiss that overlay. On success the text views are filled, and the
 * phone number, coordinates and address are kept in fields that the click handlers read later.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerDetailActivity extends BaseActivity implements View.OnClickListener{

    private ImageView  title_back, addr_img, call_phone_img;
    private TextView title_name,server_name,use_count,server_intro,phone_number,title_right_name,addr;
    /**
     * Id of the listing to load, taken from the "bianminid" extra.
     */
    String bianminid;
    /**
     * These are filled only by a successful detail response; until then they are null, and the
     * call and map buttons pass those nulls on.
     */
    String number,lat,lng,shopname,titlename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_detail);
        initView();
        onCrash();
    }
    @Override
    protected void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        addr_img = (ImageView)findViewById(R.id.addr_img);
        call_phone_img = (ImageView)findViewById(R.id.call_phone_img);
        title_name = (TextView) findViewById(R.id.title_name);
        server_name = (TextView) findViewById(R.id.server_name);
        use_count = (TextView) findViewById(R.id.use_count);
        server_intro = (TextView) findViewById(R.id.server_intro);
        phone_number = (TextView) findViewById(R.id.phone_number);
        title_right_name = (TextView) findViewById(R.id.title_right_name);
        // The title bar's right label becomes the report link: it is made visible and given this
        // activity as its click listener.
        title_right_name.setVisibility(View.VISIBLE);
        title_right_name.setText("举报");
        title_right_name.setOnClickListener(this);
        addr = (TextView) findViewById(R.id.addr );
        addr_img.setOnClickListener(this);
        title_back.setOnClickListener(this);
        call_phone_img.setOnClickListener(this);
        // initData sends bianminid, so it relies on initView having run first to read it from the
        // intent.
        bianminid = getIntent().getStringExtra("bianminid");
        titlename = getIntent().getStringExtra("titlename");
        title_name.setText(titlename);
    }

    @Override
    public void initData() {
        RepuestDetail(bianminid);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_name:
                Intent i = new Intent();
                // The report screen is opened with no extras, so it is not told which listing was
                // shown.
                i.setClass(this,ConvenienceReportActivity.class);
                startActivity(i);
                break;
            case R.id.call_phone_img:
                // Asks for confirmation before dialling number, which is the phone from the last
                // successful response.
                Utils.dialPhone( this,"确定要拨打电话么",number);
                break;
            case R.id.addr_img:
                // The coordinates go to the map screen as strings, and the address goes as its
                // title.
                Intent ii = new Intent(this,ShopMapActivity.class);
                ii.putExtra("lat", lat);
                ii.putExtra("lng", lng);
                ii.putExtra("title", shopname);
                startActivity(ii);
        }
    }

    private void RepuestDetail(String bianminId){
        ProgressHUD.showLoadingMessage(this,"正在加载",false);
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            // Precondition: bianminId is a decimal integer string. It is sent as a JSON number, so
            // "42" becomes {"bianmin_id":42}. A null or non-numeric id makes parseInt throw
            // NumberFormatException, not JSONException.
            object.put("bianmin_id",Integer.parseInt(bianminId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        // The whole JSON object is sent as one form field named "data".
        params.addFormDataPart("data",data);
        // Passing this as the callback routes the reply to the two handlers below, where the same
        // path string arrives as url.
        HttpUtil.post("client/xiaoqu/bianmin/detail",params,this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse response) {
        super.onSuccesOperation(url, response);
        // Dismissing before the switch closes the loading overlay whether or not the response
        // reports an error.
        ProgressHUD.dismiss();
        switch (url) {
            case "client/xiaoqu/bianmin/detail":
                // An error value of "0" marks success. Any other value shows the server's message
                // and leaves the fields unchanged.
                if (response.error.equals("0")) {
                    number = response.data.phone;
                    server_name.setText(response.data.title);
                    // For example, views 12 shows "12" followed by the usage suffix.
                    use_count.setText(response.data.views+"次使用");
                    server_intro.setText(response.data.intro);
                    phone_number.setText(number);
                    addr.setText(response.data._addr);
                    // The address also serves as the map screen's title.
                    shopname = response.data._addr;
                    lat = response.data.lat;
                    lng = response.data.lng;
                }else{
                    ToastUtil.show(this, response.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int errorCode) {
        super.onFailureOperation(url, msg, errorCode);
        ProgressHUD.dismiss();
        // Every transport failure shows the same fixed message; msg and errorCode are only handed
        // to the base class.
        ToastUtil.show(this, "哎呀服务器好像出了点问题了。。");
    }
}
