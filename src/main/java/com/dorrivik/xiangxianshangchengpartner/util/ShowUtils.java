/*
 * Builds XPopup dialogs. showText wraps a ConfirmTextView using the pop_confirm_text layout
 * together with the caller's dismiss and shadow flags. showImage shows an ImagePopupView that can
 * be closed by an outside tap, by back, or by tapping the image. When a url is given, the popup
 * loads it through GlideUtils with the current drawable as placeholder, so the small image stays
 * until the full one arrives.
 */
package com.dorrivik.xiangxianshangchengpartner.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.view.ConfirmTextView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 弹窗：文字确认框、大图
 */
public class ShowUtils {

    /**
     * 文字确认弹窗（标题、内容、取消、确定）
     *
     * @param dismissOnTouchOutside 点击外部是否关闭
     * @param dismissOnBackPressed  按返回键是否关闭
     * @param hasShadowBg           是否有半透明背景
     */
    public static void showText(Context context, String title, String content, boolean dismissOnTouchOutside, boolean dismissOnBackPressed, boolean hasShadowBg, ConfirmTextView.Callback callback) {
        new XPopup.Builder(context)
                .dismissOnTouchOutside(dismissOnTouchOutside)
                .dismissOnBackPressed(dismissOnBackPressed)
                .hasShadowBg(hasShadowBg)
                .asCustom(new ConfirmTextView(context, title, content, R.layout.pop_confirm_text, callback))
                .show();
    }

    /**
     * 弹窗显示大图：先显示 imageView 当前的图片，再加载 url 的原图；点击图片关闭
     */
    public static void showImage(Context context, String url, ImageView imageView) {
        new XPopup.Builder(context)
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .hasShadowBg(true)
                .asCustom(new ImagePopupView(context, url, imageView.getDrawable()))
                .show();
    }

    /**
     * 大图弹窗
     */
    private static class ImagePopupView extends CenterPopupView {
        private String url;
        private Drawable drawable;

        ImagePopupView(@NonNull Context context, String url, Drawable drawable) {
            super(context);
            this.url = url;
            this.drawable = drawable;
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.pop_image;
        }

        @Override
        protected void onCreate() {
            super.onCreate();
            ImageView ivImage = findViewById(R.id.iv_image);
            ivImage.setImageDrawable(drawable);
            // A null or empty url skips the load and keeps only the drawable passed in.
            if (!TextUtils.isEmpty(url)) {
                // A url not beginning with "http" is taken as a server-relative path and gets a
                // fixed scheme and host prepended, e.g. "/upload/a.jpg"; https addresses pass the
                // prefix test unchanged.
                GlideUtils.getInstance().glideLoad(getContext(), url.startsWith("http") ? url : "https://203.0.113.10" + url, ivImage, new RequestOptions().placeholder(drawable));
            }
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image closes the popup, in addition to the outside tap and back
                    // press enabled in showImage.
                    dismiss();
                }
            });
        }
    }
}
