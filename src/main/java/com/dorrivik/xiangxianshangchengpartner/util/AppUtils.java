/*
 * Two static helpers: one reads the app's own versionName from PackageManager, the other draws one
 * bitmap centred over another into a new ARGB_8888 bitmap sized like the background.
 */
package com.dorrivik.xiangxianshangchengpartner.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 应用信息与图片合成
 */
public class AppUtils {

    /**
     * 当前应用的版本名
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty string rather than null when the package lookup fails.
            return "";
        }
    }

    /**
     * 把 front 居中画在 background 上，返回合成后的新图片
     */
    public static Bitmap mergeBitmap_Center(Bitmap front, Bitmap background) {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        // The offsets are half the size difference: a 100x60 front on a 300x200 background is
        // drawn at (100, 70). A front larger than the background gets negative offsets and is
        // clipped on every side.
        canvas.drawBitmap(front, (background.getWidth() - front.getWidth()) / 2f, (background.getHeight() - front.getHeight()) / 2f, null);
        return result;
    }
}
