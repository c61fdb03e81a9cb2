package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiData;

/**
 * Stand-in for the AMap location SDK's client (com.amap.api.location), whose positioning is a
 * web service that can't be reached here. It reports the device's fix as Android's LocationManager
 * knows it (last known location of the GPS and network providers, GPS first when the option says
 * so), on the main thread, once or every interval until stopLocation(). With no fix (or no location
 * permission) the answer is error 12. The city (when the option asks for an address) is that of the
 * nearest POI in the AMap search stand-in's data file (see PoiData).
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            listener.onLocationChanged(currentLocation());
            if (started && !option.onceLocation) {
                handler.postDelayed(this, option.interval);
            } else {
                started = false;
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private AMapLocation currentLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = option.gpsFirst
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        Location fix = null;
        try {
            for (int i = 0; i < providers.length && fix == null; i++) {
                fix = locationManager.getLastKnownLocation(providers[i]);
            }
        } catch (SecurityException e) {
            // 没有定位权限：同没有定位结果
        }
        if (fix == null) {
            AMapLocation location = new AMapLocation("");
            location.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
            return location;
        }
        AMapLocation location = new AMapLocation(fix);
        if (option.needAddress) {
            location.city = PoiData.nearest(fix.getLatitude(), fix.getLongitude()).city;
        }
        return location;
    }
}
