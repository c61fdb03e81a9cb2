package com.lxj.xpopup.animator;

/**
 * Stand-in for XPopup's PopupAnimator (the library is not served here). The stand-in plays no
 * animation; the type exists for BasePopupView.getPopupAnimator().
 */
public abstract class PopupAnimator {
}
