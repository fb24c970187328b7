/*
 * Lets the user pick the location the home page works from, either by taking one fresh
 * high-accuracy fix or by tapping a saved delivery address in a paged pull-to-refresh list. Both
 * paths end in chooseDone, which records the title and raises Global.isBack before finishing, so
 * the result is passed on only through shared Global state. The address list is fetched only when
 * a login token is stored. pageNum is the shared cursor that requestAddress sends and
 * onSuccesOperation reads to decide between replacing and appending rows. The location client is
 * built on the first tap and released in onDestroy.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.AddressAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择首页的位置：重新定位到当前位置，或选一个收货地址。结果放在 Global.point（百度坐标）和
 * Global.home_titles，Global.isBack 通知首页在 onResume 中按新位置刷新。
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * Paired with result code 131 in onActivityResult: an address edit that returns with it
     * reloads the list from page one.
     */
    private static final int REQUEST_MODIFY_CODE = 130;
    /**
     * Used to open the new-address screen; a result of 141 on this code reloads the list from page
     * one.
     */
    private static final int REQUEST_ADD_CODE = 140;
    private TextView mCurrentTv;
    private PullToRefreshListView mListView;
    private AddressAdapter adapter;
    /**
     * Created lazily by location() on the first tap and reused for retries; it stays null until
     * then, which is why onDestroy checks it.
     */
    private AMapLocationClient mLocationClient;
    /**
     * One-based page cursor: pull-down resets it to 1 and pull-up increments it. onSuccesOperation
     * replaces the rows when it is 1 and appends them otherwise.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        TextView addTv = (TextView) findViewById(R.id.title_right_name);
        mCurrentTv = (TextView) findViewById(R.id.location_current_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.location_lv);
        mTitleName.setText("选择地址");
        addTv.setText("新增地址");
        mTitleBack.setOnClickListener(this);
        addTv.setOnClickListener(this);
        mCurrentTv.setOnClickListener(this);
        // Shows the previously chosen title when there is one, so reopening the page shows the
        // current home location instead of the prompt.
        mCurrentTv.setText(Utils.isEmpty(Global.home_titles) ? "定位到当前位置" : Global.home_titles);
        adapter = new AddressAdapter(this, "location");
        // tag 1：编辑地址页由本页以 startActivityForResult 打开
        adapter.setTag(1);
        mListView.setAdapter(adapter);
        // BOTH turns on pull-down (reload page 1) and pull-up (next page), which initData handles.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initData() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading through parent.getAdapter() rather than adapter keeps the position
                // correct when the list wraps the adapter with header rows. A lat or lng that is
                // not a number makes Double.parseDouble throw NumberFormatException.
                Data item = (Data) parent.getAdapter().getItem(position);
                // 收货地址保存的是百度坐标，与 Global.point 相同
                Global.point = new LatLonPoint(Double.parseDouble(item.lat), Double.parseDouble(item.lng));
                chooseDone(item.addr);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes onSuccesOperation replace the rows instead of appending to
                // them.
                pageNum = 1;
                requestAddress();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request so the reply is appended as the next page; for
                // example, the first pull-up sends page 2 and its items follow the first page.
                pageNum++;
                requestAddress();
            }
        });
        // 收货地址需要登录
        if (!Utils.isEmpty((String) SharedPreferencesUtil.getData(this, "token", ""))) {
            // Without a token the list stays empty, but taking a new location fix still works.
            requestAddress();
        }
    }

    /**
     * Sends {"page":"N"}, with the page as a string, in the "data" form field. The reply reaches
     * onSuccesOperation or onFailureOperation under the same URL, with this activity as the
     * callback.
     */
    private void requestAddress() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", "" + pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.post("client/member/addr", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "client/member/addr":
                // Called before the error code is checked, so the refresh spinner stops for
                // server-reported errors as well as for success.
                mListView.onRefreshComplete();
                if (apiResponse.error.equals("0")) {
                    if (pageNum == 1) {
                        adapter.setDatas(apiResponse.data.items);
                    } else {
                        adapter.appendDatas(apiResponse.data.items);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Network failures end the pull-to-refresh state here as well.
        mListView.onRefreshComplete();
        displayToast(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 编辑（130/131）或新增（140/141）地址后重新加载第一页
        if ((requestCode == REQUEST_MODIFY_CODE && resultCode == 131)
                || (requestCode == REQUEST_ADD_CODE && resultCode == 141)) {
            // Back to page 1 so the reloaded list replaces the old rows and shows the edited or
            // added address.
            pageNum = 1;
            requestAddress();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_name:
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(this, "token", ""))) {
                    Utils.getLogin(this);
                } else {
                    startActivityForResult(new Intent(this, ModifyActivity.class), REQUEST_ADD_CODE);
                }
                break;
            case R.id.location_current_tv:
                // Placeholder until onLocationChanged either replaces it with the retry prompt or
                // closes the page on success.
                mCurrentTv.setText("正在定位...");
                location();
                break;
        }
    }

    // 单次定位
    private void location() {
        // The option asks for high-accuracy mode, address lookup (needed for getAddress below) and
        // one fix per startLocation call; the same client serves every retry.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationClient.setLocationListener(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(true);
            option.setOnceLocation(true);
            mLocationClient.setLocationOption(option);
        }
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return;
        }
        // Error code 0 means success. Any other code keeps the page open with a retry prompt and
        // shows the SDK's error text.
        if (aMapLocation.getErrorCode() == 0) {
            mLocationClient.stopLocation();
            // Global.lat and Global.lng keep the raw SDK coordinates, while point, myLat and myLng
            // take the converted pair.
            Global.lat = aMapLocation.getLatitude();
            Global.lng = aMapLocation.getLongitude();
            // 与首页一致：Global.point 使用转换后的百度坐标
            LatLng point = Utils.google_bd_encrypt(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            Global.point = new LatLonPoint(point.latitude, point.longitude);
            Global.myLat = point.latitude;
            Global.myLng = point.longitude;
            Global.city_code = aMapLocation.getCityCode();
            String address = aMapLocation.getAddress();
            // Falls back to a fixed label when the fix came without an address string.
            chooseDone(Utils.isEmpty(address) ? "当前位置" : address);
        } else {
            mCurrentTv.setText("定位失败，点击重试");
            displayToast(aMapLocation.getErrorInfo());
        }
    }

    /**
     * Shared exit for both paths. The title becomes Global.home_titles, which mCurrentTv shows
     * when this page is opened again, and isBack asks the home page to reload.
     */
    private void chooseDone(String title) {
        Global.home_titles = title;
        Global.isBack = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a client created by a location tap needs releasing.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }
}
