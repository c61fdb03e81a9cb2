package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's fix (see {@link AMapLocationClient}): an Android Location
 * with AMap's error code (0 = located) and city.
 */
public class AMapLocation extends Location {
    /**
     * 缺少定位权限（替身也用于“没有定位结果”）
     */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    int errorCode;
    String city;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }
}
