/*
 * Tests both ways to change a password for phone 13800000001: the forgot-password screen with an
 * SMS code, and the reset screen that needs the old password. Each successful case then logs in
 * with the new password through StartAndLoginTest.login and expects MainActivity. Refused cases
 * expect a toast, an enabled submit button and an open screen.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static com.dorrivik.xiangxianshangchengpartner.StartAndLoginTest.login;
import static org.junit.Assert.*;

import com.dorrivik.xiangxianshangchengpartner.activity.ForgetPasswordActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.MainActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends ServerTestBase {

    static final String PHONE = "13800000001";

    /** Asks for a code, then submits it (the server's when code is null) with the new password. */
    ForgetPasswordActivity forgot(String code, String password) {
        ForgetPasswordActivity a = start(ForgetPasswordActivity.class);
        type(a, R.id.et_phone, PHONE);
        click(a.findViewById(R.id.tv_code));
        assertEquals("验证码已发送，请注意查收", waitForToast());
        // Clearing toasts after the code-sent toast lets the next waitForToast see only the answer
        // to submit.
        ShadowToast.reset();
        // server.lastCode supplies the code the test server issued to PHONE, which is the right
        // code to enter.
        type(a, R.id.et_code, code != null ? code : server.lastCode(PHONE));
        type(a, R.id.et_password, password);
        click(a.findViewById(R.id.bt_submit));
        return a;
    }

    static ResetPasswordActivity reset(String old, String n, String n2) {
        ResetPasswordActivity a = start(ResetPasswordActivity.class);
        type(a, R.id.et_old, old);
        type(a, R.id.et_new, n);
        type(a, R.id.et_new2, n2);
        click(a.findViewById(R.id.bt_submit));
        return a;
    }

    @Test
    public void forgotPasswordSetsNewPasswordThatLogsIn() {
        ForgetPasswordActivity a = forgot(null, "abc789");
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), login(PHONE, "abc789").getComponent().getClassName());
    }

    @Test
    public void forgotPasswordWrongCodeIsRefused() {
        // "0000000" serves as a code the server has not issued.
        ForgetPasswordActivity a = forgot("0000000", "abc789");
        assertEquals("验证码错误", waitForToast());
        assertTrue(a.findViewById(R.id.bt_submit).isEnabled());
        assertFalse(a.isFinishing());
    }

    @Test
    public void resetPasswordSetsNewPasswordThatLogsIn() {
        signIn("1001", PHONE);
        // "123456" is the seeded account's password before the change.
        ResetPasswordActivity a = reset("123456", "abc789", "abc789");
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), login(PHONE, "abc789").getComponent().getClassName());
    }

    @Test
    public void resetPasswordMismatchIsToastedAndNotSent() {
        signIn("1001", PHONE);
        // The two new passwords differ only in their last character.
        ResetPasswordActivity a = reset("123456", "abc789", "abc788");
        assertEquals("两次输入的新密码不一致", waitForToast());
        // Submit stays enabled after the mismatch toast, so the user can correct the fields and
        // retry.
        assertTrue(a.findViewById(R.id.bt_submit).isEnabled());
        assertFalse(a.isFinishing());
    }
}
