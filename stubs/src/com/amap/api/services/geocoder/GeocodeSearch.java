package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.Collections;
import java.util.Locale;

/**
 * Stand-in for AMap's GeocodeSearch (the search SDK is the vendor's map-data server): a reverse
 * geocode answers, on the main thread with code 0, one place named by the point's coordinates.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    /**
     * This stub asks no server: the query's radius and coordinate type are ignored, while AMap's
     * reverse geocode uses both.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint point = query.point;
        String name = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
        final RegeocodeResult result = new RegeocodeResult(
                new RegeocodeAddress(Collections.singletonList(new PoiItem(point, name, ""))));
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRegeocodeSearched(result, 0);
                }
            }
        });
    }
}
