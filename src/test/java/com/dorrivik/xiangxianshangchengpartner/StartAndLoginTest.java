/*
 * Covers launch routing and login. MainActivity sends a signed-out user to LoginActivity, and
 * stays open for a signed-in one. Login against the stub server routes each seeded account by its
 * state. UserStateUtils.isLogin reads the uid and loginTimestamp preferences that login, signIn
 * and logout write. login drives the real login screen and returns the intent it starts. The last
 * test checks SuccessActivity's text, buttons and dial action for each type.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.dorrivik.xiangxianshangchengpartner.activity.GuaranteeActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.LoginActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.MainActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.SuccessActivity;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.UserStateUtils;

import org.junit.Test;

public class StartAndLoginTest extends ServerTestBase {

    /** Logs in through LoginActivity; returns the screen it starts. */
    static Intent login(String phone, String password) {
        // The login answer comes from OkHttp's thread, so waitForStarted runs the looper until the
        // screen starts its next activity.
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.et_account, phone);
        type(a, R.id.et_password, password);
        click(a.findViewById(R.id.bt_submit));
        return waitForStarted(a);
    }

    @Test
    public void launcherOpensLoginSignedOutAndHomeSignedIn() {
        MainActivity out = start(MainActivity.class);
        // Signed out, home finishes itself at once and starts login.
        assertTrue(out.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(out).getComponent().getClassName());

        signIn("1001", "13800000001");
        MainActivity home = start(MainActivity.class);
        assertFalse(home.isFinishing());
        waitFor(() -> "张伟".equals(text(home, R.id.tv_name)));
    }

    @Test
    public void paidPartnerLogsInIsSavedAndRemembered() {
        // The time is taken before login so that the saved loginTimestamp can be bounded from
        // below.
        long before = System.currentTimeMillis();
        Intent next = login("13800000001", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // overTls shows that the userLogin call went through the CONNECT tunnel, that is over
        // HTTPS.
        assertTrue(server.overTls("userLogin"));
        assertEquals("1001", SPUtils.get(context(), "uid", ""));
        assertEquals("13800000001", SPUtils.get(context(), "userAccount", ""));
        assertTrue((Long) SPUtils.get(context(), "loginTimestamp", -1L) >= before);
        // A fresh login screen pre-fills the account that the last login saved.
        assertEquals("13800000001", text(start(LoginActivity.class), R.id.et_account));
    }

    @Test
    public void loginRoutesPendingFrozenAndUnpaid() {
        // The pending account opens SuccessActivity with type 1, showing the review note and the
        // service phone.
        Intent pending = login("13800000003", "123456");
        assertEquals(SuccessActivity.class.getName(), pending.getComponent().getClassName());
        assertEquals(1, pending.getIntExtra("successType", -1));
        SuccessActivity s = start(SuccessActivity.class, pending);
        assertTrue(text(s, R.id.tv_note).contains("审核中"));
        assertEquals("400-820-6688", text(s, R.id.tv_phone));

        Intent frozen = login("13800000004", "123456");
        assertEquals(2, frozen.getIntExtra("successType", -1));
        s = start(SuccessActivity.class, frozen);
        assertEquals("您的账号已被冻结", text(s, R.id.tv_note));
        // The frozen account gets type 2, which hides the submit button.
        assertEquals(View.GONE, s.findViewById(R.id.bt_submit).getVisibility());

        // The unpaid account opens GuaranteeActivity with its uid and guarantee amount. None of
        // these three logins saves a uid, so uid is still empty.
        Intent unpaid = login("13800000002", "123456");
        assertEquals(GuaranteeActivity.class.getName(), unpaid.getComponent().getClassName());
        assertEquals("1002", unpaid.getStringExtra("uid"));
        assertEquals("1000.00", unpaid.getStringExtra("guarantee"));
        assertEquals("", SPUtils.get(context(), "uid", ""));
    }

    @Test
    public void loginButtonNeedsAccountAndPassword() {
        // A saved userAccount pre-fills the field. The button needs both fields non-empty, and
        // clearing the account disables it again.
        SPUtils.put(context(), "userAccount", "13800000001");
        LoginActivity a = start(LoginActivity.class);
        View bt = a.findViewById(R.id.bt_submit);
        assertEquals("13800000001", text(a, R.id.et_account));
        assertFalse(bt.isEnabled());
        type(a, R.id.et_password, "123456");
        assertTrue(bt.isEnabled());
        type(a, R.id.et_account, "");
        assertFalse(bt.isEnabled());
    }

    @Test
    public void wrongPasswordIsRefusedAndButtonEnabledAgain() {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.et_account, "13800000001");
        type(a, R.id.et_password, "654321");
        click(a.findViewById(R.id.bt_submit));
        // A refused login toasts, enables the button again, starts nothing, and keeps the screen
        // open.
        assertEquals("密码错误", waitForToast());
        assertTrue(a.findViewById(R.id.bt_submit).isEnabled());
        assertNull(nextStarted(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void isLoginNeedsUidAndNoLoggedOutTimestamp() {
        // isLogin is false with an empty uid even if the timestamp is fresh, true once a uid is
        // set, and false again with timestamp -1.
        SPUtils.put(context(), "uid", "");
        SPUtils.put(context(), "loginTimestamp", System.currentTimeMillis());
        assertFalse(UserStateUtils.isLogin(context()));
        SPUtils.put(context(), "uid", "1001");
        assertTrue(UserStateUtils.isLogin(context()));
        SPUtils.put(context(), "loginTimestamp", -1L);
        assertFalse(UserStateUtils.isLogin(context()));
    }

    @Test
    public void resultScreenShowsTypeDialsServiceAndGoesBack() {
        Intent i = new Intent(context(), SuccessActivity.class).putExtra("successType", 0).putExtra("kefuTel", "400-820-6688");
        SuccessActivity reg = start(SuccessActivity.class, i);
        assertTrue(text(reg, R.id.tv_note).contains("审核中"));
        assertEquals("确定", text(reg, R.id.bt_submit));
        click(reg.findViewById(R.id.bt_submit));
        assertTrue(reg.isFinishing());

        // putExtra changes i itself, so this is the same intent with successType overwritten to 4,
        // which has its own note and button label.
        SuccessActivity w = start(SuccessActivity.class, i.putExtra("successType", 4));
        assertEquals("恭喜您提交成功", text(w, R.id.tv_note));
        assertEquals("我的钱包", text(w, R.id.bt_submit));
        shadowOf(w.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE granted, tv_phone starts an ACTION_DIAL intent for the kefuTel extra.
        click(w.findViewById(R.id.tv_phone));
        Intent dial = nextStarted(w);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-820-6688", dial.getDataString());
        click(w.findViewById(R.id.bt_submit));
        assertTrue(w.isFinishing());
    }
}
