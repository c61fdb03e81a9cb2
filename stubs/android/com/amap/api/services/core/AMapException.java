package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK's result codes (com.amap.api.services; see {@link PoiData}).
 */
public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /**
     * 无效的参数（如空关键字）
     */
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
}
