package com.lxj.xpopup.interfaces;

/**
 * Stand-in for XPopup's XPopupCallback (the library is not served here).
 */
public interface XPopupCallback {
    /**
     * 弹窗内容已创建（onCreate 之后）
     */
    void onCreated();

    void onShow();

    void onDismiss();

    /**
     * 返回 true 表示自己处理了返回键，弹窗不消失
     */
    boolean onBackPressed();
}
