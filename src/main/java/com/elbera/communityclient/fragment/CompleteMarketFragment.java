/*
 * Lists the user's takeaway orders of type 1, with page-by-page loading, pull-to-refresh and a
 * tap-through to MarketOrderDetails. initView registers with EventBus, builds the list with its
 * empty view and marks the fragment prepared. initData sets the click and refresh listeners and
 * calls lazyLoad, which loads page one only when the fragment is visible, prepared and not yet
 * loaded. Every request posts to client/member/order/items with from "waimai", and
 * onSuccesOperation uses the shared pageNum to replace or append rows. Only the lazy first load
 * shows the loading dialog.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.CustomerBaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.MarketOrderDetails;
import com.elbera.communityclient.adapter.MarketOderAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经完成的外卖订单
 */
public class CompleteMarketFragment extends CustomerBaseFragment {
    PullToRefreshListView listview;
    private MarketOderAdapter adapter;
    /**
     * Holds the last page of orders received. Each successful response reassigns it before it
     * reaches the adapter.
     */
    private List<Data> datas = new ArrayList<>();
    //页数
    int pageNum = 1;
    //初始化标识,进行懒加载
    private boolean isPrepared = false;
    //是否以及加载过了
    private boolean mHasLoadedOnce = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, null);
        initView(view);
        onCrash();
        return view;
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {
        //绑定EventBus
        if (!EventBus.getDefault().isRegistered(CompleteMarketFragment.this)) {
            // The isRegistered check lets initView run again for a rebuilt view without
            // registering twice. onDestroy removes the registration.
            EventBus.getDefault().register(CompleteMarketFragment.this);
        }
        //实例化控件
        listview = (PullToRefreshListView) view.findViewById(R.id.list_view);
        //设置listview空布局的显示
        ImageView emptyView = (ImageView) view.findViewById(R.id.iv_empty);
        // The empty image shows whenever the adapter has no rows, e.g. before the first response
        // or when page one comes back empty.
        listview.setEmptyView(emptyView);
        //绑定适配器
        adapter = new MarketOderAdapter(getContext());
        // isPrepared is set right after this, so lazyLoad only sends requests once the adapter
        // exists for the response to fill.
        listview.setAdapter(adapter);
        //设置标识,进行懒加载
        isPrepared = true;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        //listview条目点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows count in position, so they are subtracted to get the adapter index,
                // e.g. position 1 with one header gives index 0.
                Data data = adapter.getDatas().get(position - listview.getRefreshableView().getHeaderViewsCount());
                Intent intent = new Intent(getContext(), MarketOrderDetails.class);
                intent.putExtra("order_id", data.order_id);
                // The tapped order's jifen value is stored in the shared Global.jifen field before
                // the detail screen starts.
                Global.jifen = data.jifen;
                startActivity(intent);
            }
        });
        //设置下拉上拉刷新监听
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the current date and time, abbreviated, as the indicator's "last updated"
                // label. pageNum then goes back to 1, so the response replaces the rows.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //下拉刷新的话,页数为第一页
                pageNum = 1;
                //下拉刷新
                request("client/member/order/items", "waimai", "1", pageNum + "", false);
                //关闭刷新
                new FinishRefresh().execute();
            }

            // The page is incremented before the request, so the request asks for the next page
            // and the success handler appends, e.g. with page 2 shown, the next pull-up asks for
            // page 3.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //页数自增
                pageNum++;
                //加载更多
                request("client/member/order/items", "waimai", "1", pageNum + "", false);
                //关闭加载更多
                new FinishRefresh().execute();
            }
        });
        //开启懒加载
        lazyLoad();
    }


    /**
     * 接收eventbus消息
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        // Either message reloads page one without the loading dialog, replacing the current rows.
        if (msg.equals("refresh") || msg.equals("market_detail_order_refresh")) {
            pageNum = 1;
            request("client/member/order/items", "waimai", "1", pageNum + "", false);
        }
    }

    /**
     * 网络请求数据
     */
    public void request(String url, String from, String type,
                        String page, boolean isFirst) {
        //创建请求对象
        RequestParams params = new RequestParams(this);
        //创建Json对象
        JSONObject object = new JSONObject();
        // Builds JSON such as {"from":"waimai","type":"1","page":"3"}, which is sent as the single
        // form field data. The catch only logs, and the request is still sent.
        try {
            object.put("from", from);
            object.put("type", type);
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //字符串化Json对象
        String data = object.toString();
        //添加数据
        params.addFormDataPart("data", data);
        //判断是否为第一次加载
        if (isFirst) {
            //弹出提示框
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        }
        //发送请求
        HttpUtil.post(url, params, this);
    }

    /**
     * mHasLoadedOnce becomes true only after a successful response, so if the first load fails,
     * the next call with the fragment visible tries again.
     */
    @Override
    protected void lazyLoad() {
        //如果为真,并且没有加载过数据,并且已经完成控件初始化,那么就进行网络请求
        if (isVisible && !mHasLoadedOnce && isPrepared) {
            request("client/member/order/items", "waimai", "1", pageNum + "", true);
        }


    }

    /**
     * Runs an empty background step, then closes the pull indicator on the main thread, regardless
     * of when the network response arrives.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listview.onRefreshComplete();
        }
    }

    /**
     * 成功回调(公共)
     *
     * @param url         地址
     * @param apiResponse
     */
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // The switch matches the request path, so responses for other paths are handled only by
        // the super call.
        switch (url) {
            case "client/member/order/items":
                //隐藏弹出框
                ProgressHUD.dismiss();
                try {
                    // Any error value other than "0" shows the server message and leaves the rows,
                    // pageNum and the loaded flag as they were. A null field throws into the catch
                    // below.
                    if (apiResponse.error.equals("0")) {
                        //得到数据
                        datas = apiResponse.data.items;
                        //如果第一页的话,设置适配器的数据
                        if (pageNum == 1) {
                            adapter.setDatas(datas);
                            //刷新适配器
                            adapter.notifyDataSetChanged();
                        } else {
                            //如果不是第一页,增加数据
                            adapter.appendDatas(datas);
                            //刷新适配器
                            adapter.notifyDataSetChanged();
                        }
                        //赋值加载过数据了
                        mHasLoadedOnce = true;
                    } else {
                        //弹出提示框
                        Utils.tipDialog(getActivity(), apiResponse.message);
                    }
                } catch (Exception e) {
                    // Any exception while reading the response shows a generic toast and saves the
                    // exception to the crash file.
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    /**
     * 失败回调(公共)
     *
     * @param url  地址
     * @param msg  错误信息
     * @param code 错误码
     */
    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        //销毁弹出框
        ProgressHUD.dismiss();
        // Only codes 1003, 1001 and 1004 get a dialog. For any other code the loading dialog just
        // closes.
        if (code == 1003) {
            //弹出提示框
            Utils.tipDialog(getActivity(), "网络可能异常,请检查网络");
        } else if (code == 1001 || code == 1004) {
            //弹出提示框
            Utils.tipDialog(getActivity(), "服务器繁忙");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in initView, so no events reach the destroyed fragment.
        EventBus.getDefault().unregister(CompleteMarketFragment.this);
    }
}
