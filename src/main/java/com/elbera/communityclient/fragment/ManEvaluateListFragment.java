/*
 * Shows a paged list of comments about the staff member in Global.staff_id, filtered by a type
 * given to the constructor. Pull-down reloads page 1 and replaces the adapter's rows, and pull-up
 * advances pageNum and appends the next page. Requests and results share the pageNum field:
 * onSuccesOperation reads it when a response arrives to choose between replacing and appending.
 */
package com.elbera.communityclient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.ManEvaluateAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ManEvaluateListFragment extends BaseFragment {

    PullToRefreshListView listView;
    ImageView mEmptyIv;
    ManEvaluateAdapter adapter;
    private int j;
    /**
     * Page last requested; 1 makes a response replace the list, and any higher value makes it
     * append.
     */
    private int pageNum = 1;
    private List<Data> items = new ArrayList<Data>();
    /**
     * Sent as the "type" value in every request; only the constructor sets it.
     */
    private int type;
    Context context;

    public ManEvaluateListFragment(Context context, int type){
        this.type = type;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_man_evaluate_list, null);
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        mEmptyIv = (ImageView) view.findViewById(R.id.eva_empty);
        adapter = new ManEvaluateAdapter(getActivity());
        // The empty image is shown whenever the adapter has no rows.
        listView.setEmptyView(mEmptyIv);
        listView.setAdapter(adapter);
        // BOTH enables pull-down for reloading and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }


    @Override
    public void initData() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 before the request makes the response replace the list.
                pageNum = 1;
                request("client/weixiu/staffcomment", Global.staff_id, type, pageNum);
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNum is raised before the request, so after pages 1 and 2 have loaded the
                // next pull-up asks for page 3, and its response is appended.
                pageNum++;
                refreshView.setPullLabel("上拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");
                request("client/weixiu/staffcomment", Global.staff_id, type, pageNum);
                // The indicator ends when the empty task finishes, not when the page arrives.
                new FinishRefresh().execute();
            }
        });
        // The first load asks for page 1, and pageNum already starts at 1, so its result replaces
        // the list.
        request("client/weixiu/staffcomment", Global.staff_id, type, 1);
    }

    /**
     * Posts {"staff_id", "type", "page"} as the "data" form field. Every call shows a blocking
     * dialog, which is dismissed when the request succeeds or fails.
     */
    public void request(final String api, String staff_id, int type, int page) {
        ProgressHUD.showLoadingMessage(getContext(), "正在加载", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("staff_id", staff_id);
            obj.put("type", type);
            obj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onSuccesOperation(String api, ApiResponse operatingPageResult) {
        super.onSuccesOperation(api, operatingPageResult);
        switch (api) {
            case "client/weixiu/staffcomment":
                ProgressHUD.dismiss();
                if (operatingPageResult.error.equals("0")) {
                    // items holds only the latest page; the adapter keeps the rows gathered so
                    // far.
                    items = operatingPageResult.data.items;
                    // The choice uses pageNum as it stands when the response arrives.
                    if (pageNum == 1) {
                        adapter.setDatas(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.appendDatas(items);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-"0" error toasts the server message and leaves the list unchanged.
                    Toast.makeText(getActivity(), operatingPageResult.message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Runs an empty background step only so that onPostExecute can call onRefreshComplete on the
     * UI thread.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listView.onRefreshComplete();
        }
    }


    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // The failure path dismisses the loading dialog before showing the tip.
        ProgressHUD.dismiss();
        Utils.tipDialog(getActivity(), "网络异常请检查网网络");
    }
}
