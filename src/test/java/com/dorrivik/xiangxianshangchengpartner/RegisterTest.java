/*
 * Registers a new partner with phone 13900000011 on the register screen. filled does the setup: it
 * enters each text field, asks for an SMS code, picks three ID photos through a faked picker
 * result, posts a location Bundle on the EventBus and chooses a four-level area, leaving the
 * agreement unticked. The tests check the submit button as fields change, the area popup, a
 * refused wrong code and a full registration. After registration, the server's services API
 * reports the new partner as user 1006.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivik.xiangxianshangchengpartner.activity.RegisterActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.SuccessActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.WebActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RegisterTest extends ServerTestBase {
    static final String PHONE = "13900000011";

    /**
     * findViewById's generic return lets v hand back a TextView directly, so id must name a
     * TextView or a subclass such as EditText.
     */
    static TextView v(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Taps the row, then answers the device picker it opens with a real small image file. */
    static void pickPhoto(Activity a, int row) throws Exception {
        // The storage and camera permissions are granted before the tap.
        shadowOf(a.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        click(a.findViewById(row));
        // The started intent must be ACTION_PICK. receiveResult then feeds back a file URI as if
        // the user had chosen it.
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = new File(a.getCacheDir(), "pick.png");
        // The sample image is copied into the app's cache directory. REPLACE_EXISTING lets all
        // three picks reuse the name pick.png.
        Files.copy(Paths.get("stubs/server/files/upload/id_front.png"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    static void waitForImage(Activity a, int id) {
        waitFor(() -> ((ImageView) a.findViewById(id)).getDrawable() != null);
    }

    static JsonObject myInfo(String uid) throws Exception {
        return services("{\"cmd\":\"myInfo\",\"uid\":\"" + uid + "\"}");
    }

    /**
     * services posts raw JSON to the partner services endpoint with a new OkHttpClient and parses
     * the response body as a JSON object. execute is synchronous, so the answer is ready when it
     * returns.
     */
    static JsonObject services(String json) throws Exception {
        Request r = new Request.Builder().url("https://203.0.113.10/api/partner/services")
                .post(RequestBody.create(json, MediaType.parse("application/json"))).build();
        return JsonParser.parseString(new OkHttpClient().newCall(r).execute().body().string()).getAsJsonObject();
    }

    /**
     * Opens the area popup, then clicks one row index per level. idle runs between clicks so each
     * next level is loaded before its row is clicked.
     */
    static void pickArea(Activity a, int... rows) {
        click(a.findViewById(R.id.ll_agency));
        for (int row : rows) {
            ((ListView) a.findViewById(R.id.lv_area)).performItemClick(null, row, row);
            idle();
        }
    }

    /** Everything a partner fills in, the agreement not yet ticked. */
    RegisterActivity filled(boolean rightCode) throws Exception {
        RegisterActivity a = start(RegisterActivity.class);
        v(a, R.id.et_name).setText("李四");
        v(a, R.id.et_phone).setText(PHONE);
        v(a, R.id.et_password).setText("123456");
        v(a, R.id.et_email).setText("lisi@example.com");
        v(a, R.id.et_id).setText("330106199001010011");
        click(v(a, R.id.tv_code));
        waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(a, R.id.tv_code).startsWith("已发送("));
        // "0" serves as a wrong code when rightCode is false.
        v(a, R.id.et_code).setText(rightCode ? server.lastCode(PHONE) : "0");
        for (int row : new int[]{R.id.ll_front, R.id.ll_back, R.id.ll_hand}) {
            pickPhoto(a, row);
        }
        // All three pictures are waited for after the last pick, each by its ImageView getting a
        // drawable.
        waitForImage(a, R.id.iv_front);
        waitForImage(a, R.id.iv_back);
        waitForImage(a, R.id.iv_hand);
        // The posted Bundle stands in for a picked location with requestCode 1014. Its address
        // text is what registerGoesToSuccess later reads from tv_address.
        Bundle b = new Bundle();
        b.putInt("requestCode", 1014);
        b.putString("address", "文三路便民超市 文三路88号");
        b.putString("lat", "30.274");
        b.putString("lng", "120.13");
        EventBus.getDefault().post(b);
        // Rows 2, 0, 1 and 0 pick one entry at each of the four area levels.
        pickArea(a, 2, 0, 1, 0);
        return a;
    }

    @Test
    public void registerGoesToSuccess() throws Exception {
        RegisterActivity a = filled(true);
        assertEquals("文三路便民超市 文三路88号", text(a, R.id.tv_address));
        // Tapping the agreement text opens the rules page in WebActivity, while tapping
        // ll_agreement ticks the box.
        click(v(a, R.id.tv_agreement));
        Intent web = nextStarted(a);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://203.0.113.10/page/rule_register.html", web.getStringExtra("url"));
        click(a.findViewById(R.id.ll_agreement));
        click(a.findViewById(R.id.bt_submit));
        Intent next = waitForStarted(a);
        assertEquals(SuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("successType", -1));
        // myInfo for 1006 reads back the account this registration created on the test server.
        JsonObject u = myInfo("1006");
        assertEquals(PHONE, u.get("phone").getAsString());
        assertEquals("李四", u.get("username").getAsString());
        assertEquals("30.274", u.get("lat").getAsString());
        String front = u.get("image1").getAsString();
        // The uploaded front photo's URL has a number and "_luban_" before a .jpg name. The back
        // and in-hand photo URLs must differ from it.
        assertTrue(front, front.matches("https://203\\.0\\.113\\.10/upload/\\d+_luban_.*\\.jpg"));
        assertNotEquals(front, u.get("image2").getAsString());
        assertNotEquals(front, u.get("image3").getAsString());
    }

    @Test
    public void submitNeedsEveryFieldAndTheAgreement() throws Exception {
        RegisterActivity a = filled(true);
        View submit = a.findViewById(R.id.bt_submit);
        assertFalse(submit.isEnabled());
        click(a.findViewById(R.id.ll_agreement));
        assertTrue(submit.isEnabled());
        // Two levels are picked, then the popup's outer container, the list's grandparent, is
        // tapped to close it unfinished, which disables submit until a full four-level pick.
        pickArea(a, 1, 1);
        click((View) a.findViewById(R.id.lv_area).getParent().getParent());
        assertFalse(submit.isEnabled());
        pickArea(a, 1, 1, 1, 2);
        assertTrue(submit.isEnabled());
        click(a.findViewById(R.id.ll_agreement));
        assertFalse(submit.isEnabled());
        click(a.findViewById(R.id.ll_agreement));
        // Clearing the email disables submit, and any non-empty address enables it again.
        v(a, R.id.et_email).setText("");
        assertFalse(submit.isEnabled());
        v(a, R.id.et_email).setText("x@example.com");
        assertTrue(submit.isEnabled());
        // Changing the phone disables submit and returns the code button to its initial text.
        v(a, R.id.et_phone).setText("13900000012");
        assertFalse(submit.isEnabled());
        assertEquals("获取验证码", text(a, R.id.tv_code));
    }

    @Test
    public void areaPopupFillsAgencyOnlyAtTheFourthLevel() {
        RegisterActivity a = start(RegisterActivity.class);
        pickArea(a, 1, 1);
        click((View) a.findViewById(R.id.lv_area).getParent().getParent());
        // After the unfinished close the popup list is gone and the agency stays empty.
        assertNull(a.findViewById(R.id.lv_area));
        assertEquals("", text(a, R.id.tv_agency));
        pickArea(a, 1, 1, 1, 2);
        assertNull(a.findViewById(R.id.lv_area));
        // Picking rows 1, 1, 1 and 2 fills the agency with the four level names joined by spaces.
        assertEquals("广东省 深圳市 南山区 粤海街道", text(a, R.id.tv_agency));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        RegisterActivity a = filled(false);
        click(a.findViewById(R.id.ll_agreement));
        click(a.findViewById(R.id.bt_submit));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.bt_submit).isEnabled());
        // nextStarted returning null means the refused submit started no screen.
        assertNull(nextStarted(a));
        assertFalse(a.isFinishing());
        // User 1006, the ID a successful registration gets, answers errorCode "1", so no account
        // was created.
        assertEquals("1", myInfo("1006").get("errorCode").getAsString());
    }
}
