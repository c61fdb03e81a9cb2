/*
 * Base callback for network requests. A subclass fixes T, the constructor reads that type into
 * mType, and the caller parses the response into T with it. showDialog and dismissDialog bracket
 * the request with a loading dialog. Server-side failures go to onError and transport failures go
 * to onFailure, which shows a toast unless overridden.
 */
package com.dorrivik.xiangxianshangchengpartner.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：网络请求的回调，请求期间显示加载框
 * T为返回数据的bean，由匿名子类的泛型给出，OkHttpHelper按它用Gson解析
 */
public abstract class SpotsCallBack<T> {

    private Context context;
    private ProgressDialog dialog;
    Type mType;  //T的类型

    public SpotsCallBack(Context context) {
        this.context = context;
        // getGenericSuperclass carries T only when the instance comes from a subclass that names
        // T, such as new SpotsCallBack<Foo>(ctx){...}; without that the cast or the index fails
        // here.
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * 请求成功，errorCode为0
     */
    public abstract void onSuccess(Response response, T t);

    /**
     * 服务器返回失败，code为errorCode，e里是errorMsg
     */
    public abstract void onError(Response response, int code, Exception e);

    /**
     * 网络请求失败
     */
    public void onFailure(Request request, Exception e) {
        // Default handling only; subclasses can override it to react to transport failures
        // themselves.
        Toast.makeText(context, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示加载框，页面正在关闭时不显示
     */
    void showDialog() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.show();
    }

    /**
     * 关闭加载框
     */
    void dismissDialog() {
        // dialog stays null when showDialog returned early for a finishing Activity, so this check
        // lets dismissDialog follow either path.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
