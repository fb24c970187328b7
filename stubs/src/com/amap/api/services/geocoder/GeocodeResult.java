package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's GeocodeResult (the search SDK is the vendor's map-data server): the answer to
 * an address search, which the app never makes.
 */
public class GeocodeResult {
}
