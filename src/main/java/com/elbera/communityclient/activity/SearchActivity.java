/*
 * Searches for shops near the device. initView binds the back button, search field and result
 * list, then starts a one-shot AMap location request whose callback stores lat and lng. The Enter
 * key and the search button both check the typed text and call requestData. requestData posts lat,
 * lng and title as JSON in one form field and shows a blocking progress HUD. The success handler
 * fills the GroupListAdapter for "client/v2/shop/discover", the failure handler closes the HUD,
 * and onPause stops and destroys the location client.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.GroupListAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener{


	private ImageView mBack;
	private EditText mInputEt;
	private TextView mSearchTv;
	//定位相关 START
	private double lat;
	private double lng;
	private AMapLocationListener mListener;
	public AMapLocationListener mLocationListener;
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * Created in initLocation and set to null by deactivate, which is why deactivate checks it
	 * before stopping.
	 */
	private AMapLocationClient mlocationClient = null;
	//定位相关 End
	private ListView mSearchListView;
	private GroupListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
	}

	@Override
	protected void initView() {
		mBack = (ImageView) findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		mSearchListView = (ListView) findViewById(R.id.search_list_view);
		adapter = new GroupListAdapter(this);
		mSearchListView.setAdapter(adapter);
		// Each row is turned back into a Data item by its position, and that item's shop_id and
		// title go to ShopDetailsActivity as extras.
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Data shop = (Data) adapter.getItem(position);
				Intent intent = new Intent(getContext(), ShopDetailsActivity.class);
				intent.putExtra("shop_id", shop.shop_id);
				intent.putExtra("title", shop.title);
				startActivity(intent);
			}
		});
		mSearchTv = (TextView) findViewById(R.id.tv_search);
		mSearchTv.setOnClickListener(this);
		mInputEt = (EditText) findViewById(R.id.et_search);
		// Location is requested once for each initView call, and the listener fills lat and lng
		// later, when a fix arrives.
		initLocation();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_DOWN of Enter is handled. Returning true consumes it, so the focused
		// view never receives that key press, while the matching key-up still goes to super.
		if(KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN){
			// 处理事件
			String value = mInputEt.getText().toString();
			if (Utils.isEmpty(value)){
				ToastUtil.show(getContext(), "请输入搜索内容");
			}else{
				// The coordinates become strings by concatenation; for example 31.23 becomes
				// "31.23".
				requestData("client/v2/shop/discover", lat + "", lng + "", value);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	/** 初始化定位 */
	private void initLocation() {
		mLocationOption = new AMapLocationClientOption();
		mlocationClient = new AMapLocationClient(this);
		//初始化定位参数
		//设置定位回调监听
		mLocationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					Log.e("lat", amapLocation.getLatitude() + "");
					Log.e("lin", amapLocation.getLongitude() + "");
					Log.e("city", amapLocation.getCity() + "");
					Log.e("Road", amapLocation.getRoad() + "");
					Log.e("District", amapLocation.getDistrict() + "");
					// Error code 0 marks a successful fix. Only then are lat and lng overwritten,
					// so a failed fix keeps the earlier values.
					if (amapLocation.getErrorCode() == 0) {
						//定位成功回调信息，设置相关消息
						amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
						lat = amapLocation.getLatitude();
						lng = amapLocation.getLongitude();

						amapLocation.getAccuracy();//获取精度信息
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = new Date(amapLocation.getTime());
						df.format(date);//定位时间
						amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
						amapLocation.getCountry();//国家信息
						amapLocation.getProvince();//省信息
						amapLocation.getCity();//城市信息
						amapLocation.getDistrict();//城区信息
						amapLocation.getRoad();//街道信息
						amapLocation.getCityCode();//城市编码
						amapLocation.getAdCode();//地区编码


					} else {
						//显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
						Log.e("AmapError","location Error, ErrCode:"
								+ amapLocation.getErrorCode() + ", errInfo:"
								+ amapLocation.getErrorInfo());
					}

				}
			}
		};
		mlocationClient.setLocationListener(mLocationListener);

		//设置为高精度定位模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置是否返回地址信息（默认返回地址信息）
		mLocationOption.setNeedAddress(true);
		//设置是否只定位一次,默认为false
		mLocationOption.setOnceLocation(true);
		//设置是否强制刷新WIFI，默认为强制刷新
		mLocationOption.setWifiActiveScan(true);
		//设置是否允许模拟位置,默认为false，不允许模拟位置
		mLocationOption.setMockEnable(false);
		//给定位客户端对象设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		//启动定位
		mlocationClient.startLocation();
	}

	@Override
	public void onClick(View v) {
		// The search button repeats the Enter-key path, but shows a plain Toast instead of calling
		// ToastUtil.
		switch (v.getId()){
			case R.id.title_back:
				finish();
				break;
			case R.id.tv_search:
				String value = mInputEt.getText().toString();
				if (Utils.isEmpty(value)){
					Toast.makeText(getContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
				}else{
					requestData("client/v2/shop/discover", lat + "", lng + "", value);
				}
				break;
		}
	}


	/**
	 * Holds the last result list. Each successful search replaces it rather than appending to it.
	 */
	List<Data> items = new ArrayList<>();
	public void requestData(String api, String lat, String lng, String title) {
		RequestParams params = new RequestParams(this);
		JSONObject object = new JSONObject();
		// A JSONException is only printed, and any keys put before the failure remain in the
		// object.
		try {
			object.put("lat", lat);
			object.put("lng", lng);
			object.put("title", title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = object.toString();
		// The whole query travels as one form field named "data" holding the JSON text, such as
		// {"lat":"0.0","lng":"0.0","title":"tea"}.
		params.addFormDataPart("data", data);

		// The HUD is shown before posting and dismissed by onSuccesOperation for this api or by
		// onFailureOperation for any api.
		ProgressHUD.showLoadingMessage(this, "请稍等...", false);
		HttpUtil.post(api, params, this);
	}


	@Override
	public void onSuccesOperation(String api, ApiResponse data) {
		super.onSuccesOperation(api, data);
		switch (api) {
			case "client/v2/shop/discover":
				ProgressHUD.dismiss();
				try {
					// An error value of "0" means success. Any other value shows the server
					// message and leaves the list untouched. An empty shop_items list still
					// reaches the adapter, which clears the earlier rows after the toast.
					if (data.error.equals("0")) {
						items = data.data.shop_items;
						if (items.size() < 1)
							Toast.makeText(getContext(), "没有搜到对应的店铺", Toast.LENGTH_SHORT).show();
						adapter.setDatas(items);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getContext(), data.message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
					Utils.saveCrashInfo2File(e);
				}

				break;
		}
	}

	@Override
	public void onFailureOperation(String api, String msg, int errorCode) {
		super.onFailureOperation(api, msg, errorCode);
		ProgressHUD.dismiss();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location stops whenever the screen leaves the foreground, and the client is destroyed,
		// not just paused.
		deactivate();
	}

	/**
	 * 停止定位
	 *
	 */
	public void deactivate() {
		// The client is released first and then set to null, so a second call skips the stop and
		// destroy.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
}
