/*
 * onStartCommand passes the url to a new background thread that runs download and then stopSelf,
 * so network I/O never blocks the main thread. download streams the body into update.apk,
 * broadcasting progress only when the whole percent changes. Success or failure is reported by
 * broadcast, and any Exception thrown during the download is caught and turned into the fail
 * broadcast.
 */
package com.dorrivik.xiangxianshangchengpartner.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorrivik.xiangxianshangchengpartner.activity.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 安装包下载：在子线程下载 intent 的 "url" 到应用文件目录，
 * 以全局广播发送进度（SettingActivity.ACTION_DOWNLOAD_PROGRESS，"progress" 0-100）、
 * 成功（ACTION_DOWNLOAD_SUCCESS，"file" 为下载的 File）或失败（ACTION_DOWNLOAD_FAIL），然后停止服务。
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
                stopSelf();
            }
        }).start();
        // If the process is killed mid-download the service is not restarted, so the download is
        // not resumed.
        return START_NOT_STICKY;
    }

    private void download(String url) {
        // The same file name is used for every download, so a later package replaces the earlier
        // one.
        File file = new File(getFilesDir(), "update.apk");
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    sendBroadcast(new Intent(SettingActivity.ACTION_DOWNLOAD_FAIL));
                    return;
                }
                // contentLength is -1 when the server sends no length; the total > 0 check below
                // then suppresses progress broadcasts while the copy still runs.
                long total = response.body().contentLength();
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int lastProgress = -1;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                        if (total > 0) {
                            // Multiply before dividing so integer math keeps precision: 4096 of
                            // 8192 bytes gives 4096*100/8192 = 50. current is a long, so the
                            // product does not overflow int.
                            int progress = (int) (current * 100 / total);
                            // Only a change of whole percent is broadcast, so a file sends at most
                            // 101 progress broadcasts (0 to 100) instead of one per 8 KB chunk.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                Intent progressIntent = new Intent(SettingActivity.ACTION_DOWNLOAD_PROGRESS);
                                progressIntent.putExtra("progress", progress);
                                sendBroadcast(progressIntent);
                            }
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                // Closing the response releases the connection on both paths, including the early
                // return after a failed status.
                response.close();
            }
            // Reached only after a successful status and a complete copy; the early return for a
            // failed status skips it.
            Intent successIntent = new Intent(SettingActivity.ACTION_DOWNLOAD_SUCCESS);
            successIntent.putExtra("file", file);
            sendBroadcast(successIntent);
        } catch (Exception e) {
            e.printStackTrace();
            sendBroadcast(new Intent(SettingActivity.ACTION_DOWNLOAD_FAIL));
        }
    }
}
