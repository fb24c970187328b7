package com.amap.api.location;

/** Stand-in for AMap's AMapLocationListener (the location SDK is a device and the vendor's servers). */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
