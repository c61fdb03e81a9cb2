/*
 * Login state comes from SPUtils. isLogin needs both a non-empty uid and a loginTimestamp other
 * than -1, and forceLogin starts LoginActivity from the given activity.
 */
package com.dorrivik.xiangxianshangchengpartner.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrivik.xiangxianshangchengpartner.activity.LoginActivity;

/**
 * 用户登录状态
 */
public class UserStateUtils {

    /**
     * 已登录：保存了非空的 uid，且 loginTimestamp 不是退出登录时写入的 -1
     */
    public static boolean isLogin(Context context) {
        String uid = (String) SPUtils.get(context, "uid", "");
        // The default must be a Long (-1L) so SPUtils.get takes the getLong branch; an int -1
        // would return an Integer and the (Long) cast would throw.
        long loginTimestamp = (Long) SPUtils.get(context, "loginTimestamp", -1L);
        return !TextUtils.isEmpty(uid) && loginTimestamp != -1L;
    }

    /**
     * 跳转登录
     */
    public static void forceLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
