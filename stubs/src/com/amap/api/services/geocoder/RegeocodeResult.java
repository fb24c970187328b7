package com.amap.api.services.geocoder;

/** Stand-in for AMap's RegeocodeResult (the search SDK is the vendor's map-data server). */
public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
