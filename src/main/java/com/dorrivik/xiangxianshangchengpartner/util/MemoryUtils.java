/*
 * Measures and clears the app's cache. It always covers the internal cache directory, and covers
 * the external cache directory only while external storage is mounted. getTotalCacheSize sums file
 * lengths recursively through getFolderSize and formats the byte count with getFormatSize.
 * clearAllCache walks the same two roots with deleteContents, removing their children but keeping
 * the root directories.
 */
package com.dorrivik.xiangxianshangchengpartner.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存（内部缓存目录与外部缓存目录）的大小与清理
 */
public class MemoryUtils {

    /**
     * 缓存总大小，如 "0.00K"、"1.25M"
     */
    public static String getTotalCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can still return null; getFolderSize counts null as zero bytes.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清除缓存目录下的全部内容
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Recursing first empties a subdirectory before delete runs, since File.delete does
            // not remove a non-empty directory; for a plain file the call returns at the
            // isDirectory check.
            deleteContents(file);
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        if (file == null) {
            return size;
        }
        // listFiles returns null for a plain file or an unreadable directory, which then counts as
        // zero.
        File[] files = file.listFiles();
        if (files == null) {
            return size;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                size += getFolderSize(f);
            } else {
                // Only file lengths are summed; directory entries themselves add nothing.
                size += f.length();
            }
        }
        return size;
    }

    /**
     * 格式化大小：K、M、G、T，保留两位小数
     */
    private static String getFormatSize(double size) {
        // Each unit is the previous one divided by 1024, and the first unit below 1 picks the unit
        // above it. For example, 1,310,720 bytes is 1280 K and 1.25 M, so it returns 1.25M. 512
        // bytes gives 0.50K, and an empty cache gives 0.00K.
        double kiloByte = size / 1024;
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // HALF_UP rounding to two places, and toPlainString keeps the text free of exponent
            // notation.
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        }
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
    }
}
