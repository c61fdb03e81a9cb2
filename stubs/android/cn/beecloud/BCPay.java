package cn.beecloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

/**
 * Stand-in for the BeeCloud billing SDK's BCPay (see {@link BeeCloud}). No payment can be made
 * here, so reqPaymentAsync always answers unpaid: result "FAIL", code -12
 * (FAIL_ERR_FROM_CHANNEL), detail "未支付", on the main thread as the SDK answers asynchronously.
 * The WeChat channel counts as present so that a WeChat payment also reaches that answer.
 * Only test code can make it answer paid: {@link #answerPaidForTests} is package-private, so only
 * a class in package cn.beecloud (a test's) can set it; the app never does.
 */
public class BCPay {
    private static BCPay instance;

    /**
     * 仅供测试：同包的测试代码设为 true 时答“已支付”（SUCCESS）
     */
    static boolean answerPaidForTests;

    /**
     * 仅供测试：最近一次请求的支付参数
     */
    static PayParams lastPayParamsForTests;

    public static BCPay getInstance(Context context) {
        if (instance == null) {
            instance = new BCPay();
        }
        return instance;
    }

    /**
     * @return 出错信息，null 表示成功
     */
    public static String initWechatPay(Context context, String wechatAppId) {
        return null;
    }

    public static boolean isWXAppInstalledAndSupported() {
        return true;
    }

    public static boolean isWXPaySupported() {
        return true;
    }

    public void reqPaymentAsync(PayParams payParams, final BCCallback callback) {
        lastPayParamsForTests = payParams;
        final BCPayResult result = answerPaidForTests
                ? new BCPayResult(BCPayResult.RESULT_SUCCESS, 0, BCPayResult.RESULT_SUCCESS, "支付成功")
                : new BCPayResult(BCPayResult.RESULT_FAIL, -12, "FAIL_ERR_FROM_CHANNEL", "未支付");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }

    /**
     * 支付参数
     */
    public static class PayParams {
        public BCReqParams.BCChannelTypes channelType;
        public String billTitle;
        public Integer billTotalFee;
        public String billNum;
        public String buyerId;
        public Map<String, String> optional;
    }
}
