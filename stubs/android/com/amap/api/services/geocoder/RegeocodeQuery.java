package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap search SDK's reverse-geocode query (see {@link GeocodeSearch}).
 */
public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    /**
     * @param radius    查询范围，单位米
     * @param latLonType 坐标类型，如 GeocodeSearch.AMAP
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
