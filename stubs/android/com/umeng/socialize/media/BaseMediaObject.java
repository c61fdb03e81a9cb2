package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's shared content (see com.umeng.socialize.UMShareAPI): title,
 * description and thumbnail, kept for the share.
 */
public abstract class BaseMediaObject {
    protected String title;
    protected String description;
    protected UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
