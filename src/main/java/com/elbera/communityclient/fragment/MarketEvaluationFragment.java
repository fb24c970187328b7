/*
 * Shows a shop's customer comments with an average score, and loads them page by page. setShop_id
 * must be called before initData, because requestEva posts the stored shop_id and the page number
 * as a JSON string in the form field "data". Each pull-up at the end of the scroll view advances
 * pageNum and clears isRefresh, so the next response is appended to items instead of replacing
 * them. onSuccesOperation recomputes the score, hands the whole list to the adapter, and turns
 * pull-up loading off once a page comes back with a size other than Global.PAGESIZE.
 */
package com.elbera.communityclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.MarketEvaluationAdapter;
import com.elbera.communityclient.model.Comment;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import me.xdj.view.SimpleMultiStateView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情 评价界面
 */
public class MarketEvaluationFragment extends BaseFragment{

    PullToRefreshScrollView scrollView;
    ListViewForScrollView mEvaluationLv;
    RatingBar mServerRb;
    TextView mScoreTv;
    private SimpleMultiStateView multiStateView;
    String shop_id,praise;
    /**
     * pageNum is the last page requested, starting at 1. j holds the item count of the latest
     * response.
     */
    int pageNum=1,j;
    List<Data> items=new ArrayList<>();
    MarketEvaluationAdapter adapter;
    /**
     * Stays true until the first pull-up. While it is true a response replaces the list; after
     * that each response is appended.
     */
    boolean isRefresh=true;
    private float starNUms;

    public MarketEvaluationFragment(){

    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evaluation, null);
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view){
         mServerRb = (RatingBar) view.findViewById(R.id.evaluation_ratingbar_kw);
        mEvaluationLv = (ListViewForScrollView) view.findViewById(R.id.evaluation_lv);
        mScoreTv = (TextView) view.findViewById(R.id.evaluation_score);
        multiStateView = (SimpleMultiStateView) view.findViewById(R.id.multi_state_view);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.evalution_scroll);
        // Keeps the nested list from taking focus inside the scroll view.
        mEvaluationLv.setFocusable(false);
        // Only pulling from the end is enabled, and the pull-down callback below does nothing.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new MarketEvaluationAdapter(getActivity());
        mEvaluationLv.setAdapter(adapter);
    }

    @Override
    public void initData() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The counter is advanced before the request, so the response handler's pageNum==1
                // check only matches the first load.
                pageNum++;
                isRefresh=false;
                requestEva(pageNum);
            }
        });
        requestEva(pageNum);
    }

    private void requestEva(int pageNum) {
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
        HttpUtil.post("client/waimai/comment/items", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url){
            case "client/waimai/comment/items":
                try{
                    if(apiResponse.error.equals("0")) {
                        j=apiResponse.data.items.size();
                        if(isRefresh){
                            items.clear();
                        }
                        Comment comment=apiResponse.data.comment;
                        // count is compared as a string, and a count of "0" skips the division
                        // below.
                        if("0".equals(comment.count)){
                            starNUms=0f;
                        }else{
                            // Average is total score divided by the number of comments, rounded to
                            // one decimal. For example, score "45" and count "10" give 4.5.
                            starNUms=(Float.parseFloat(comment.score)/Float.parseFloat(comment.count));
                            starNUms = Utils.setFloatFormat(starNUms, 1);
                        }
                        mScoreTv.setText(Utils.setFormat("#.#", starNUms + ""));
                        mServerRb.setRating(starNUms);
                        for (int i=0;i<j;i++){
                            items.add(apiResponse.data.items.get(i));
                        }
                        // A page whose size differs from Global.PAGESIZE means there is nothing
                        // more to load, so pulling is disabled. A full page keeps pull-up enabled.
                        if(j!= Global.PAGESIZE){
                            scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }else{
                            scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                        adapter.setDatas(items);
                        adapter.notifyDataSetChanged();
                        scrollView.onRefreshComplete();
                        // The empty state is shown only when the first page itself returned no
                        // comments.
                        if(pageNum==1&&items.size()==0){
                            // empty state
                            multiStateView.setViewState(10003);
                        }
                    }else{
                        scrollView.onRefreshComplete();
                        Utils.tipDialog(getActivity(), apiResponse.message);
                    }

                }catch (Exception e){
                    // Any exception in the block, such as a non-numeric score or count, lands
                    // here. A toast is shown and the exception is written to a crash file.
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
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
        // Stops the pull indicator so the user can pull again, then shows a network-error dialog.
        scrollView.onRefreshComplete();
        Utils.tipDialog(getActivity(), "网络异常请检查网网络");
    }
}
