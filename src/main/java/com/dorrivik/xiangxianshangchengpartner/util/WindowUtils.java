/*
 * Two status-bar adjustments that run only on API 23 and up and do nothing below.
 * immersiveStatusBar paints the status bar white. darkThemeBar switches the bar's icons and text
 * to dark so they stay readable on a light bar.
 */
package com.dorrivik.xiangxianshangchengpartner.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏样式
 */
public class WindowUtils {

    /**
     * 沉浸式状态栏：状态栏与页面顶部栏同色（白色）
     */
    public static void immersiveStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            // setStatusBarColor takes effect only with translucency cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, hence both flag changes first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * 状态栏深色文字图标（浅色状态栏时使用）
     */
    public static void darkThemeBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // OR keeps the system UI flags already set on the decor view and adds only the
            // light-status-bar bit, which exists from API 23, matching the guard.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
