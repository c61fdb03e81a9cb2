package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's geocoder (AMap's web service can't be reached here). Reverse
 * geocoding searches the POI data file (see PoiData): the address (province, city, district) is
 * that of the POI nearest the point, the POIs are those within the query's radius, nearest first.
 * The answer comes through the listener on the main thread with CODE_AMAP_SUCCESS.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * 逆地理编码（异步）
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final double lat = query.point.getLatitude();
        final double lng = query.point.getLongitude();
        List<PoiData> found = new ArrayList<>();
        for (PoiData poi : PoiData.all()) {
            if (poi.distanceTo(lat, lng) <= query.radius) {
                found.add(poi);
            }
        }
        Collections.sort(found, new Comparator<PoiData>() {
            @Override
            public int compare(PoiData a, PoiData b) {
                return Double.compare(a.distanceTo(lat, lng), b.distanceTo(lat, lng));
            }
        });
        List<PoiItem> pois = new ArrayList<>();
        for (PoiData poi : found) {
            pois.add(new PoiItem(poi.id, poi.toLatLonPoint(), poi.name, poi.address));
        }
        PoiData nearest = PoiData.nearest(lat, lng);
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(nearest.province, nearest.city, nearest.district, pois));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
