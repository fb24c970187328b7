/*
 * Shows a map of service staff near the user for either house services or repairs, chosen by the
 * "type" extra, and lets the user open an order or a nearby-staff list. Once the map is enabled,
 * the location source starts a one-shot fix. Each successful fix or finished camera move sends the
 * visible bounds to a server endpoint. The reply redraws staff markers plus a centre marker whose
 * info window shows the staff count. XIAN and stfaffNum carry the latest centre point and count
 * between the location, camera, request and rendering callbacks.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.MapResponse;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseMapActivity extends BaseActivity implements View.OnClickListener, LocationSource,
        AMapLocationListener, AMap.OnCameraChangeListener, AMap.InfoWindowAdapter {

    private AMap aMap;
    private MapView mapView;
    private UiSettings mUiSettings;
    private ImageView refreshImage;
    private Button button;
    private String cate_id;
    private String type;
    /**
     * Latest centre point, set from a location fix or a finished camera move; addMarkersToMap
     * needs it set first.
     */
    public LatLng XIAN;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Cleared after each camera move.
     */
    boolean isMove;
    /**
     * Number of items in the last successful reply; render reads it to build the info window text.
     */
    private int stfaffNum;
    private String title;
    private String price;
    private String info;
    private String icon;
    private String start;
    private String photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_map);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getExtras() must be non-null, and "type" must be present because later callbacks call
        // type.equals on it.
        type = intent.getExtras().getString("type");
        title = intent.getExtras().getString("title");
        icon = intent.getExtras().getString("icon");
        cate_id = intent.getExtras().getString("cate_id");
        start = intent.getExtras().getString("start");
        info = intent.getExtras().getString("info");
        photo = intent.getExtras().getString("photo");
        price = intent.getExtras().getString("price");
        // Only views are wired here; the map itself is set up in initData.
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(title);
        refreshImage = (ImageView) findViewById(R.id.title_right_search);
        refreshImage.setVisibility(View.VISIBLE);
        refreshImage.setImageResource(R.mipmap.ic_people_list);
        refreshImage.setOnClickListener(this);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The null check makes repeated calls reuse the same map and register the listeners only
        // once.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            setUpMap();
        }
    }

    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        // Enabling the location layer makes the map call activate on this LocationSource, which
        // starts the location client.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.setOnCameraChangeListener(this);
        // Routes info windows to getInfoWindow, so the centre marker can show the staff count.
        aMap.setInfoWindowAdapter(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.button:
                // An empty stored token sends the user to login instead of the order screen.
                if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(this, RepairComfirmOrderActivity.class);
                    intent.putExtra("cate_id", cate_id);
                    // The original type goes on as "from", while "type" is overwritten with "Map"
                    // for the next screen.
                    intent.putExtra("from", type);
                    intent.putExtra("title", title);
                    intent.putExtra("icon", icon);
                    intent.putExtra("start", start);
                    intent.putExtra("info", info);
                    intent.putExtra("photo", photo);
                    intent.putExtra("price", price);
                    intent.putExtra("type", "Map");
                    startActivity(intent);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_search:
                intent.setClass(this, RepairNearActivity.class);
                intent.putExtra("cate_id", cate_id);
                intent.putExtra("title", title);
                intent.putExtra("icon", icon);
                intent.putExtra("from", type);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Releases the location client on every pause; activate builds a new one only when
        // mlocationClient is null.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // deactivate may already have nulled the client, so it is destroyed here only if still
        // present.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * Adds the centre marker and pins it to a screen pixel rather than a map position, so it stays
     * put while the map pans. With a 1080x1920 display it sits at (540, (1920-196)/2) = (540,
     * 862). Showing its info window calls getInfoWindow, which reads stfaffNum. Because every
     * reply clears the map, each reply handler calls this again to restore the marker.
     */
    private void addMarkersToMap() {
        MarkerOptions markerOptions = new MarkerOptions().position(XIAN).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_run_location));
        markerOptions.title("我的位置");
        Marker marker = aMap.addMarker(markerOptions);
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        marker.setPositionByPixels(width / 2, (height - 196) / 2);
        marker.showInfoWindow();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes that arrive after deactivate has nulled mListener are ignored.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                // Must run before the camera move so the blue location dot follows the new fix.
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                Global.lat = aMapLocation.getLatitude();
                Global.lng = aMapLocation.getLongitude();
                XIAN = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The bounds are read right after the zoom, so the request covers the area shown
                // at zoom level 14.
                VisibleRegion vr = aMap.getProjection().getVisibleRegion();
                LatLngBounds latLngBounds = vr.latLngBounds;
                LatLng latLngNE = latLngBounds.northeast;
                LatLng latLngSW = latLngBounds.southwest;
                // Any type other than "house" uses the repair endpoint.
                if (type.equals("house")) {
                    request("client/house/map", latLngSW, latLngNE);
                } else {
                    request("client/weixiu/map", latLngSW, latLngNE);
                }
                addMarkersToMap();
                // Stops after the first good fix; later updates come only from camera moves in
                // onCameraChangeFinish.
                mlocationClient.stopLocation();
            } else {
                // Failed fixes are only logged, so the map stays empty until the user moves the
                // camera.
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // The client is created once per activation; the listener is replaced on every call.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            // Uses the high-accuracy mode.
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The camera target becomes the new shared position and centre point, just as a location
        // fix does.
        Global.lat = cameraPosition.target.latitude;
        Global.lng = cameraPosition.target.longitude;
        XIAN = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
        VisibleRegion vr = aMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = vr.latLngBounds;
        LatLng latLngNE = latLngBounds.northeast;
        LatLng latLngSW = latLngBounds.southwest;
        isMove = false;
        if (type.equals("house")) {
            request("client/house/map", latLngSW, latLngNE);
        } else {
            request("client/weixiu/map", latLngSW, latLngNE);
        }
    }

    /**
     * Sends the south-west and north-east corners of the visible area as one JSON string in the
     * form field "data". Each corner is passed through Utils.google_bd_encrypt before it is
     * written. The api path is also the key that onSuccesOperation switches on, so both must use
     * the same strings.
     */
    private void request(String api, LatLng latLngSW, LatLng latLngNE) {
        RequestParams params = new RequestParams(this);
        JSONObject obj_request = new JSONObject();
        try {
            obj_request.put("leftbottomlng", Utils.google_bd_encrypt(latLngSW.latitude, latLngSW.longitude).longitude);
            obj_request.put("leftbottomlat", Utils.google_bd_encrypt(latLngSW.latitude, latLngSW.longitude).latitude);
            obj_request.put("righttoplng", Utils.google_bd_encrypt(latLngNE.latitude, latLngNE.longitude).longitude);
            obj_request.put("righttoplat", Utils.google_bd_encrypt(latLngNE.latitude, latLngNE.longitude).latitude);

            Log.e("++++++++++++++", "leftbottomlng=" + Utils.google_bd_encrypt(latLngSW.latitude, latLngSW.longitude).longitude);
            Log.e("++++++++++++++", "leftbottomlat=" + Utils.google_bd_encrypt(latLngSW.latitude, latLngSW.longitude).latitude);
            Log.e("++++++++++++++", "righttoplng=" + Utils.google_bd_encrypt(latLngNE.latitude, latLngNE.longitude).longitude);
            Log.e("++++++++++++++", "righttoplat=" + Utils.google_bd_encrypt(latLngNE.latitude, latLngNE.longitude).latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj_request.toString();
        params.addFormDataPart("data", data);
        HttpUtil.postMap(api, params, this);
    }

    @Override
    public void onSuccesOperation(String url, MapResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/house/map":
                try {
                    ProgressHUD.dismiss();
                    // Any error value other than "0" shows the server message and leaves the
                    // current markers as they are.
                    if (apiResponse.error.equals("0")) {
                        new ArrayList<>();
                        // An empty list still redraws the centre marker, with a count of zero, so
                        // its info window reports that no staff are nearby.
                        if (apiResponse.data.items.size() == 0) {
                            aMap.clear();
                            stfaffNum = 0;
                            addMarkersToMap();
                        } else {
                            aMap.clear();
                            for (int i = 0; i < apiResponse.data.items.size(); i++) {
                                // A non-numeric lat or lng throws NumberFormatException. The catch
                                // below turns it into a toast and a crash log, and only the
                                // markers added so far stay on the map.
                                LatLng latLng = new LatLng(Utils.bd_lat(Double.parseDouble(apiResponse.data.items.get(i).lat), Double.parseDouble(apiResponse.data.items.get(i).lng)), Utils.bd_lon(Double.parseDouble(apiResponse.data.items.get(i).lat), Double.parseDouble(apiResponse.data.items.get(i).lng)));
                                MarkerOptions markerOption = new MarkerOptions();
                                markerOption.position(latLng);
                                markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_aunt)));
                                aMap.addMarker(markerOption);
                                stfaffNum = apiResponse.data.items.size();
                                addMarkersToMap();
                            }
                        }
                    } else {
                        Utils.tipDialog(HouseMapActivity.this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/weixiu/map":
                // Here the progress indicator is dismissed before the try, so it is hidden even if
                // parsing later fails.
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        new ArrayList<>();
                        if (apiResponse.data.items.size() == 0) {
                            aMap.clear();
                            stfaffNum = 0;
                            addMarkersToMap();
                        } else {
                            aMap.clear();
                            for (int i = 0; i < apiResponse.data.items.size(); i++) {
                                LatLng latLng = new LatLng(Utils.bd_lat(Double.parseDouble(apiResponse.data.items.get(i).lat), Double.parseDouble(apiResponse.data.items.get(i).lng)), Utils.bd_lon(Double.parseDouble(apiResponse.data.items.get(i).lat), Double.parseDouble(apiResponse.data.items.get(i).lng)));
                                MarkerOptions markerOption = new MarkerOptions();
                                markerOption.position(latLng);
                                // Repair staff use icon_master; house staff use icon_aunt.
                                markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_master)));
                                aMap.addMarker(markerOption);
                                stfaffNum = apiResponse.data.items.size();
                                addMarkersToMap();
                            }
                        }
                    } else {
                        Utils.tipDialog(HouseMapActivity.this, apiResponse.message);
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
        Utils.tipDialog(this, "网络异常请检查网网络");
    }

    /**
     * Fills the "snippet" view with the count: zero gives the no-staff text, and for example 3
     * gives a text naming 3 staff.
     */
    private void render(Marker marker, View view) {
        TextView title = (TextView) view.findViewById(R.id.snippet);
        if (stfaffNum == 0) {
            title.setText("附近没有服务人员");
        } else {
            title.setText("附近有" + stfaffNum + "个服务人员");
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh view is inflated on each call. Because a non-null view is returned, the map uses
        // it as the whole window and does not call getInfoContents.
        View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        boolean isInfoWindowShown = infoWindow.isShown();
        render(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
