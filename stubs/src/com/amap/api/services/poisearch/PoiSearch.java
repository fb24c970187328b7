package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for AMap's PoiSearch (the search SDK is the vendor's map-data server, which holds the
 * places): a search answers its query, on the main thread with code 0: a search around a centre
 * finds one place there, named by its coordinates; any other search finds none.
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** What to look for: keyword, type and city, and which page of what size. */
    public static class Query {
        final String query;
        final String category;
        final String city;
        int pageSize = 20;
        int pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    /** Search around a centre within a radius in metres. */
    public static class SearchBound {
        final LatLonPoint center;
        final int radiusInMeters;
        final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean distanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.distanceSort = distanceSort;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    /**
     * Keyword, type, city, paging and radius are ignored here; the SDK's server filters and pages
     * places by them.
     */
    public void searchPOIAsyn() {
        ArrayList<PoiItem> pois = new ArrayList<>();
        if (mBound != null) {
            LatLonPoint c = mBound.center;
            pois.add(new PoiItem(c, String.format(Locale.US, "%.6f,%.6f", c.getLatitude(), c.getLongitude()), ""));
        }
        final PoiResult result = new PoiResult(mQuery, pois, new ArrayList<SuggestionCity>());
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPoiSearched(result, 0);
                }
            }
        });
    }
}
