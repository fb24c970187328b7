package com.amap.api.services.core;

/** Stand-in for AMap's AMapException (the search SDK is the vendor's map-data server): an error with its message. */
public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
