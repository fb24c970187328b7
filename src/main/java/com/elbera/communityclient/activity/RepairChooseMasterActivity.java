/*
 * Lets the user pick a worker for a house or repair category. The "from" and "cate_id" extras
 * choose the endpoint and the filter, and the request also carries Global.lat and Global.lng. The
 * reply's items fill a pull-to-refresh list; tapping one writes its details into static Global
 * fields and closes the screen, so the choice travels back through Global rather than a result
 * intent. The system option clears staff_id instead.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.ChooseMasterAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择师傅
 *
 */
public class RepairChooseMasterActivity extends BaseActivity implements View.OnClickListener {


    PullToRefreshListView mListView;
    private ImageView mBackIv;
    private TextView mTitleTv, mSystemTv;
    private ChooseMasterAdapter chooseMasterAdapter;
    /**
     * Exactly "house" picks the house endpoint and title; any other value, including a different
     * letter case, picks the repair endpoint.
     */
    String from;
    String cate_id;
    /**
     * Kept from the last successful reply so item clicks can index into it; assigned only in
     * onSuccesOperation.
     */
    private List<Data> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_choose);

        Intent i = getIntent();
        // getExtras() must return non-null, and "from" must be present, because initData calls
        // equals on it.
        from = i.getExtras().getString("from");
        cate_id = i.getExtras().getString("cate_id");

        initView();
        onCrash();

    }

    @Override
    protected void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.choose_listview);
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        chooseMasterAdapter = new ChooseMasterAdapter(this);
        mListView.setAdapter(chooseMasterAdapter);
        mSystemTv = (TextView) findViewById(R.id.choose_system);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position counts the refreshable list's header views; subtracting them maps a
                // tap to an index in items. For example, with one header, a tap on position 1
                // gives index 0.
                position -= mListView.getRefreshableView().getHeaderViewsCount();
                com.elbera.communityclient.utils.Global.position = position;
                // All five Global fields are written before finish(); these statics are the only
                // way the pick leaves this activity.
                com.elbera.communityclient.utils.Global.isBack = true;
                com.elbera.communityclient.utils.Global.name = items.get(position).name;
                com.elbera.communityclient.utils.Global.mobile = items.get(position).mobile;
                // Stored as a string; the system option writes the empty string here instead.
                com.elbera.communityclient.utils.Global.staff_id = items.get(position).staff_id + "";
                chooseMasterAdapter.notifyDataSetChanged();
                finish();
            }
        });

        mBackIv.setOnClickListener(this);
        mSystemTv.setOnClickListener(this);
    }


    @Override
    public void initData() {

        if (from.equals("house")) {
            mTitleTv.setText("选择阿姨");
            requestMaster("client/house/items");
        } else {
            mTitleTv.setText("选择师傅");
            requestMaster("client/weixiu/items");
        }

    }

    /**
     * Sends lat, lng and cate_id as one JSON string in form part "data". The api string also
     * serves as the case label in onSuccesOperation.
     */
    private void requestMaster(String api) {

        ProgressHUD.showLoadingMessage(this, "正在查找师傅...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("lat", com.elbera.communityclient.utils.Global.lat);
            obj.put("lng", com.elbera.communityclient.utils.Global.lng);
            obj.put("cate_id", cate_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.choose_system:
                // The system option clears staff_id and sets isHongBao, then closes without
                // touching name, mobile or position.
                com.elbera.communityclient.utils.Global.staff_id = "";
                com.elbera.communityclient.utils.Global.isHongBao = true;
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);

        // Both cases do the same work: dismiss the HUD, then either store items and refresh the
        // adapter on error "0", or show the server message in a dialog.
        switch (url) {
        case "client/weixiu/items":
            ProgressHUD.dismiss();
            try {
                if (apiResponse.error.equals("0")) {

                    // items and the adapter's list are replaced together, so click positions index
                    // the same list that is shown.
                    items = apiResponse.data.items;
                    chooseMasterAdapter.setItems(items);
                    chooseMasterAdapter.notifyDataSetChanged();

                } else {

                    Utils.tipDialog(this, apiResponse.message);
                    return;
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                Utils.saveCrashInfo2File(e);
            }
            break;
        case "client/house/items":
            ProgressHUD.dismiss();
            try {
                if (apiResponse.error.equals("0")) {

                    items = apiResponse.data.items;
                    chooseMasterAdapter.setItems(items);
                    chooseMasterAdapter.notifyDataSetChanged();

                } else {

                    Utils.tipDialog(this, apiResponse.message);
                    return;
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
        // Passes the failure to the base class first, then always shows the same network dialog.
        super.onFailureOperation(url, msg, code);
        Utils.tipDialog(this, "网络异常请检查网网络");
    }
}
