package com.lxj.xpopup.enums;

/**
 * Stand-in for XPopup's PopupAnimation (the library is not served here): the animation the app
 * names. The stand-in plays none.
 */
public enum PopupAnimation {
    ScaleAlphaFromCenter
}
