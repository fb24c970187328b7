/*
 * Lets the user pick a city from a fixed list, either by tapping a row or by tapping the
 * located-city line. Both paths go through chooseCity, which sends the city's code to the server
 * and waits for a city id. On an error "0" reply, the id and the chosen name are written to
 * Global, Global.isBack is set and the screen closes. Any other reply or a network failure shows a
 * dialog and leaves Global unchanged.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * 选择城市：列出城市（按拼音排序，附高德城市编码），选中后用 magic/citycode 换成服务器的
 * city_id，经 Global.city_id / Global.cityName 返回，Global.isBack 通知上一页在 onResume 中读取。
 */
public class CityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Parallel to CITY_CODES: index i in both arrays is the same city, so both must keep the same
     * length and order. List positions equal array indexes.
     */
    private static final String[] CITY_NAMES = {"北京", "成都", "重庆", "长沙", "大连", "福州", "广州", "贵阳",
            "杭州", "合肥", "哈尔滨", "济南", "昆明", "兰州", "南昌", "南京", "南宁", "青岛", "上海", "深圳",
            "沈阳", "石家庄", "苏州", "天津", "太原", "武汉", "西安", "厦门", "郑州"};
    private static final String[] CITY_CODES = {"010", "028", "023", "0731", "0411", "0591", "020", "0851",
            "0571", "0551", "0451", "0531", "0871", "0931", "0791", "025", "0771", "0532", "021", "0755",
            "024", "0311", "0512", "022", "0351", "027", "029", "0592", "0371"};

    private TextView mLocationTv;
    /**
     * Name of the city whose request is pending; it is copied to Global.cityName only after the
     * server accepts the code.
     */
    private String chooseName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mLocationTv = (TextView) findViewById(R.id.city_location_tv);
        ListView listView = (ListView) findViewById(R.id.city_lv);
        mTitleName.setText("选择城市");
        mTitleBack.setOnClickListener(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, CITY_NAMES));
        listView.setOnItemClickListener(this);
        // 定位得到的城市编码在列表中时，显示为当前定位城市
        int index = indexOfCode(Global.city_code);
        if (index >= 0) {
            mLocationTv.setText("当前定位城市：" + CITY_NAMES[index]);
            // The index is stored as the tag so onClick can pass it straight to chooseCity.
            mLocationTv.setTag(index);
            mLocationTv.setOnClickListener(this);
        } else {
            mLocationTv.setText("当前定位城市：未知");
        }
    }

    /**
     * Linear search that returns the first index whose code equals the argument, or -1.
     */
    private int indexOfCode(String code) {
        for (int i = 0; i < CITY_CODES.length; i++) {
            if (CITY_CODES[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.city_location_tv:
                // The tag is always set when this listener is set, so the cast has a value.
                chooseCity((Integer) v.getTag());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The plain ListView has no header rows, so position is the array index.
        chooseCity(position);
    }

    private void chooseCity(int index) {
        chooseName = CITY_NAMES[index];
        // The dialog cannot be cancelled, which keeps the user from starting a second request
        // before the reply.
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("code", CITY_CODES[index]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The code goes to the server as a JSON object in the "data" form part.
        params.addFormDataPart("data", object.toString());
        HttpUtil.post("magic/citycode", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "magic/citycode":
                ProgressHUD.dismiss();
                // Only error "0" is success; otherwise the server's message is shown and the
                // screen stays open.
                if (apiResponse.error.equals("0")) {
                    Global.city_id = apiResponse.data.city_id;
                    Global.cityName = chooseName;
                    Global.isBack = true;
                    finish();
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Nothing is written to Global on failure.
        ProgressHUD.dismiss();
        Utils.tipDialog(this, "网络异常请检查网网络");
    }
}
