package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for AMap's AMapLocation (the location SDK is a device and the vendor's servers): a fix,
 * or an error code (0 when a location was had). The vendor's servers would add the address; here
 * its fields are empty.
 */
public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(Location location) {
        super(location);
        errorCode = 0;
        errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 1 for a GPS fix, 5 for a network one, 0 when there is none (the SDK's codes). */
    public int getLocationType() {
        // Every non-GPS fix gives 5 here; the SDK has other codes, such as for cell fixes.
        return errorCode != 0 ? 0 : LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 5;
    }

    public String getAddress() {
        return "";
    }

    public String getCountry() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getRoad() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getAdCode() {
        return "";
    }
}
