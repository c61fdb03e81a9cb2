package com.umeng.socialize.media;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's WeChat mini-program share (see
 * com.umeng.socialize.UMShareAPI): fallback web page, page path, original id and extras.
 */
public class UMMin extends BaseMediaObject {
    private final String url;
    private String path;
    private String userName;
    private final Map<String, Object> extra = new HashMap<>();

    public UMMin(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setmExtra(String key, Object value) {
        extra.put(key, value);
    }
}
