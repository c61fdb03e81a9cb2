package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;

/**
 * Stand-in for XPopup's BasePopupView (the library is not served here). The popup is a full-screen
 * FrameLayout laid over the activity's content: show() inflates getImplLayoutId() into it, runs
 * onCreate() and the callback's onCreated/onShow; dismiss() removes it and calls onDismiss. A tap
 * on the shadow outside the content and the back key dismiss it when the Builder allows.
 * No animation is played.
 */
public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private View contentView;
    private boolean isShowing;

    public BasePopupView(@NonNull Context context) {
        super(context);
    }

    /**
     * 弹窗内容的布局
     */
    protected int getImplLayoutId() {
        return 0;
    }

    /**
     * 内容布局已加载，可以 findViewById
     */
    protected void onCreate() {
    }

    /**
     * 0 表示按布局自身的宽高
     */
    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }

    /**
     * 0 表示不限
     */
    protected int getMaxWidth() {
        // show() never reads getMaxWidth or getMaxHeight, so the content is not capped here,
        // unlike XPopup, which limits the popup to them.
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    /**
     * null 表示用 Builder 的 popupAnimation
     */
    protected PopupAnimator getPopupAnimator() {
        return null;
    }

    /**
     * 内容在弹窗里的位置（居中或底部）
     */
    abstract int getContentGravity();

    public BasePopupView show() {
        if (isShowing) {
            return this;
        }
        isShowing = true;
        boolean firstShow = contentView == null;
        if (firstShow) {
            contentView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            params.gravity = getContentGravity();
            if (getPopupWidth() > 0) {
                params.width = getPopupWidth();
            }
            if (getPopupHeight() > 0) {
                params.height = getPopupHeight();
            }
            // 内容区自己接住点击，只有阴影处的点击算“点外面”
            contentView.setClickable(true);
            addView(contentView, params);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupInfo.isDismissOnTouchOutside) {
                        dismiss();
                    }
                }
            });
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.isDismissOnBackPressed
                            && (popupInfo.xPopupCallback == null || !popupInfo.xPopupCallback.onBackPressed())) {
                        dismiss();
                    }
                    return true;
                }
            });
        }
        setBackgroundColor(popupInfo.hasShadowBg ? 0x7F000000 : 0);
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusableInTouchMode(true);
        requestFocus();
        if (firstShow) {
            onCreate();
            if (popupInfo.xPopupCallback != null) {
                popupInfo.xPopupCallback.onCreated();
            }
        }
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onShow();
        }
        return this;
    }

    /**
     * The popup is removed and onDismiss is called at once here, whereas XPopup first plays the
     * dismiss animation and calls onDismiss after it ends.
     */
    public void dismiss() {
        if (!isShowing) {
            return;
        }
        isShowing = false;
        ((ViewGroup) getParent()).removeView(this);
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onDismiss();
        }
    }
}
