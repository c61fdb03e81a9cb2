package cn.beecloud.async;

/**
 * Stand-in for the BeeCloud billing SDK's answer type (see cn.beecloud.BCPay).
 */
public interface BCResult {
}
