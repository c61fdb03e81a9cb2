/*
 * Drives the pay screen for order PO90001 as user 1001, passing the balance read from the test
 * server and the pay-password state as extras. A balance payment with the right password ends the
 * screen with result code 989 and lowers the server balance by the amount. A missing or wrong
 * password is refused and leaves the balance unchanged. Channel payments answer through
 * BCPayForTests, and with answerPaid(true) set they end the screen like a balance payment.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.dorrivik.xiangxianshangchengpartner.activity.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import cn.beecloud.BCPayForTests;

public class PayTest extends ServerTestBase {

    private PayActivity pay(String isSet, String payPassword, String money) {
        signIn("1001", "13800000001");
        return start(PayActivity.class, new Intent(context(), PayActivity.class).putExtra("payForType", 1)
                .putExtra("orderID", "PO90001").putExtra("money", money).putExtra("balance", server.balance("1001"))
                .putExtra("isSet", isSet).putExtra("payPassword", payPassword));
    }

    /**
     * submit resets toasts first, so the latest-toast checks see only this submit's answer.
     */
    private static void submit(PayActivity a, int channel) {
        ShadowToast.reset();
        click(a.findViewById(channel));
        click(a.findViewById(R.id.bt_submit));
    }

    @Test
    public void balancePaymentWithPayPasswordEndsScreenAndLowersBalance() {
        BigDecimal before = new BigDecimal(server.balance("1001"));
        PayActivity a = pay("1", "246810", "20");
        // The money extra "20" is shown with two decimals.
        assertEquals("20.00", text(a, R.id.tv_money));
        submit(a, R.id.ll_balance);
        waitFor(a::isFinishing);
        assertEquals(989, shadowOf(a).getResultCode());
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(before.subtract(new BigDecimal("20.00")), new BigDecimal(server.balance("1001")));
    }

    @Test
    public void balanceRefusedWithoutOrWithWrongPayPassword() {
        String before = server.balance("1001");
        // A null isSet and payPassword stand for an account without a pay password.
        submit(pay(null, null, "20"), R.id.ll_balance);
        assertEquals("暂未设置支付密码", ShadowToast.getTextOfLatestToast());
        // 135790 does not match the pay password 246810 given in the extras.
        PayActivity a = pay("1", "135790", "20");
        submit(a, R.id.ll_balance);
        assertEquals("支付密码错误", waitForToast());
        assertFalse(a.isFinishing());
        // Comparing the balance strings shows that neither refusal charged anything.
        assertEquals(before, server.balance("1001"));
    }

    @Test
    public void channelsAnswerUnpaidAndReEnableSubmit() {
        PayActivity a = pay("1", "246810", "1.15");
        Button submit = a.findViewById(R.id.bt_submit);
        assertFalse(submit.isEnabled());
        for (int channel : new int[]{R.id.ll_wx, R.id.ll_ali}) {
            click(a.findViewById(channel));
            assertTrue(submit.isEnabled());
            submit(a, channel);
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
            assertTrue(submit.isEnabled());
            // An amount of 1.15 becomes a bill total of 115, in hundredths.
            assertEquals(115, BCPayForTests.lastBillTotalFee());
        }
        assertFalse(a.isFinishing());
    }

    @Test
    public void paidAnswerEndsScreenOnce() {
        BCPayForTests.answerPaid(true);
        try {
            PayActivity a = pay("1", "246810", "20");
            submit(a, R.id.ll_wx);
            assertTrue(a.isFinishing());
            assertEquals(989, shadowOf(a).getResultCode());
            assertEquals(2, ShadowToast.shownToastCount()); // the handler's two toasts, once
            assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        } finally {
            // finally restores the unpaid answer so later tests are not affected, even when an
            // assertion fails.
            BCPayForTests.answerPaid(false);
        }
    }
}
