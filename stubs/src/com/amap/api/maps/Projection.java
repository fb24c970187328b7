package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/**
 * Stand-in for AMap's Projection (the 3D map SDK needs its native renderer): turns coordinates into
 * pixels of the map view and back, in Web Mercator with 256-pixel tiles at the camera's zoom.
 */
public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    private double[] world(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[]{(point.longitude + 180) / 360 * worldSize(),
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize()};
    }

    /**
     * Package-private and returns an int pair, whereas AMap's public toScreenLocation returns an
     * android.graphics.Point.
     */
    int[] toScreenLocation(LatLng point) {
        double[] p = world(point);
        double[] c = world(camera.target);
        return new int[]{(int) Math.round(p[0] - c[0] + width / 2.0), (int) Math.round(p[1] - c[1] + height / 2.0)};
    }

    /**
     * Takes doubles and is package-private, unlike AMap's public fromScreenLocation, which takes a
     * Point.
     */
    LatLng fromScreenLocation(double x, double y) {
        double[] c = world(camera.target);
        double wx = c[0] + x - width / 2.0;
        double wy = c[1] + y - height / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
        return new LatLng(lat, wx / worldSize() * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(0, height), fromScreenLocation(width, 0)));
    }
}
