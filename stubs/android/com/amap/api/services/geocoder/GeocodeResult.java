package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's forward-geocode answer (see {@link GeocodeSearch}); the app
 * makes no forward-geocode query, so none is ever given.
 */
public class GeocodeResult {
}
