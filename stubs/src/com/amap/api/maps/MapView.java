package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for AMap's MapView (the 3D map SDK needs its native renderer): a plain view that draws
 * no map. It holds the AMap, keeps its camera across onSaveInstanceState/onCreate, shows a marker's
 * info window, turns a tap into a map click and a drag into a camera move.
 */
public class MapView extends FrameLayout {
    private final int mTouchSlop;
    private AMap mMap;
    private View mInfoWindow;
    private float mDownX;
    private float mDownY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        if (mMap == null) {
            mMap = new AMap(this);
        }
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_zoom")) {
            getMap().mCamera = new CameraPosition(new LatLng(savedInstanceState.getDouble("amap_lat"),
                    savedInstanceState.getDouble("amap_lng")), savedInstanceState.getFloat("amap_zoom"));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = getMap().mCamera;
        outState.putDouble("amap_lat", camera.target.latitude);
        outState.putDouble("amap_lng", camera.target.longitude);
        outState.putFloat("amap_zoom", camera.zoom);
    }

    /** Nothing is rendered, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing is rendered, so there is nothing to pause. */
    public void onPause() {
    }

    /** Stops the my-location layer, as the SDK does when its view goes. */
    public void onDestroy() {
        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
        }
    }

    /** Shows the window with its bottom centre at the pixel (null removes it). */
    void showInfoWindow(View window, int x, int y) {
        if (mInfoWindow != null) {
            removeView(mInfoWindow);
        }
        mInfoWindow = window;
        if (window == null) {
            return;
        }
        window.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x - window.getMeasuredWidth() / 2;
        lp.topMargin = y - window.getMeasuredHeight();
        addView(window, lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mMap != null) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            Projection projection = mMap.getProjection();
            if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                if (mMap.mOnMapClickListener != null) {
                    mMap.mOnMapClickListener.onMapClick(projection.fromScreenLocation(ev.getX(), ev.getY()));
                }
            } else {
                mMap.moveCamera(CameraUpdateFactory.changeLatLng(
                        projection.fromScreenLocation(getWidth() / 2.0 - dx, getHeight() / 2.0 - dy)));
            }
        }
        return true;
    }
}
