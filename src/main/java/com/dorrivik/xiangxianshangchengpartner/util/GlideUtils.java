/*
 * Singleton wrapper that forwards image loads to Glide. One overload loads a URL string bound to
 * any Context, the other loads a drawable resource bound to an Activity. Each applies the caller's
 * RequestOptions before loading into the ImageView.
 */
package com.dorrivik.xiangxianshangchengpartner.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 图片加载
 */
public class GlideUtils {
    private static GlideUtils instance;

    private GlideUtils() {
    }

    public static synchronized GlideUtils getInstance() {
        if (instance == null) {
            instance = new GlideUtils();
        }
        return instance;
    }

    /**
     * 加载网络图片
     */
    public void glideLoad(Context context, String url, ImageView imageView, RequestOptions options) {
        // Glide.with ties the request to the lifecycle of the given context, so a load bound to an
        // activity is cleared when that activity is destroyed.
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * 加载资源图片
     */
    public void glideLoad(Activity activity, int resId, ImageView imageView, RequestOptions options) {
        Glide.with(activity).load(resId).apply(options).into(imageView);
    }
}
