/*
 * Tests the user-info screen for partner 1001, who is signed in before each test. The screen shows
 * the server profile and enlarges the ID photo. A changed avatar and email are saved and read back
 * from the server. The phone is rebound through ChangePhoneActivity using the SMS code the stub
 * server recorded. loaded waits for the profile and is reused by SelectAddressTest.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static com.dorrivik.xiangxianshangchengpartner.RegisterTest.myInfo;
import static com.dorrivik.xiangxianshangchengpartner.RegisterTest.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.dorrivik.xiangxianshangchengpartner.activity.ChangePhoneActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.UserInforActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserInfoTest extends ServerTestBase {
    /**
     * NEW_PHONE differs from the seeded phone, so the rebind shows up on screen and in the
     * profile.
     */
    static final String NEW_PHONE = "13900000021";

    @Before
    public void signedIn() {
        signIn("1001", "13800000001");
    }

    /**
     * The profile arrives from OkHttp's thread, so the shown name marks it as loaded.
     */
    static UserInforActivity loaded(UserInforActivity a) {
        waitFor(() -> "张伟".equals(text(a, R.id.tv_name)));
        return a;
    }

    @Test
    public void userInfoShowsEditsAndSaves() throws Exception {
        UserInforActivity a = loaded(start(UserInforActivity.class));
        assertEquals("13800000001", text(a, R.id.tv_phone));
        assertEquals("330106198805120017", text(a, R.id.tv_id));
        assertEquals("zhangwei@example.com", text(a, R.id.et_email));
        RegisterTest.waitForImage(a, R.id.iv_front);
        // Clicking the ID photo adds an enlarged iv_image, and clicking that removes it again.
        click(a.findViewById(R.id.iv_front));
        ImageView big = a.findViewById(R.id.iv_image);
        assertNotNull(big.getDrawable());
        click(big);
        assertNull(a.findViewById(R.id.iv_image));
        click(a.findViewById(R.id.ll_phone));
        assertEquals(ChangePhoneActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // The test waits for the loaded avatar so that the later comparison is against it and not
        // against a placeholder.
        RegisterTest.waitForImage(a, R.id.iv_icon);
        Object avatar = ((ImageView) a.findViewById(R.id.iv_icon)).getDrawable();
        RegisterTest.pickPhoto(a, R.id.ll_icon);
        waitFor(() -> ((ImageView) a.findViewById(R.id.iv_icon)).getDrawable() != avatar);
        v(a, R.id.et_email).setText("new@example.com");
        click(v(a, R.id.tv_right));
        waitFor(a::isFinishing);
        JsonObject u = myInfo("1001");
        assertEquals("new@example.com", u.get("email").getAsString());
        // The saved icon must be an upload URL whose file name starts with digits and contains
        // _luban_.
        assertTrue(u.get("icon").getAsString().matches("https://203\\.0\\.113\\.10/upload/\\d+_luban_.*\\.jpg"));
    }

    @Test
    public void changePhoneRebindsAndUserInfoShowsIt() throws Exception {
        UserInforActivity a = loaded(start(UserInforActivity.class));
        click(a.findViewById(R.id.ll_phone));
        ChangePhoneActivity p = start(ChangePhoneActivity.class, nextStarted(a));
        assertFalse(p.findViewById(R.id.bt_submit).isEnabled());
        v(p, R.id.et_phone).setText(NEW_PHONE);
        click(v(p, R.id.tv_code));
        waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // The countdown label runs on a Timer, which ServerTestBase cancels after the test.
        waitFor(() -> text(p, R.id.tv_code).startsWith("已发送("));
        // server.lastCode returns the code the stub sent to NEW_PHONE.
        v(p, R.id.et_code).setText(server.lastCode(NEW_PHONE));
        click(p.findViewById(R.id.bt_submit));
        waitFor(p::isFinishing);
        // The already open user-info screen shows the new phone once the rebind screen finishes.
        assertEquals(NEW_PHONE, text(a, R.id.tv_phone));
        assertEquals(NEW_PHONE, myInfo("1001").get("phone").getAsString());
    }
}
