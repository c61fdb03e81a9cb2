/*
 * Type-dispatched get and put over the private "config" SharedPreferences file. put picks the
 * editor method from the runtime type of the value and commits. get picks the getter from the
 * runtime type of the default and returns the value boxed as Object for the caller to cast.
 * Reading a key with a default of another type than it was stored with throws ClassCastException
 * from SharedPreferences.
 */
package com.dorrivik.xiangxianshangchengpartner.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具，文件名 "config"；值的类型由传入的默认值/值决定
 * （String、Integer、Boolean、Float、Long）。
 */
public class SPUtils {
    public static final String FILE_NAME = "config";

    /**
     * 保存数据
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // A null value or one outside the five types matches no branch, so commit below writes
        // nothing new.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // dropped here.
        editor.commit();
    }

    /**
     * 读取数据，按默认值的类型取值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Returned for a null default or a type outside the five handled ones.
        return null;
    }
}
