/*
 * Writes images into a named subfolder of the public Pictures directory and reads image files
 * back. The URL save resolves the image through Glide on a worker thread and copies that file. The
 * bitmap save compresses on the caller's thread. Both run getGalleryFile, write the file, call
 * scanFile, and finally call showResult, which posts the outcome toast to the main looper.
 */
package com.dorrivik.xiangxianshangchengpartner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片文件：保存到相册（外部存储 Pictures 目录下的 dir 子目录，并通知媒体库扫描）、从文件读取
 */
public class FileUtils {

    /**
     * 把网络地址或本地路径的图片保存到相册；在子线程中下载，完成后在主线程提示
     */
    public static void saveURLImageToGallery(Context context, final String url, final String dir, final String name) {
        // Only the application context is captured by the worker and the toast, so the thread does
        // not keep the calling screen referenced.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSaved = false;
                try {
                    // submit().get() blocks until Glide has the file, which is why this save runs
                    // on its own thread; network addresses and local paths go through the same
                    // load call.
                    File source = Glide.with(appContext).downloadOnly().load(url).submit().get();
                    File file = getGalleryFile(dir, name);
                    copyFile(source, file);
                    scanFile(appContext, file);
                    // Set only after every step succeeded; any exception leaves it false and the
                    // toast reports failure.
                    isSaved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showResult(appContext, isSaved);
            }
        }).start();
    }

    /**
     * 把图片以 JPEG 格式保存到相册
     */
    public static void saveBitmapImageToGallery(Context context, Bitmap bitmap, String dir, String name) {
        Context appContext = context.getApplicationContext();
        boolean isSaved = false;
        try {
            File file = getGalleryFile(dir, name);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // compress returns false when encoding fails and that becomes the result; an
                // IOException from opening or closing the stream leaves it false instead.
                isSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
            scanFile(appContext, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // showResult posts to the main looper, so this works from any thread; on the main thread
        // the toast appears after this method returns.
        showResult(appContext, isSaved);
    }

    /**
     * 读取图片文件
     */
    public static Bitmap getBitmapFromFile(Context context, File file) {
        // context is not used; decodeFile returns null when the file is missing or cannot be
        // decoded as an image.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private static File getGalleryFile(String dir, String name) {
        File dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir);
        // The result of mkdirs is ignored; if the folder is missing, opening the output stream
        // later throws and the save reports failure.
        dirFile.mkdirs();
        return new File(dirFile, name);
    }

    /**
     * The nested try/finally closes the output before the input, and still closes the input when
     * opening the output throws.
     */
    private static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void scanFile(Context context, File file) {
        // Asks the media scanner to index the file so gallery apps list it; the MIME types and
        // callback are left null.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    private static void showResult(final Context context, final boolean isSaved) {
        // Toasts need a looper thread; posting to the main looper lets the worker in
        // saveURLImageToGallery call this directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, isSaved ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
