/*
 * Shows one shop's group-buy or cash-voucher deals as a paged pull-to-refresh list and opens
 * GroupDetailsActivity for a tapped deal. onCreate reads the title, shop_id and type extras, and
 * initData installs the adapter and refresh listener and loads page 1. Pull-down and pull-up set
 * pageNum and isRefresh before posting. The goods reply handler reads isRefresh to decide whether
 * to clear items or append to them, then decides from the page size whether pull-up stays on.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.GroupGoodsAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家的团购、现金券列表
 */
public class GroupGoodsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView mBackIv;
    private TextView mTitleTv;
    PullToRefreshListView mListView;

    /**
     * Page requested last; starts at 1, is reset to 1 on pull-down and incremented on pull-up.
     */
    int pageNum = 1;
    /**
     * Read by the reply handler: true clears items before adding the new page, false appends to
     * them.
     */
    boolean isRefresh = true;

    /**
     * All loaded rows across pages; the adapter is given this list, and item taps index into it.
     */
    List<Data> items = new ArrayList<Data>();
    int itemCount;

    GroupGoodsAdapter goodsAdapter;

    String title, shop_id, type;//接收其他界面传递的商家ID和类型（团购或是现金券），得到其他界面返回的查看所有团购的title


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_goods);

        Intent intent = getIntent();
        title = intent.getExtras().getString("title");
        shop_id = intent.getExtras().getString("shop_id");
        type = intent.getExtras().getString("type");

        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mListView = (PullToRefreshListView) findViewById(R.id.group_listview);
        mBackIv.setOnClickListener(this);
    }

    @Override
    public void initData() {

        goodsAdapter = new GroupGoodsAdapter(this);
        mListView.setAdapter(goodsAdapter);
        mListView.setOnItemClickListener(this);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(GroupGoodsActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                // Turns pull-up back on, since a short page may have switched it off.
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                isRefresh = true;
                requestGoods(pageNum);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances the page before the request, so the reply is appended as the next page.
                pageNum++;
                isRefresh = false;
                requestGoods(pageNum);
            }
        });

        if("xianjin".equals(type)){
            mTitleTv.setText(title+"-现金券");
            requestGoods(pageNum);
        }else{
            mTitleTv.setText(title+"-团购");
            requestGoods(pageNum);
        }


    }

    /**
     * Posts shop_id and the page as the JSON "data" field; the parameter shadows the field, so
     * callers pass the page explicitly.
     */
    private void requestGoods(int pageNum) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/tuan/goods", params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Sets the shared Global.isBack flag before finishing, as onBackPressed also does.
                Global.isBack = true;
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Global.isBack = true;
        finish();
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);


        switch (url) {
            case "client/tuan/goods":
                try {
                    if (apiResponse.error.equals("0")) {
                        itemCount = apiResponse.data.items.size();
                        if (isRefresh) {
                            items.clear();
                        }
                        for (int i = 0; i < itemCount; i++) {
                            items.add(apiResponse.data.items.get(i));
                        }
                        // A page whose size differs from Global.PAGESIZE is taken as the last one,
                        // and pull-up is switched off. With a page size of 10, a reply of 7 items
                        // leaves only pull-down, while exactly 10 keeps both.
                        if (itemCount != Global.PAGESIZE) {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        goodsAdapter.setItems(items);
                        goodsAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();

                    } else { //接口返回错误
                        // An error reply keeps the current rows and shows the server message in a
                        // dialog.
                        Utils.tipDialog(this, apiResponse.message);

                    }
                }catch (Exception e){
                    Toast.makeText(this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                // Ends the refresh animation on every path, including an error reply or a caught
                // exception.
                mListView.onRefreshComplete();
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Any failed request shows the network tip and stops the refresh indicator, leaving the
        // loaded rows in place.
        Utils.tipDialog(this, "网络异常请检查网网络");
        mListView.onRefreshComplete();

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, GroupDetailsActivity.class);
        // The list's first row is the pull-to-refresh header, so row 1 is items[0].
        position = position - 1;
        intent.putExtra("tuan_id", items.get(position).tuan_id);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
