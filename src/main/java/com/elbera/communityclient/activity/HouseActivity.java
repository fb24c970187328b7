/*
 * Loads household service categories from the server and shows them as a list, each row holding a
 * grid of that category's products. When initData runs, request shows a loading HUD and posts an
 * empty JSON object to "client/house/cate", passing this activity along to HttpUtil. The reply
 * arrives in onSuccesOperation, which switches on the same url string and builds the parallel data
 * the adapter needs: category titles, icons and per-category product maps. onFailureOperation
 * dismisses the HUD and shows a network error dialog.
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

public class HouseActivity extends BaseActivity implements View.OnClickListener{
    ListView mListView;
    HouseListAdapter adapter;
    /**
     * Outer index is the category position and lines up with the group and icon arrays built
     * alongside it; inner lists hold one map per product.
     */
    private ArrayList<ArrayList<HashMap<String, Object>>> mArrayList;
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
		mTitleName.setText("家政");

        mListView= (ListView) findViewById(R.id.list_view);
	}

	@Override
	public void initData() {
        // This url string is also the case label in onSuccesOperation, so both must match exactly
        // or the reply is ignored.
        request("client/house/cate");
        // Static shared value that other code can read; it is set to "HOUSE" on every initData
        // call.
        Global.MODULE_TAG = "HOUSE";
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
    private void request(final String url) {
        // The HUD stays up until ProgressHUD.dismiss runs in either onSuccesOperation or
        // onFailureOperation.
        ProgressHUD.showLoadingMessage(getContext(),
                "正在加载", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        // An empty JSONObject serialises to "{}", so the form field "data" carries no parameters.
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);

    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Only the category url is handled; any other url falls through after the base class
        // handling.
        switch (url) {
        	
            case "client/house/cate":
                ProgressHUD.dismiss();
                try {
                    // An error value of "0" means success; if error is null, equals throws and the
                    // catch below handles it.
                    if (apiResponse.error.equals("0")) {
                        List<Data> items = apiResponse.data.items;
                        // group[i] and icon[i] describe the category whose products end up in
                        // mArrayList at the same index i.
                        String[] group = new String[items.size()];
                        String[] icon = new String[items.size()];
                        // One list of product entries per category, shown as a grid inside each list row
                        mArrayList = new ArrayList<ArrayList<HashMap<String, Object>>>();
                        for (int i = 0; i < items.size(); i++) {
                            group[i] = items.get(i).title;
                            icon[i] = items.get(i).icon;
                            ArrayList<HashMap<String, Object>> arrayListForEveryGridView = new ArrayList<HashMap<String, Object>>();
                            for (int j = 0; j < items.get(i).products.size(); j++) {
                                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                hashMap.put("content", items.get(i).products.get(j).title);
                                hashMap.put("image",items.get(i).products.get(j).icon);
                                hashMap.put("photo",items.get(i).products.get(j).photo);
                                hashMap.put("cate_id",items.get(i).products.get(j).cate_id);
                                hashMap.put("start",items.get(i).products.get(j).start);
                                hashMap.put("info",items.get(i).products.get(j).info);
                                // Joins price and unit into display text, e.g. price 30 and unit
                                // "h" become "30元/h".
                                hashMap.put("price", items.get(i).products.get(j).price + "元/" + items.get(i).products.get(j).unit);
                                arrayListForEveryGridView.add(hashMap);
                            }
                            mArrayList.add(arrayListForEveryGridView);
                        }
                        // A new adapter is built on every successful reply, replacing whatever
                        // list was shown before.
                        adapter = new HouseListAdapter(mArrayList, group, icon, this);
                        adapter.setType(1);
                        mListView.setAdapter(adapter);
                    } else {
                        Utils.tipDialog(this, apiResponse.message);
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
        // The same generic dialog is shown whatever the url, message or code.
        ProgressHUD.dismiss();
        Utils.tipDialog(this, "网络异常请检查网网络");

    }

}
