package com.amap.api.maps;

/**
 * Stand-in for AMap's UiSettings (the 3D map SDK needs its native renderer): which map controls are
 * on. Nothing is drawn here, so the setting is only kept.
 */
public class UiSettings {
    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
