package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AMap's AMapLocationClient (the location SDK is a device and the vendor's servers):
 * on startLocation it hands Android's last known location (GPS, else network) to the listener on
 * the main thread, and again every interval until stopped unless the option asks for one fix.
 * Without a location the listener gets error code 13 (12 without the location permission).
 */
public class AMapLocationClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = locate();
            if (!mOption.onceLocation) {
                MAIN.postDelayed(this, mOption.interval);
            }
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        MAIN.removeCallbacks(mLocate);
        MAIN.post(mLocate);
    }

    public void stopLocation() {
        MAIN.removeCallbacks(mLocate);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (mOption.mockEnable || !last.isMock())) {
                    return new AMapLocation(last);
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "缺少定位权限");
        }
        return new AMapLocation(13, "定位失败，没有可用的定位信息");
    }
}
