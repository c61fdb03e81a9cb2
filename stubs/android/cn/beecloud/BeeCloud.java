package cn.beecloud;

/**
 * Stand-in for the BeeCloud billing SDK (cn.beecloud), which no registry here serves and whose
 * billing service can't be had. See {@link BCPay}: every payment answers unpaid.
 */
public class BeeCloud {

    /**
     * 替身没有账单服务，不用 appId/secret
     */
    public static void setAppIdAndSecret(String appId, String appSecret) {
    }
}
