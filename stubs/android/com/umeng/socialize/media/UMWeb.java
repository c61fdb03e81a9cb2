package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's web link (see com.umeng.socialize.UMShareAPI).
 */
public class UMWeb extends BaseMediaObject {
    private final String url;

    public UMWeb(String url) {
        this.url = url;
    }
}
