package cn.beecloud.async;

/**
 * Stand-in for the BeeCloud billing SDK's answer callback (see cn.beecloud.BCPay).
 */
public interface BCCallback {
    void done(BCResult result);
}
