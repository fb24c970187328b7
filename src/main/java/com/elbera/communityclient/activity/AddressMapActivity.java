/*
 * Lets the user pick a place on an AMap map, either from places around the map centre or from a
 * keyword search, and hands it back to the calling screen. Enabling the map's location layer makes
 * the map call activate, which starts a location client. The first good fix in onLocationChanged
 * places a marker, sets point and runs the nearby search; each later camera stop moves point and
 * runs that search again, filling listView1. Typing in search_view runs doSearchQuery2, which
 * fills listView2. Tapping an item in either list returns its coordinates, title and snippet with
 * result code 1 and closes the screen.
 */
package com.elbera.communityclient.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.PointAdapter;
import com.elbera.communityclient.utils.ToastUtil;

import java.util.List;

public class AddressMapActivity extends BaseActivity implements
		AMap.OnCameraChangeListener, AMapLocationListener,
		LocationSource, TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
	private PoiResult poiResult;
	/**
	 * Centre of the nearby search, set by the first location fix and by every camera stop; while
	 * it is null, doSearchQuery sends nothing.
	 */
	private LatLonPoint point;
	private ListView listView1, listView2;
	private AMap aMap;
	private MapView mapView;
	/**
	 * Extras read from the launching intent: result pre-fills the search box, table is passed back
	 * unchanged, and type picks the class named on the result intent.
	 */
	private String result, table, type;
	/**
	 * Only ever set to 0 in this class, so both searches ask for the first page only.
	 */
	private int currentPage = 0;
	private ProgressDialog progDialog = null;
	private UiSettings mUiSettings;
	private LinearLayout maplinear;
	/**
	 * Lists last given to adapter1 and adapter2; item clicks index into them by row position, so
	 * each must stay in step with its adapter.
	 */
	private List<PoiItem> poiItems1, poiItems2;// poi数据
	private ImageView title_back, cancleView;
	public static final int RUN_REQUEST_CODE = 200;
	private PointAdapter adapter1, adapter2;
	private EditText search_view;
	private TextView quxiao;
	private AMapLocationClient mlocationClient;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Kept as fields so each callback can compare a result's query with the newest one and drop
	 * answers to superseded searches.
	 */
	private PoiSearch.Query query1, query2;// Poi查询条件类
	private PoiSearch poiSearch;
	/**
	 * Passed as the category argument of the nearby query and left empty here.
	 */
	private String deepType = "";
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_map);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive the saved state before getMap is used in initView.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		listView1 = (ListView) findViewById(R.id.listView1);
		listView2 = (ListView) findViewById(R.id.listView2);
		adapter1 = new PointAdapter(this);
		listView1.setAdapter(adapter1);
		// adapter2 is not attached here; doSearchQuery2 attaches it when results arrive, and the
		// clear actions detach it by setting the adapter to null.
		adapter2 = new PointAdapter(this);
		title_back = (ImageView) findViewById(R.id.title_back);
		// Key presses the activity does not handle start a local search.
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		initView();
	}

	@Override
	protected void initView() {
		// The map and its settings are fetched only once, so calling initView again reuses the
		// same map.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		intent = getIntent();
		result = intent.getStringExtra("result");
		table = intent.getStringExtra("table");
		type = intent.getStringExtra("type");

		// The location source is set before the layer is enabled, so that enabling it has a client
		// to activate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnCameraChangeListener(this); // 对amap添加移动地图事件监听器
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE); // 设置定位的类型为定位模式
		progDialog = new ProgressDialog(this);
		search_view = (EditText) findViewById(R.id.search_view);
		maplinear = (LinearLayout) findViewById(R.id.maplinear);
		quxiao = (TextView) findViewById(R.id.quxiao);
		cancleView = (ImageView) findViewById(R.id.title_right_cancle);
		cancleView.setOnClickListener(this);
		quxiao.setOnClickListener(this);
		search_view.setOnFocusChangeListener(this);
		search_view.addTextChangedListener(this);

		title_back.setOnClickListener(this);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row position maps straight to poiItems1 because that list is what adapter1 is
				// showing.
				PoiItem item = poiItems1.get(position);
				Intent intent = new Intent();
				// The class set here only labels the result intent; setResult returns it to the
				// caller instead of starting it. For example, type "song" names
				// HelpDeliverActivity.
				if (type.equals("mod")) {
					intent.setClass(AddressMapActivity.this, ModifyActivity.class);
				}
				if (type.equals("add")) {
					intent.setClass(AddressMapActivity.this, ModifyActivity.class);
				} else if (type.equals("mai")) {
					intent.setClass(AddressMapActivity.this, HelpBuyActivity.class);
				} else if (type.equals("song")) {
					intent.setClass(AddressMapActivity.this, HelpDeliverActivity.class);
				} else if (type.equals("line")) {
					intent.setClass(AddressMapActivity.this, QueueActivity.class);
				}

				Bundle bundle = new Bundle();
				bundle.putString("table", table);
				bundle.putDouble("lat", item.getLatLonPoint().getLatitude());
				bundle.putDouble("lng", item.getLatLonPoint().getLongitude());
				bundle.putString("Title", item.getTitle());
				bundle.putString("Snippet", item.getSnippet());
				intent.putExtras(bundle);
				// Callers read result code 1 and the extras table, lat, lng, Title and Snippet.
				setResult(1, intent);
				finish();

			}
		});
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				PoiItem item = poiItems2.get(position);
				Intent intent = new Intent();
				// Unlike the first list, any type other than "mod", "mai" or "pet" falls through
				// to HelpDeliverActivity here.
				if (type.equals("mod")) {
					intent.setClass(AddressMapActivity.this, ModifyActivity.class);
				} else if (type.equals("mai")) {
					intent.setClass(AddressMapActivity.this, HelpBuyActivity.class);
				} else if (type.equals("pet")) {
					intent.setClass(AddressMapActivity.this, LookPetActivity.class);
				} else {
					intent.setClass(AddressMapActivity.this, HelpDeliverActivity.class);
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("table", table);
				bundle.putString("table", table);
				bundle.putDouble("lat", item.getLatLonPoint().getLatitude());
				bundle.putDouble("lng", item.getLatLonPoint().getLongitude());
				bundle.putString("Title", item.getTitle());
				bundle.putString("Snippet", item.getSnippet());
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();

			}
		});
		// A non-empty result is written into the box after the TextWatcher is registered, so it
		// starts a keyword search at once. Requesting focus then hides the map panel through
		// onFocusChange, and the cancel text is hidden again afterwards.
		if (result == null || "".equals(result)) {
			System.out.println(result + "result");
		} else {
			search_view.setText(result);
			search_view.setFocusable(true);
			search_view.setFocusableInTouchMode(true);
			search_view.requestFocus();
			search_view.requestFocusFromTouch();
			quxiao.setVisibility(View.GONE);
			
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus switches to list mode by hiding the map panel. Losing focus restores the map and
		// hides both the cancel text and the clear icon.
		if (hasFocus) {
			maplinear.setVisibility(View.GONE);
			quxiao.setVisibility(View.VISIBLE);
		} else {
			maplinear.setVisibility(View.VISIBLE);
			quxiao.setVisibility(View.GONE);
			cancleView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Emptying the box also fires afterTextChanged, which shows the empty-keyword toast.
		// Dropping focus brings the map back through onFocusChange.
		case R.id.quxiao:
			search_view.setText("");
			quxiao.setVisibility(View.GONE);
			search_view.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				// 隐藏键盘
				imm.hideSoftInputFromWindow(search_view.getWindowToken(),
						0);
			}

			break;
		// Clears the text and detaches adapter2 so the keyword list shows nothing, but keeps focus
		// so the user stays in search mode.
		case R.id.title_right_cancle:
			search_view.setText("");
			cancleView.setVisibility(View.GONE);
			quxiao.setVisibility(View.VISIBLE);
			listView2.setAdapter(null);
			break;

		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit starts a new keyword search. For example, typing "a", "ab", "abc" sends three
		// queries; query2 ends up holding "abc", so late answers for the shorter ones fail the
		// equals check and are dropped. Blank or whitespace-only text shows a prompt instead of
		// searching.
		String newText = s.toString().trim();
		if ("".equals(newText)) {
			ToastUtil.show(this, "请输入搜索关键字");
		} else {
			doSearchQuery2(newText);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Any edit swaps the cancel text for the clear icon.
		quxiao.setVisibility(View.GONE);
		cancleView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// deactivate stops and releases the location client and clears mListener, so no fixes
		// arrive while paused.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// After onPause the client is usually already null, so the guard avoids a second release.
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap() {

		// The marker is placed by screen pixels rather than coordinates. On a 1080×1920 display it
		// sits at (540, 468).
		Marker marker = aMap
				.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory
								.fromResource(R.mipmap.mayposition))
						.draggable(true));

		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		marker.setPositionByPixels(width / 2, (height - 48) / 4);

	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	/**
	 * 移动镜头移动到某位置时添加属性
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Each time the camera comes to rest, its centre becomes the search point, so dragging the
		// map reruns the nearby search there.
		point = new LatLonPoint(cameraPosition.target.latitude,
				cameraPosition.target.longitude);
		doSearchQuery();
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		aMap.setOnMapClickListener(null);// 进行poi搜索时清除掉地图点击事件

		currentPage = 0;
		// No keyword and no city; the area is limited only by the circular bound set below.
		query1 = new PoiSearch.Query("", deepType, "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query1.setPageSize(10);// 设置每页最多返回多少条poiitem
		query1.setPageNum(currentPage);// 设置查询页码

		if (point != null) {
			poiSearch = new PoiSearch(this, query1);
			poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

				@Override
				public void onPoiSearched(PoiResult result, int rCode) {
					if (rCode == 0) {
						if (result != null && result.getQuery() != null) {// 搜索poi的结果
							// query1 is replaced on every call, so only the answer to the most
							// recent nearby search is shown.
							if (result.getQuery().equals(query1)) { // 是否是同一条
								poiResult = result;
								List<PoiItem> pois1 = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
								List<SuggestionCity> suggestionCities = poiResult
										.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

								// Results replace the first list. When only suggested cities come
								// back, the previous list is kept and no message is shown.
								if (pois1 != null && pois1.size() > 0) {
									poiItems1 = pois1;
									adapter1.setItem(poiItems1);
									adapter1.notifyDataSetChanged();
								} else if (suggestionCities != null
										&& suggestionCities.size() > 0) {
								} else {
									ToastUtil.show(AddressMapActivity.this,
											R.string.no_result);
								}
							}
						} else {
							ToastUtil.show(AddressMapActivity.this,
									R.string.no_result);
						}
					} else if (rCode == 27) {
						ToastUtil.show(AddressMapActivity.this,
								R.string.error_network);
					} else if (rCode == 32) {
						ToastUtil.show(AddressMapActivity.this,
								R.string.error_key);
					}
				}

				@Override
				public void onPoiItemSearched(PoiItem poiItem, int rCode) {

				}
			});
			// Limits the search to a 2000-metre circle around point.
			poiSearch.setBound(new PoiSearch.SearchBound(point, 2000, true));// 设置搜索区域为以point为圆心的周边范围
			poiSearch.searchPOIAsyn();// 异步搜索
		}

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are handled only while the map has an active listener, that is between activate
		// and deactivate.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				// Clearing first removes the previous marker, so repeated fixes do not stack
				// markers.
				aMap.clear();
				addMarkersToMap();
				point = new LatLonPoint(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				doSearchQuery();
				// Location is one-shot: after the first good fix the client stops, and later
				// search points come only from camera moves.
				mlocationClient.stopLocation();
				aMap.moveCamera(CameraUpdateFactory.zoomTo(16.0f));

			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}

	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The listener is replaced on every call, but a client is created and started only when
		// none exists.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}

	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Nulling the client makes the next activate build a fresh one.
		mlocationClient = null;
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery2(String keyWord) {

		currentPage = 0;
		query2 = new PoiSearch.Query(keyWord, "", "合肥市");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query2.setPageSize(10);// 设置每页最多返回多少条poiitem
		query2.setPageNum(currentPage);// 设置查询页码

		// A new search object per call; answers are matched against query2 rather than against
		// this object.
		PoiSearch poiSearch2 = new PoiSearch(this, query2);
		poiSearch2.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				if (rCode == 0) {
					if (result != null && result.getQuery() != null) {// 搜索poi的结果
						if (result.getQuery().equals(query2)) { // 是否是同一条
							poiResult = result;
							List<PoiItem> pois2 = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
							List<SuggestionCity> suggestionCities = poiResult
									.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

							if (pois2 != null && pois2.size() > 0) {
								poiItems2 = pois2;
								// The list is made visible and adapter2 reattached because the
								// clear actions detach it.
								listView2.setVisibility(View.VISIBLE);
								listView2.setAdapter(adapter2);
								adapter2.setItem(poiItems2);
								adapter2.notifyDataSetChanged();
							} else if (suggestionCities != null
									&& suggestionCities.size() > 0) {
							} else {
								ToastUtil.show(AddressMapActivity.this,
										R.string.no_result);
							}
						}
					} else {
						ToastUtil.show(AddressMapActivity.this,
								R.string.no_result);
					}
				} else if (rCode == 27) {
					ToastUtil.show(AddressMapActivity.this,
							R.string.error_network);
				} else if (rCode == 32) {
					ToastUtil.show(AddressMapActivity.this, R.string.error_key);
				} else {
					// Unknown codes are appended to the generic error message, so the user sees
					// the raw code.
					ToastUtil.show(AddressMapActivity.this,
							getString(R.string.error_other) + rCode);
				}
			}

			@Override
			public void onPoiItemSearched(PoiItem poiItem, int rCode) {

			}
		});
		poiSearch2.searchPOIAsyn();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isMediaKey = false;
		System.out.println("4--------------------" + event.getKeyCode()
				+ "---------------------" + event.getAction());
		// Back on key-down is consumed. If the search box has focus, it hides the keyboard,
		// empties the box and the list, and drops focus, which restores the map; otherwise it
		// closes the screen. Other keys go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			if (search_view.hasFocus()) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					// 隐藏键盘
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				cancleView.setVisibility(View.GONE);
				search_view.setText("");
				search_view.clearFocus();
				listView2.setAdapter(null);
			} else {
				finish();
			}
			isMediaKey = true;
		} else {
			isMediaKey = super.dispatchKeyEvent(event);
		}
		return isMediaKey;
	}
}
