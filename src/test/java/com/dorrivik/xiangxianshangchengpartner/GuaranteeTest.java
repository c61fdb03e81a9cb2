/*
 * Opens the bond screen with account, uid, amount and service-phone extras, then waits for the
 * activity's private orderID to hold an order beginning with BZ1002. It then tries both channel
 * rows in turn: picking a channel enables submit, and submitting disables it until the unpaid
 * answer toasts a failure and enables it again, leaving the screen open.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.dorrivik.xiangxianshangchengpartner.activity.GuaranteeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class GuaranteeTest extends ServerTestBase {

    @Test
    public void bondOrderIsFetchedAndEitherChannelAnswersUnpaid() throws Exception {
        GuaranteeActivity a = start(GuaranteeActivity.class, new Intent(context(), GuaranteeActivity.class)
                .putExtra("userAccount", "13800000002").putExtra("uid", "1002")
                .putExtra("guarantee", "1000.00").putExtra("kefuTel", "400-800-1234"));
        // orderID has no getter, so it is read by reflection; getDeclaredField throws
        // NoSuchFieldException if the field is renamed.
        Field orderID = GuaranteeActivity.class.getDeclaredField("orderID");
        orderID.setAccessible(true);
        waitFor(() -> {
            try {
                // String.valueOf turns a still-null field into "null", so the poll keeps waiting
                // instead of failing.
                return String.valueOf(orderID.get(a)).startsWith("BZ1002");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("1000.00", text(a, R.id.tv_money));
        Button submit = a.findViewById(R.id.bt_submit);
        assertFalse(submit.isEnabled());
        for (int channel : new int[]{R.id.ll_wx, R.id.ll_ali}) {
            click(a.findViewById(channel));
            assertTrue(submit.isEnabled());
            ShadowToast.reset();
            submit.performClick();
            // Submit is disabled straight after the click, before idle runs the queued answer.
            assertFalse(submit.isEnabled());
            idle();
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
            assertTrue(submit.isEnabled());
        }
        assertFalse(a.isFinishing());
    }
}
