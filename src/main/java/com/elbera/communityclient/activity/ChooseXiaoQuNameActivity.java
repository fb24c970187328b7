/*
 * Lists xiaoqu entries for the city in Global.city_id, filtered by a typed keyword, and stores the
 * tapped entry in Global before closing. Each search goes through RequestXiaoQuName to
 * client/xiaoqu/items behind a loading HUD. onSuccesOperation either fills the list or, when
 * nothing matches, hides it and shows the commit_xiaoqu panel, which leads to AddXiaoQuActivity.
 * The city label opens CityActivity. onResume reloads for the city now in Global, but only when
 * Global.isBack is set. State passes to other screens through Global fields: city_id, cityName,
 * xiaoQuID, xiaoQuName, isBack and isResume.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.ChooseXiaoQuNameAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.sortlistview.ClearEditText;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区名
 *
 */

public class ChooseXiaoQuNameActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView xiaoqu_name_lv;
    private TextView title_right_name;
    private ImageView title_back;
    private ClearEditText mClearEditText;
    private TextView xiaoqu_name_search;
    private Button commit_xiaoqu;
    private RelativeLayout commit_xiaoqu_rl;
    private RelativeLayout search_xiaoqu_rl;

    private ChooseXiaoQuNameAdapter adapter;

    /**
     * Backs the current adapter and is replaced only by a non-empty response, so list positions
     * map straight onto it in onItemClick.
     */
    private List<Data> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_xiaoqu_name);

        initView();
        onCrash();

    }

    String TAG = "ChooseXiaoQuNameActivity";

    @Override
    protected void initView() {
        // Cleared each time the screen is created and set true only by a reload in onResume, so it
        // records whether such a reload happened.
        Global.isResume = false;
        xiaoqu_name_lv = (ListView) findViewById(R.id.xiaoqu_name_lv);
        title_right_name = (TextView) findViewById(R.id.title_right_name);
        title_back = (ImageView) findViewById(R.id.title_back);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        xiaoqu_name_search = (TextView) findViewById(R.id.xiaoqu_name_search);
        commit_xiaoqu = (Button) findViewById(R.id.commit_xiaoqu);
        commit_xiaoqu_rl = (RelativeLayout) findViewById(R.id.commit_xiaoqu_rl);

        title_right_name.setVisibility(View.VISIBLE);
        title_right_name.setText(Global.cityName);
        xiaoqu_name_search.setOnClickListener(this);
        title_right_name.setOnClickListener(this);
        title_back.setOnClickListener(this);
        commit_xiaoqu.setOnClickListener(this);
        xiaoqu_name_lv.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // The first load asks for every entry in the current city with an empty key;
        // Integer.parseInt throws if Global.city_id is null or not numeric.
        RequestXiaoQuName(Integer.parseInt(Global.city_id), "");
        // 输入框内容改变时隐藏列表
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the list, so results for the old keyword stay hidden until the
                // search button is pressed.
                xiaoqu_name_lv.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_name:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CityActivity.class);
                startActivity(intent);
                break;
            case R.id.xiaoqu_name_search:
                // Sends whatever has been typed; an empty field sends the same request as the
                // initial load.
                String key = mClearEditText.getText().toString();
                RequestXiaoQuName(Integer.parseInt(Global.city_id), key);
                break;
            case R.id.commit_xiaoqu:
                Intent intentAdd = new Intent(ChooseXiaoQuNameActivity.this, AddXiaoQuActivity.class);
                startActivity(intentAdd);
                break;
        }
    }


    private void RequestXiaoQuName(int cityid, String key) {
        // The HUD shown here is dismissed in both onSuccesOperation and onFailureOperation, so
        // each request must end in one of those callbacks for it to close.
        ProgressHUD.showLoadingMessage(ChooseXiaoQuNameActivity.this, "正在加载数据，请稍等", false);
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        try {
            obj.put("city_id", cityid);
            obj.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/xiaoqu/items", params, ChooseXiaoQuNameActivity.this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        // Only the client/xiaoqu/items url is handled; a response for any other url only closes
        // the HUD.
        switch (url) {
            case "client/xiaoqu/items":
                try {
                    if (apiResponse.error.equals("0")) {
                        xiaoqu_name_lv.setVisibility(View.VISIBLE);
                        // Example: a search with no matches returns zero items, so the list is
                        // hidden and the commit_xiaoqu panel shows; the previous items list is
                        // kept but is not visible.
                        if (apiResponse.data.items.size() == 0) {
                            xiaoqu_name_lv.setVisibility(View.GONE);
                            commit_xiaoqu_rl.setVisibility(View.VISIBLE);
                        } else {
                            commit_xiaoqu_rl.setVisibility(View.GONE);
                            items = apiResponse.data.items;
                            // A new adapter is built for every non-empty response instead of
                            // updating the old one.
                            adapter = new ChooseXiaoQuNameAdapter(ChooseXiaoQuNameActivity.this, items);
                            xiaoqu_name_lv.setAdapter(adapter);
                        }
                    } else {
                        // A non-zero error code shows the server's message and leaves the list and
                        // its visibility as they were.
                        Toast.makeText(ChooseXiaoQuNameActivity.this, apiResponse.message, Toast.LENGTH_SHORT).show();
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
        ProgressHUD.dismiss();
        ToastUtil.show(ChooseXiaoQuNameActivity.this, "哎呀网络好像出现了点问题");
        Log.e(TAG, "error=" + code);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Global.isBack works as a one-shot flag: clearing it here stops a later resume from
        // reloading again, and the city label and list are then refreshed for the city now in
        // Global.
        if (Global.isBack) {
            Global.isBack = false;
            title_right_name.setText(Global.cityName);
            Global.isResume = true;

            RequestXiaoQuName(Integer.parseInt(Global.city_id), "");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stores the chosen entry's id and title in Global and sets isBack before finishing, which
        // leaves the flag set for whichever screen resumes next.
        Global.xiaoQuID = items.get(position).xiaoqu_id;
        Global.xiaoQuName = items.get(position).title;
        Global.isBack = true;
        finish();
    }
}
