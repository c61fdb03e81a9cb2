package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platforms (see com.umeng.socialize.UMShareAPI): those the app
 * shares to.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
