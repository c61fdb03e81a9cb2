package com.amap.api.services.core;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Part of the AMap search stand-in (com.amap.api.services): AMap's search is a web service that
 * can't be reached here, so GeocodeSearch, Inputtips and the location client's address read a
 * small POI data file shipped beside this class, pois.json:
 * {"note": ..., "pois": [{"id", "name", "address", "province", "city", "district", "lat", "lng"}]}.
 */
public class PoiData {
    private static List<PoiData> all;

    public String id;
    public String name;
    public String address;
    public String province;
    public String city;
    public String district;
    public double lat;
    public double lng;

    private static class DataFile {
        List<PoiData> pois;
    }

    /**
     * 数据文件里的全部 POI（首次调用时读入）
     */
    public static synchronized List<PoiData> all() {
        if (all == null) {
            try (InputStream in = PoiData.class.getResourceAsStream("pois.json");
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                all = new Gson().fromJson(reader, DataFile.class).pois;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return all;
    }

    /**
     * 离该点最近的 POI
     */
    public static PoiData nearest(double lat, double lng) {
        PoiData nearest = null;
        for (PoiData poi : all()) {
            if (nearest == null || poi.distanceTo(lat, lng) < nearest.distanceTo(lat, lng)) {
                nearest = poi;
            }
        }
        return nearest;
    }

    /**
     * 到该点的距离，单位米（球面距离）
     */
    public double distanceTo(double lat, double lng) {
        double dLat = Math.toRadians(lat - this.lat);
        double dLng = Math.toRadians(lng - this.lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(this.lat)) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public LatLonPoint toLatLonPoint() {
        return new LatLonPoint(lat, lng);
    }
}
