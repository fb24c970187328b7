package com.amap.api.maps.model;

/** Stand-in for AMap's LatLngBounds (the 3D map SDK needs its native renderer): two corners of an area. */
public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
