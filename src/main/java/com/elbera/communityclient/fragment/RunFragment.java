/*
 * Inflates the errand layout and returns it; onCreate and onCreateView do nothing beyond that and
 * the base-class calls. The fields hold map, location and grid state, plus a six-entry menu of
 * titles with matching icons.
 */
package com.elbera.communityclient.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.RunHomeAdapter;
import com.elbera.communityclient.widget.NoScrollGridView;

/**
 * 跑腿
 */

public class RunFragment extends BaseFragment {


    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;//定义一个UiSettings对象

    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    private int stfaffNum;
    private NoScrollGridView gridView;
    private TextView mTitleName;
    private ImageView mBack;
    private RunHomeAdapter adapter;
    int width ;
    int height ;
    //地区
    public LatLng  XIAN;
    /**
     * titles and icons are parallel arrays: entry i of each belongs to the same menu item, so both
     * must keep the same length and order.
     */
    private String[] titles = {"帮我送", "帮我买", "代排队", "宠物照顾", "餐馆占座", "其他"};
    private int[] icons = {R.mipmap.icon_help_send, R.mipmap.icon_help_buy, R.mipmap.icon_help_lime,
            R.mipmap.icon_help_pet, R.mipmap.icon_help_seat, R.mipmap.icon_help_ohter};
    private ImageView mRelocationIv;

    private ProgressDialog progDialog = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null parent leaves the root's layout params unresolved and the view unattached; the
        // caller attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_run, null);
        return view;
    }

}
