/*
 * Thin static wrapper that forwards error-level messages to android.util.Log.e.
 */
package com.dorrivik.xiangxianshangchengpartner.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
