package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for AMap's LocationSource (the 3D map SDK needs its native renderer): the app's source
 * of locations for the map's my-location layer.
 */
public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
