package com.dorrivik.xiangxianshangchengpartner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.dorrivik.xiangxianshangchengpartner.activity.GuaranteeActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.MainActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.ShareActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.SuccessActivity;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.shadows.ShadowActivity;

/**
 * Checks that the customer-service phone dials from the main screen and from the success,
 * guarantee and share screens. On the main screen the number comes from the server; on the other
 * three it comes from the kefuTel extra. dial drains pending intents and taps the view. It asserts
 * the CALL_PHONE request, grants it, feeds the result back, and checks the ACTION_DIAL intent.
 * Finally it denies the permission again so each screen starts without it.
 */
public class CallTest extends ServerTestBase {

    /** Tap without CALL_PHONE -> the request; the grant answered -> ACTION_DIAL tel:number. */
    static void dial(Activity a, View phone, String number) {
        while (nextStarted(a) != null) ;
        // Pending started intents were drained just before this, so nextStarted below returns only
        // what this tap causes.
        click(phone);
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, r.requestedPermissions);
        // Robolectric records the permission request as a started intent with this action;
        // consuming it leaves the dial intent next.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(a).getAction());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Granting alone does not dial; the activity acts only when onRequestPermissionsResult
        // runs with the granted result.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent i = nextStarted(a);
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:" + number, i.getDataString());
        // Revoking restores the no-permission state so the next screen's tap again asks for it.
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
    }

    @Test
    public void servicePhoneDialsOnEveryScreen() {
        signIn("1001", "13800000001");
        MainActivity m = start(MainActivity.class);
        TextView tel = m.findViewById(R.id.tv_phone);
        // The main screen's number arrives asynchronously, so the test waits for it before
        // tapping.
        waitFor(() -> "400-820-6688".contentEquals(tel.getText()));
        dial(m, tel, "400-820-6688");
        for (Class<? extends Activity> c : Arrays.asList(SuccessActivity.class, GuaranteeActivity.class, ShareActivity.class)) {
            // Every screen gets the same extras, and the dial check expects the kefuTel number,
            // which differs from the main screen's, so the source is unambiguous.
            Activity a = start(c, new Intent(context(), c).putExtra("successType", 2).putExtra("kefuTel", "400-820-6699"));
            dial(a, a.findViewById(R.id.tv_phone), "400-820-6699");
        }
    }
}
