package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * Stand-in for XPopup's popup settings (the library is not served here): what XPopup.Builder
 * collects and BasePopupView reads.
 */
public class PopupInfo {
    public Boolean isDismissOnTouchOutside = true;
    public Boolean isDismissOnBackPressed = true;
    public Boolean hasShadowBg = true;
    /**
     * 替身不播放动画，只记下
     */
    public PopupAnimation popupAnimation;
    public XPopupCallback xPopupCallback;
}
