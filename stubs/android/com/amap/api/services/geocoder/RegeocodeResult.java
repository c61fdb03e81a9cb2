package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's reverse-geocode answer (see {@link GeocodeSearch}).
 */
public class RegeocodeResult {
    private final RegeocodeAddress regeocodeAddress;

    RegeocodeResult(RegeocodeAddress regeocodeAddress) {
        this.regeocodeAddress = regeocodeAddress;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return regeocodeAddress;
    }
}
