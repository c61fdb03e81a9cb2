package com.umeng.socialize;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry here serves and whose
 * platforms (WeChat, QQ) can't be had. The app only takes the instance.
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }
}
