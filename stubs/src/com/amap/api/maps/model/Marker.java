package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/**
 * Stand-in for AMap's Marker (the 3D map SDK needs its native renderer): a marker placed on the map,
 * at a coordinate or fixed at a screen pixel, that can show its info window.
 */
public class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private int[] pixel;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    /** The screen pixel the marker is fixed at, or null when it stands at its position. */
    public int[] getPixel() {
        return pixel;
    }

    public void setPositionByPixels(int x, int y) {
        pixel = new int[]{x, y};
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
