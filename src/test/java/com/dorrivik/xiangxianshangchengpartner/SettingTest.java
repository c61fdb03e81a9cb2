/*
 * Exercises the settings screen and the screens it opens, against the stub server. The tests cover
 * the cache size and clearing it, the upgrade download through DownloadService and its failure
 * paths, and the entry rows. They also cover logout, the agreement list opening a web page, and
 * feedback. Most tests start a screen with ServerTestBase.start. The upgrade test builds its
 * screen with a controller so it can destroy it at the end. Results are read from views, toasts,
 * started intents and preferences.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorrivik.xiangxianshangchengpartner.activity.AgreementListActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.FeedbackActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.LoginActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.MainActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.ResetPasswordActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.SettingActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.WebActivity;
import com.dorrivik.xiangxianshangchengpartner.service.DownloadService;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.UserStateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SettingTest extends ServerTestBase {

    @Test
    public void cacheSizeShownThenClearedToZero() throws Exception {
        // A 2048-byte file under the cache dir is shown as "2.00K", that is 2048 / 1024 with two
        // decimals.
        File f = new File(context().getCacheDir(), "img/a.bin");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[2048]);
        SettingActivity a = start(SettingActivity.class);
        assertEquals("2.00K", text(a, R.id.tv_data));
        click(a.findViewById(R.id.ll_clear));
        assertEquals("是否清除应用缓存？", text(a, R.id.tv_content));
        click(a.findViewById(R.id.tv_confirm));
        assertFalse(f.exists());
        assertEquals("0.00K", text(a, R.id.tv_data));
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
        // With the cache now empty, the button only toasts and opens no dialog, so tv_confirm is
        // absent.
        click(a.findViewById(R.id.ll_clear));
        assertEquals("暂无缓存", ShadowToast.getTextOfLatestToast());
        assertNull(a.findViewById(R.id.tv_confirm));
    }

    @Test
    public void upgradeDownloadsThenRefusesUnsignedOrMissingFile() throws Exception {
        shadowOf(context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen is built through a controller rather than start, so the test can destroy it
        // and then check which receivers remain.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity a = c.get();
        // The version check answers from OkHttp's thread, so the test waits until tv_update shows
        // the offered 1.1.0.
        waitFor(() -> "1.1.0".equals(text(a, R.id.tv_update)));
        click(a.findViewById(R.id.ll_upgrade));
        assertTrue(text(a, R.id.tv_content).startsWith("发现新版本：V1.1.0"));
        click(a.findViewById(R.id.tv_confirm));
        assertEquals("0%", text(a, R.id.tv_update));
        // Robolectric only records the service intent. The test runs DownloadService itself with
        // buildService, using the URL the screen put in it.
        Intent s = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals("http://203.0.113.1/download/partner-1.1.0.apk", s.getStringExtra("url"));
        Robolectric.buildService(DownloadService.class, s).create().startCommand(0, 1);
        // The whole file is downloaded, since its length equals the stub file. It is still
        // refused: a failure toast, progress 100 but hidden, the version label back to 1.0.0, and
        // no install intent.
        assertEquals("下载失败", waitForToast());
        ProgressBar pb = a.findViewById(R.id.pb_download);
        assertEquals(100, pb.getProgress());
        assertEquals(View.GONE, pb.getVisibility());
        assertEquals("1.0.0", text(a, R.id.tv_update));
        File apk = new File(a.getFilesDir(), "update.apk");
        assertEquals(Files.size(Paths.get("stubs/server/files/download/partner-1.1.0.apk")), apk.length());
        assertNull(nextStarted(a));

        // A success broadcast for a deleted file must also end in the failure toast and start
        // nothing.
        apk.delete();
        ShadowToast.reset();
        a.sendBroadcast(new Intent(SettingActivity.ACTION_DOWNLOAD_SUCCESS).putExtra("file", apk));
        idle();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(a));

        ShadowToast.reset();
        // The same service intent is reused with a URL the stub does not serve. That fails and
        // leaves no apk behind.
        s.putExtra("url", "http://203.0.113.1/download/none.apk");
        Robolectric.buildService(DownloadService.class, s).create().startCommand(0, 2);
        assertEquals("下载失败", waitForToast());
        assertFalse(apk.exists());

        c.pause().stop().destroy();
        // After destroy, no registered receiver whose class name ends in DownloadReceiver may
        // remain.
        assertTrue(shadowOf(context()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver.getClass().getName().endsWith("DownloadReceiver")));
    }

    @Test
    public void entriesOpenTheirScreens() {
        SettingActivity a = start(SettingActivity.class);
        int[] ids = {R.id.ll_service, R.id.ll_private, R.id.ll_password, R.id.ll_feedback};
        // ids and to pair by index, and both agreement rows open the same list screen.
        Class<?>[] to = {AgreementListActivity.class, AgreementListActivity.class, ResetPasswordActivity.class, FeedbackActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(a.findViewById(ids[i]));
            assertEquals(to[i].getName(), nextStarted(a).getComponent().getClassName());
        }
    }

    @Test
    public void logoutClearsPrefsFinishesAllAndOpensLogin() {
        signIn("1001", "13800000001");
        MainActivity m = start(MainActivity.class);
        SettingActivity a = start(SettingActivity.class);
        while (nextStarted(a) != null) ;
        click(a.findViewById(R.id.bt_submit));
        assertEquals("是否安全退出当前账号？", text(a, R.id.tv_content));
        click(a.findViewById(R.id.tv_confirm));
        // Logout also finishes m, which was started earlier. It writes an empty uid and a
        // loginTimestamp of -1, and isLogin reads that pair as signed out.
        waitFor(a::isFinishing);
        assertTrue(m.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals("", SPUtils.get(context(), "uid", "x"));
        assertEquals(-1L, SPUtils.get(context(), "loginTimestamp", 0L));
        assertFalse(UserStateUtils.isLogin(context()));
    }

    @Test
    public void agreementRowOpensWebPageWithItsUrl() {
        AgreementListActivity a = start(AgreementListActivity.class);
        ListView lv = a.findViewById(R.id.lv_content);
        // The list fills from the server, so the test waits for three rows. Row 1's intent carries
        // the title that WebActivity shows, and the URL it loads.
        waitFor(() -> MessageTest.count(lv) == 3);
        lv.performItemClick(MessageTest.row(lv, 1), 1, 1);
        Intent i = nextStarted(a);
        assertEquals("隐私政策", i.getStringExtra("title"));
        WebActivity w = start(WebActivity.class, i);
        assertEquals("隐私政策", text(w, R.id.tv_title));
        assertEquals("https://203.0.113.10/page/agreement_privacy.html", shadowOf((WebView) w.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void feedbackSentThenBack() {
        signIn("1001", "13800000001");
        FeedbackActivity a = start(FeedbackActivity.class);
        // Submit stays disabled while the note is empty. setText alone enables it, with no looper
        // idle.
        assertFalse(a.findViewById(R.id.bt_submit).isEnabled());
        ((EditText) a.findViewById(R.id.et_note)).setText("希望增加导出账单");
        assertTrue(a.findViewById(R.id.bt_submit).isEnabled());
        click(a.findViewById(R.id.bt_submit));
        waitFor(a::isFinishing);
    }
}
