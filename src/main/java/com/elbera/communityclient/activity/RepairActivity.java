/*
 * Shows repair categories. On load it posts an empty JSON body to the category endpoint; when the
 * reply succeeds, it turns each category into a title, an icon and a list of product maps, which
 * HouseListAdapter renders in one ListView. The loading HUD opened by request is closed by
 * whichever callback runs. Network failures and non-zero error codes are shown in a dialog rather
 * than a toast.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.HouseListAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 维修
 *
 */
public class RepairActivity extends BaseActivity implements View.OnClickListener {

    ListView mListView;
    /**
     * Holds one inner list per category, in the same order as the group and icon arrays built
     * alongside it, so index i of all three describes the same category.
     */
    private ArrayList<ArrayList<HashMap<String, Object>>> mArrayList;
    HouseListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {

        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("维修");

        mListView = (ListView) findViewById(R.id.list_view);
    }

    @Override
    public void initData() {

        // The url string must match the case label in onSuccesOperation, which dispatches on it.
        request("client/weixiu/cate");

        // Static shared value, written again on every data load of this screen.
        Global.MODULE_TAG = "REPAIR";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void request(String url) {

        // Always sends an empty JSON object as the data part. The loading message stays up until
        // the success or failure path dismisses it.
        ProgressHUD.showLoadingMessage(getContext(), "正在加载", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);

        switch (url) {
            case "client/weixiu/cate":

                ProgressHUD.dismiss();

                try {
                    if (apiResponse.error.equals("0")) {

                        // items.size() sets the length of both arrays; an empty list gives zero
                        // groups and an adapter with nothing to show.
                        List<Data> items = apiResponse.data.items;
                        String[] group = new String[items.size()];
                        String[] icon = new String[items.size()];
                        mArrayList = new ArrayList<ArrayList<HashMap<String, Object>>>();

                        for (int i = 0; i < items.size(); i++) {

                            group[i] = items.get(i).title;
                            icon[i] = items.get(i).icon;

                            ArrayList<HashMap<String, Object>> arrayListForEveryGridView = new ArrayList<HashMap<String, Object>>();
                            // Each product becomes a map keyed by the names the adapter reads,
                            // kept in the order the server sent them.
                            for (int j = 0; j < items.get(i).products.size(); j++) {
                                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                hashMap.put("content", items.get(i).products.get(j).title);
                                hashMap.put("image", items.get(i).products.get(j).icon);
                                hashMap.put("photo", items.get(i).products.get(j).photo);
                                hashMap.put("cate_id", items.get(i).products.get(j).cate_id);
                                hashMap.put("start", items.get(i).products.get(j).start);
                                hashMap.put("info", items.get(i).products.get(j).info);
                                // Price and unit are joined into one display string; for example,
                                // price 50 and unit "次" give "50元/次".
                                hashMap.put("price", items.get(i).products.get(j).price + "元/" + items.get(i).products.get(j).unit);
                                arrayListForEveryGridView.add(hashMap);
                            }

                            mArrayList.add(arrayListForEveryGridView);
                        }

                        // A new adapter is built on every successful reply instead of updating the
                        // old one; setType(2) is used as it stands.
                        adapter = new HouseListAdapter(mArrayList, group, icon, this);
                        adapter.setType(2);
                        mListView.setAdapter(adapter);

                    } else {
                        // A non-zero error shows the server message in a dialog and leaves any
                        // earlier list in place.
                        Utils.tipDialog(this, apiResponse.message);
                        return;
                    }

                } catch (Exception e) {
                    // Any exception from a missing field in the reply lands here and produces a
                    // toast plus a crash record; the HUD was already dismissed above.
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Every failure shows the same network message, and the loading message shown by request
        // is dismissed here.
        ProgressHUD.dismiss();
        // Shows the same network dialog whatever url or code failed.
        Utils.tipDialog(this, "网络异常请检查网网络");
    }
}
