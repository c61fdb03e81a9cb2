/*
 * Sends HTTP requests through one shared OkHttp client and delivers each outcome on the main
 * thread. post_json and post_file build a request and hand it to doRequest, which shows the
 * callback's dialog, queues the call, parses the body with Gson into the callback's type and sorts
 * the result into success, error or failure. Each path posts to the main looper Handler, dismisses
 * the dialog and then calls onSuccess, onError or onFailure.
 */
package com.dorrivik.xiangxianshangchengpartner.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述：网络请求工具类（单例）
 * 请求在OkHttp的线程里执行，结果切回主线程交给SpotsCallBack
 */
public class OkHttpHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");

    /**
     * Created on first use by getInstance; the client, Gson and Handler it holds are shared by all
     * requests.
     */
    private static OkHttpHelper mInstance;
    private OkHttpClient mHttpClient;
    private Gson mGson;
    private Handler mHandler;

    private OkHttpHelper() {
        mHttpClient = new OkHttpClient();
        mGson = new Gson();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * synchronized so two threads calling at once can't create two instances.
     */
    public static synchronized OkHttpHelper getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpHelper();
        }
        return mInstance;
    }

    /**
     * post请求，参数以json提交
     */
    public void post_json(Context context, String url, Map<String, Object> params, SpotsCallBack callback) {
        // The whole map becomes one JSON object: params {page=1} are sent as {"page":1}.
        RequestBody body = RequestBody.create(mGson.toJson(params), JSON);
        Request request = new Request.Builder().url(url).post(body).build();
        doRequest(context, request, callback);
    }

    /**
     * 上传文件，key为表单名称，文件名为文件本身的名称
     */
    public void post_file(Context context, String url, Map<String, List<File>> files, SpotsCallBack callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Every file becomes its own part under its list's key: {"image": [a.jpg, b.jpg]} gives
        // two "image" parts named a.jpg and b.jpg. OkHttp refuses to build a multipart body with
        // no parts, so at least one file is required.
        for (Map.Entry<String, List<File>> entry : files.entrySet()) {
            for (File file : entry.getValue()) {
                builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(file, FILE));
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        doRequest(context, request, callback);
    }

    private void doRequest(final Context context, final Request request, final SpotsCallBack callback) {
        // Shown on the calling thread before the call is queued; each outcome path below dismisses
        // it on the main thread.
        callback.showDialog();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackFailure(request, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() reads the whole body and closes it; a read failure lands in the
                    // IOException branch and is reported as a failure.
                    String json = response.body().string();
                    BaseBean bean = mGson.fromJson(json, callback.mType);
                    // Gson gives null for an empty body; that case reports the HTTP status code
                    // and shows no toast.
                    if (bean == null) {
                        callbackError(context, response, callback, response.code(), new Exception("返回数据为空"), false);
                    } else if (bean.getErrorCode() != 0) {
                        callbackError(context, response, callback, bean.getErrorCode(), new Exception(bean.getErrorMsg()), true);
                    } else {
                        callbackSuccess(response, callback, bean);
                    }
                } catch (IOException e) {
                    callbackFailure(request, callback, e);
                } catch (JsonParseException e) {
                    // A body that isn't the expected JSON reports the HTTP status code, with no
                    // toast.
                    callbackError(context, response, callback, response.code(), e, false);
                }
            }
        });
    }

    private void callbackSuccess(final Response response, final SpotsCallBack callback, final Object bean) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dismissDialog();
                callback.onSuccess(response, bean);
            }
        });
    }

    /**
     * 返回失败，showMsg为true时（服务器拒绝）提示errorMsg
     */
    private void callbackError(final Context context, final Response response, final SpotsCallBack callback, final int code, final Exception e, final boolean showMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dismissDialog();
                // showMsg is true only for server refusals, and an empty message shows nothing.
                if (showMsg && !TextUtils.isEmpty(e.getMessage())) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                callback.onError(response, code, e);
            }
        });
    }

    private void callbackFailure(final Request request, final SpotsCallBack callback, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dismissDialog();
                callback.onFailure(request, e);
            }
        });
    }
}
