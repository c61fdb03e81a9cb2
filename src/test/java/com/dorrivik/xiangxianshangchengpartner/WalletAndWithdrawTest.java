/*
 * Robolectric tests drive the wallet screen and the withdrawal form against the test server, each
 * signing in as user 1001 first. Each test starts an activity with intent extras, types and
 * clicks, then checks view texts, the intents started, toasts and the balance the server keeps.
 * The withdraw helper builds the same set of extras that the first test checks the wallet passes
 * on. The commission shown is amount × bankRate to two decimals.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dorrivik.xiangxianshangchengpartner.activity.BillListActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.MyWalletActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.SuccessActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.WebActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.WithdrawActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WalletAndWithdrawTest extends ServerTestBase {

    /**
     * balance or rate may be passed as null, to test the form with a missing extra.
     */
    private WithdrawActivity withdraw(String balance, String rate) {
        signIn("1001", "13800000001");
        Intent i = new Intent(context(), WithdrawActivity.class).putExtra("balance", balance).putExtra("bankRate", rate)
                .putExtra("bankName", "中国工商银行杭州文三路支行").putExtra("bankID", "6222021202001234567").putExtra("userName", "张伟").putExtra("kefuTel", "400-820-6688");
        return start(WithdrawActivity.class, i);
    }

    @Test
    public void walletShowsBalanceAndOpensRulesBillsAndWithdraw() {
        signIn("1001", "13800000001");
        MyWalletActivity w = start(MyWalletActivity.class, new Intent(context(), MyWalletActivity.class).putExtra("kefuTel", "400-820-6688"));
        // 194.05 is the server's balance for 1001 before any withdrawal; the last test checks it
        // is still that after both refusals.
        waitFor(() -> text(w, R.id.tv_money).equals("194.05"));
        click(w.findViewById(R.id.tv_right));
        Intent web = waitForStarted(w);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("交易规则", web.getStringExtra("title"));
        assertEquals("https://203.0.113.10/page/rule_trade.html", web.getStringExtra("url"));
        click(w.findViewById(R.id.ll_bill));
        assertEquals(BillListActivity.class.getName(), nextStarted(w).getComponent().getClassName());
        click(w.findViewById(R.id.ll_withdraw));
        Intent i = nextStarted(w);
        assertEquals(WithdrawActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("194.05", i.getStringExtra("balance"));
        assertEquals("0.006", i.getStringExtra("bankRate"));
        assertEquals("中国工商银行杭州文三路支行", i.getStringExtra("bankName"));
        assertEquals("6222021202001234567", i.getStringExtra("bankID"));
        assertEquals("张伟", i.getStringExtra("userName"));
        assertEquals("400-820-6688", i.getStringExtra("kefuTel"));
    }

    @Test
    public void withdrawShowsCommissionSubmitsAndServerKeepsIt() {
        WithdrawActivity w = withdraw("194.05", "0.006");
        assertEquals("张伟", text(w, R.id.et_name));
        type(w, R.id.et_money, "100");
        // 100 × 0.006 = 0.6, shown with two decimals as 0.60.
        assertEquals("0.60", text(w, R.id.tv_commission));
        click(w.findViewById(R.id.bt_submit));
        Intent next = waitForStarted(w);
        assertEquals(SuccessActivity.class.getName(), next.getComponent().getClassName());
        // The test pins the value 4 for successType.
        assertEquals(4, next.getIntExtra("successType", -1));
        assertTrue(w.isFinishing());
        // 194.05 − 100 = 94.05, so the server deducts the amount alone and not the 0.60
        // commission.
        assertEquals("94.05", server.balance("1001"));
        SuccessActivity result = start(SuccessActivity.class, next);
        assertEquals("400-820-6688", text(result, R.id.tv_phone));
        CallTest.dial(result, result.findViewById(R.id.tv_phone), "400-820-6688");
        BillListActivity bills = start(BillListActivity.class);
        waitFor(() -> text(bills, R.id.tv_out).equals("192.50"));
        assertEquals("94.05", text(bills, R.id.tv_withdraw));
    }

    @Test
    public void submitIsEnabledOnlyWithBankNameAccountAndAmount() {
        WithdrawActivity w = withdraw("194.05", "0.006");
        View submit = w.findViewById(R.id.bt_submit);
        assertFalse(submit.isEnabled());
        type(w, R.id.et_money, "50");
        assertTrue(submit.isEnabled());
        // 50 × 0.006 = 0.30.
        assertEquals("0.30", text(w, R.id.tv_commission));
        // Blanking any one of the four fields alone disables submit, and restoring it re-enables
        // it, so the name is required as well as bank, account and amount.
        for (int id : new int[]{R.id.et_bank, R.id.et_account, R.id.et_name, R.id.et_money}) {
            String was = text(w, id);
            type(w, id, "");
            assertFalse(submit.isEnabled());
            type(w, id, was);
            assertTrue(submit.isEnabled());
        }
        type(w, R.id.et_money, "");
        assertEquals("", text(w, R.id.tv_commission));
        // A lone "." gives no amount, so submit stays disabled.
        type(w, R.id.et_money, ".");
        assertFalse(submit.isEnabled());
        // With no bank rate, a valid amount still leaves submit disabled.
        WithdrawActivity noRate = withdraw("194.05", null);
        type(noRate, R.id.et_money, "50");
        assertFalse(noRate.findViewById(R.id.bt_submit).isEnabled());
    }

    @Test
    public void overBalanceIsRefusedByTheAppAndByTheServer() {
        // 60 exceeds the passed balance of 50, so the app refuses with a toast before any request,
        // and the button stays enabled.
        WithdrawActivity w = withdraw("50.00", "0.006");
        type(w, R.id.et_money, "60");
        click(w.findViewById(R.id.bt_submit));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertTrue(w.findViewById(R.id.bt_submit).isEnabled());
        // With no balance extra the refusal has its own message.
        WithdrawActivity none = withdraw(null, "0.006");
        type(none, R.id.et_money, "60");
        click(none.findViewById(R.id.bt_submit));
        assertEquals("暂无余额信息", ShadowToast.getTextOfLatestToast());

        // Clearing the toasts keeps waitForToast from matching the app's earlier 余额不足, so the
        // check below can only pass on the server's refusal.
        ShadowToast.reset();
        // The stale balance 99999 lets 500 pass the app's check, so the request reaches the
        // server, which holds only 194.05.
        WithdrawActivity stale = withdraw("99999", "0.006");
        View submit = stale.findViewById(R.id.bt_submit);
        type(stale, R.id.et_money, "500");
        submit.performClick();
        // Submit is disabled while the request is in flight and enabled again once the refusal
        // arrives.
        assertFalse(submit.isEnabled());
        assertEquals("余额不足", waitForToast());
        waitFor(submit::isEnabled);
        // Neither refused attempt opened another screen, and the server balance is unchanged.
        assertNull(nextStarted(stale));
        assertNull(nextStarted(w));
        assertEquals("194.05", server.balance("1001"));
    }
}
