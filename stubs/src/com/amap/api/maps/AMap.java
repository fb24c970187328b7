package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's AMap (the 3D map SDK needs its native renderer): the state of one map view,
 * drawn by nothing. It keeps the camera and the markers; a camera move tells the camera listener
 * (on the main thread, as the renderer would); the my-location layer takes its locations from the
 * app's LocationSource and centres the camera on each; a marker's info window is shown in the view.
 */
public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    // the SDK's starting camera: Beijing at zoom 10
    CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private boolean mCameraMoving;
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private int mMyLocationType = LOCATION_TYPE_LOCATE;
    private OnCameraChangeListener mOnCameraChangeListener;
    OnMapClickListener mOnMapClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private final LocationSource.OnLocationChangedListener mMyLocation = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Centres on every fix here; the SDK's LOCATION_TYPE_LOCATE moves the camera only on
            // the first.
            if (mMyLocationType == LOCATION_TYPE_LOCATE) {
                moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        }
    };

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setLocationSource(LocationSource locationSource) {
        mLocationSource = locationSource;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        if (mLocationSource != null) {
            if (enabled) {
                // the map asks for locations once it is laid out, so a fix meets a map of its size
                mMapView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMyLocationEnabled && mLocationSource != null) {
                            mLocationSource.activate(mMyLocation);
                        }
                    }
                });
            } else {
                mLocationSource.deactivate();
            }
        }
    }

    public void setMyLocationType(int type) {
        mMyLocationType = type;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    /** Removes every marker and the info window. */
    public void clear() {
        mMarkers.clear();
        mMapView.showInfoWindow(null, 0, 0);
    }

    /** Moves the camera; the moves made before the next frame settle as one change, reported with the camera they leave. */
    public void moveCamera(CameraUpdate update) {
        mCamera = update.applyTo(mCamera);
        if (mCameraMoving) {
            return;
        }
        mCameraMoving = true;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                mCameraMoving = false;
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(mCamera);
                    mOnCameraChangeListener.onCameraChangeFinish(mCamera);
                }
            }
        });
    }

    public Projection getProjection() {
        return new Projection(mCamera, mMapView.getWidth(), mMapView.getHeight());
    }

    /** Called by Marker.showInfoWindow(): the adapter's window (or a text of title and snippet) above the marker. */
    public void showInfoWindow(Marker marker) {
        if (!mMarkers.contains(marker)) {
            return;
        }
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView text = new TextView(mMapView.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle()
                    : marker.getTitle() == null ? marker.getSnippet() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        int[] pixel = marker.getPixel() != null ? marker.getPixel()
                : marker.getPosition() != null ? getProjection().toScreenLocation(marker.getPosition())
                : new int[]{mMapView.getWidth() / 2, mMapView.getHeight() / 2};
        mMapView.showInfoWindow(window, pixel[0], pixel[1]);
    }
}
