package com.amap.api.maps.model;

/** Stand-in for AMap's VisibleRegion (the 3D map SDK needs its native renderer): the area the map view shows. */
public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
