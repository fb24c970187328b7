/*
 * Shows one marker on an AMap MapView at a position passed in the intent, centred and zoomed to
 * level 16, with the title in both the title bar and the marker's info window. The MapView needs
 * each lifecycle call forwarded to it, so onCreate, onResume, onPause, onSaveInstanceState and
 * onDestroy each pass theirs on. initView must run before initData, since initData uses the aMap
 * and title it sets.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Utils;

/**
 * 在地图上标出商家（或配送员）的位置。extras："title"，以及服务器坐标 "lat"/"lng"
 * （字符串或数字，百度坐标，显示前用 Utils.bd_lat/bd_lon 转换）。
 */
public class ShopMapActivity extends BaseActivity implements View.OnClickListener {

    private MapView mapView;
    private AMap aMap;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_map);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView gets the saved state before initView calls getMap on it, so the map can
        // restore itself first.
        mapView.onCreate(savedInstanceState);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        title = getIntent().getStringExtra("title");
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(title);
        mTitleBack.setOnClickListener(this);
        aMap = mapView.getMap();
    }

    @Override
    public void initData() {
        // Both extras must be present and numeric; String.valueOf lets them arrive either as
        // strings or as numbers and parse the same way.
        double lat = Double.parseDouble(String.valueOf(getIntent().getExtras().get("lat")));
        double lng = Double.parseDouble(String.valueOf(getIntent().getExtras().get("lng")));
        // Utils.bd_lat and Utils.bd_lon each take the same lat and lng pair and give one converted
        // coordinate for the map.
        LatLng latLng = new LatLng(Utils.bd_lat(lat, lng), Utils.bd_lon(lat, lng));
        TextView nameTv = (TextView) findViewById(R.id.shop_map_name_tv);
        nameTv.setText(title);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        markerOptions.title(title);
        Marker marker = aMap.addMarker(markerOptions);
        marker.showInfoWindow();
        // Centring and zooming are two camera updates; zoomTo keeps the new centre and only sets
        // the zoom level.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo((float) 16));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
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
    }
}
