/*
 * Searches shop items by keyword and offers a saved search history and a grid of hot keywords.
 * initView binds the views, posts for the hot keywords and sets up the listeners. Every non-empty
 * text change, hot-keyword tap, history tap and Enter press leads to initRequest. initRequest
 * swaps the history/hot panel (llAll) for the result list and posts the keyword with coordinates
 * from Global.point. onSuccesOperation fills either the result adapter or the hot grid, depending
 * on the api path. History terms are stored through DatabaseUtil and reloaded in onResume and
 * after the field is cleared, and back or toolbar navigation clears the field before it finishes.
 */
package com.elbera.communityclient.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.HotAdapter;
import com.elbera.communityclient.adapter.SearchHistoryAdapter;
import com.elbera.communityclient.adapter.ShopItemAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.sortlistview.ClearEditText;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.DatabaseUtil;
import com.elbera.communityclient.utils.DividerDecoration;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsActivity extends BaseActivity {
    private Toolbar toolbar;
    private ClearEditText etContent;
    private RecyclerView searchResultListView,searchHistoryListView;
    private ShopItemAdapter searchResultAdapter;
    private SearchHistoryAdapter searchHistoryAdapter;
    private GridView gvHot;
    /**
     * Hot keywords from the server. This stays null until that response arrives, and grid taps
     * read it by position.
     */
    private String[] hotwaimai;
    private HotAdapter hotAdapter;
    private LinearLayoutManager searchResultManager,searchHistoryManager;
    /**
     * Last search results, null until the first successful items response.
     */
    private List<Data> items;
    private ImageView ivSearch;
    private LinearLayout llAll;
    /**
     * Latest text after each edit. The clear listener saves this value to history, so a typed
     * query is recorded when the user wipes it.
     */
    private String afterText;
    /**
     * Must stay in the same order as the history adapter's rows, because history taps read this
     * list by position.
     */
    private List<String> searchHistoryData = new ArrayList<>();
    private TextView tvDelete;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods);
        initView();
    }

    @Override
    protected void initView() {
        llAll = (LinearLayout) findViewById(R.id.ll_all);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        etContent = (ClearEditText) findViewById(R.id.et_content);
        gvHot = (GridView) findViewById(R.id.gv_hot);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        searchHistoryListView = (RecyclerView) findViewById(R.id.rv_history);
        searchResultListView = (RecyclerView) findViewById(R.id.search_list_view);
        // Hot keywords are requested once for each initView call, with no parameters.
        requstHot("client/v2/waimai/shop/hotwaimai");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("onFocusChange", "hasFocus: " + hasFocus);
            }
        });
        etContent.setClearListener(new ClearEditText.OnClearListener() {
            @Override
            public void onClear() {
                // An empty or null afterText is not saved, so clearing a field that is already
                // empty adds nothing.
                if(!TextUtils.isEmpty(afterText)){
                    DatabaseUtil.insert(afterText);
                }
                // keep the list used for history clicks in sync with what the adapter shows
                searchHistoryData = DatabaseUtil.search();
                // With no stored history, the delete button is hidden; the adapter is updated only
                // when rows exist.
                if(searchHistoryData.size()>0){
                    searchHistoryAdapter.setData(searchHistoryData);
                    tvDelete.setVisibility(View.VISIBLE);

                }else{
                    tvDelete.setVisibility(View.GONE);
                }
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("onFocusChange", "beforeTextChanged-----: " +s);
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                Log.e("onFocusChange", "onTextChanged-----: " +text);
                // Emptying the text returns to the history/hot panel. Any other change, including
                // each typed character, starts a new search, so typing "tea" posts three requests:
                // for "t", "te" and "tea".
                if (text.toString().isEmpty()){
                    ivSearch.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.GONE);
                    llAll.setVisibility(View.VISIBLE);
                }else{
                    ivSearch.setVisibility(View.GONE);
                    initRequest(text.toString());
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                afterText = s.toString();
                Log.e("onFocusChange", "afterTextChanged-----: " + afterText);
            }
        });

        // One divider instance is shared by both RecyclerViews.
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.dp_1)
                .setColorResource(R.color.list_item)
                .build();
        hotAdapter = new HotAdapter(this);
        gvHot.setAdapter(hotAdapter);
        gvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftKeyboard(SearchGoodsActivity.this);
                // The tapped keyword is saved to history first. setText then triggers
                // onTextChanged, which starts a request for the same text before the explicit
                // initRequest below runs.
                String strHot = hotwaimai[position];
                DatabaseUtil.insert(strHot);
                etContent.setText(strHot);
                // Puts the cursor after the inserted word.
                etContent.setSelection(strHot.length());
                initRequest(strHot);
            }
        });


        searchResultManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        searchResultAdapter = new ShopItemAdapter(this);
        searchResultListView.setAdapter(searchResultAdapter);
        searchResultListView.setLayoutManager(searchResultManager);
        searchResultListView.addItemDecoration(divider);
        searchResultAdapter.setOnClickListener(new ShopItemAdapter.OnClickListener() {
            @Override
            public void onClick(View view, int position) {
                hideSoftKeyboard(SearchGoodsActivity.this);
                // Tapping a result only hides the keyboard and saves the trimmed query to history;
                // nothing else happens here.
                DatabaseUtil.insert(etContent.getText().toString().trim());
            }
        });
        searchHistoryManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        searchHistoryAdapter = new SearchHistoryAdapter(this);
        searchHistoryListView.setLayoutManager(searchHistoryManager);
        searchHistoryListView.setAdapter(searchHistoryAdapter);
        searchHistoryListView.addItemDecoration(divider);
        searchHistoryAdapter.setOnClickListener(new SearchHistoryAdapter.OnClickListener() {
            @Override
            public void onClick(View view, int position) {
                hideSoftKeyboard(SearchGoodsActivity.this);
                // The position indexes searchHistoryData, which onResume and the clear listener
                // reload from DatabaseUtil.
                String strHistory = searchHistoryData.get(position);
                etContent.setText(strHistory);
                etContent.setSelection(strHistory.length());
                initRequest(strHistory);
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(SearchGoodsActivity.this);
                // Deletes the stored history and empties the adapter. tvDelete keeps its current
                // visibility until the next onResume or clear.
                DatabaseUtil.deleteAll();
                searchHistoryAdapter.setData(null);
                Toast.makeText(SearchGoodsActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
            }

        });


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter key-down is consumed whether or not the field has text. An empty field simply
        // leads to no search.
        if(KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN){
            // 处理事件
            String value = etContent.getText().toString();
            if (!Utils.isEmpty(value)){
                ivSearch.setVisibility(View.GONE);
                initRequest(value.toString());
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded on every resume, including the first one after onCreate, so terms
        // saved while searching show up when the screen returns.
        searchHistoryData = DatabaseUtil.search();

        if(searchHistoryData.size()>0){
            searchHistoryAdapter.setData(searchHistoryData);
            tvDelete.setVisibility(View.VISIBLE);

        }else{
            searchHistoryAdapter.setData(searchHistoryData);
            tvDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the result list, hides the history/hot panel and posts the query. Global.point
     * supplies the coordinates, so it must be set before any search runs.
     */
    private void initRequest(String value) {
        searchResultListView.setVisibility(View.VISIBLE);
        llAll.setVisibility(View.GONE);
        requestData("client/v2/waimai/shop/items", "" + Global.point.getLatitude(), "" + Global.point.getLongitude(), value.toString());
    }

    private void closeActivity() {
        // Closing works in two steps. A non-empty field is cleared and the hot/history panel shown
        // again, and only a call made with an empty field finishes the activity.
        if (etContent.getText().toString().isEmpty()){
            finish();
        }else{
            etContent.setText("");
            searchResultListView.setVisibility(View.GONE);
            llAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the same one-field JSON form as the shop search, with lat, lng and title as strings,
     * but posts without a progress indicator.
     */
    private void requestData(String api, String lat, String lng, String title) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("lat", lat);
            object.put("lng", lng);
            object.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(api, params, this);
    }
    /**
     * The reply is handled in the hotwaimai case of onSuccesOperation.
     */
    public void requstHot(String api) {
        RequestParams params = new RequestParams(this);
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onSuccesOperation(String api, ApiResponse data) {
        super.onSuccesOperation(api, data);
        switch (api) {
            case "client/v2/waimai/shop/items":

                try {
                    // When error is "0", the results replace the adapter data. An empty list still
                    // replaces it, and also shows a toast and hides the keyboard.
                    if (data.error.equals("0")) {
                        items = data.data.items;
                        if (items.size() < 1) {
                            Toast.makeText(getContext(), "没有搜到对应的店铺", Toast.LENGTH_SHORT).show();
                            hideSoftKeyboard(this);
                        }
                        searchResultAdapter.setData(items);
                        searchResultAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), data.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    searchResultListView.setVisibility(View.GONE);
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/v2/waimai/shop/hotwaimai":

                try {
                    if (data.error.equals("0")) {
                        hotwaimai = data.data.hotwaimai;
                        // A null or empty keyword array leaves the grid unchanged.
                        if (hotwaimai != null && hotwaimai.length>0){
                            hotAdapter.setData(hotwaimai);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }
    /**
     * Does nothing when no view has focus, since then there is no window token to pass.
     */
    public static void hideSoftKeyboard(Activity activity) {// 隐藏键盘
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
