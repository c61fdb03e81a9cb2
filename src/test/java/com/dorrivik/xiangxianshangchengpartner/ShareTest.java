/*
 * Tests the share screen reached from the home screen's share tile. Choosing the leader or
 * merchant invite adds a ShareView overlay, whose buttons share to a platform or save the poster.
 * openShare swaps the screen's share listener for a proxy that records the platform given to each
 * onStart call. The merchant QR bitmap is decoded to check the invite link. Other tests cover
 * refusals for a partner without rights and for a screen opened without the home intent, and the
 * WeChat callback entry declared in the manifest.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrivik.xiangxianshangchengpartner.activity.MainActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.ShareActivity;
import com.dorrivik.xiangxianshangchengpartner.view.ShareView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareTest extends ServerTestBase {

    /**
     * Platforms in the order their shares started; a fresh list for each test instance.
     */
    private final List<Object> shared = new ArrayList<>();

    /** Opens ShareActivity from the home screen's share tile, recording the platforms shared to. */
    private ShareActivity openShare(String uid) throws Exception {
        // The account is built from the uid: "1001" gives substring "001", hence "13800000001".
        signIn(uid, "13800000" + uid.substring(1));
        MainActivity main = start(MainActivity.class);
        // Home must have loaded the invite code before the tile is clicked. The bare screen below,
        // started without this intent, has no QR.
        waitFor(() -> main.<TextView>findViewById(R.id.tv_code).length() > 0);
        click(main.findViewById(R.id.ll_share));
        ShareActivity share = start(ShareActivity.class, nextStarted(main));
        Field f = ShareActivity.class.getDeclaredField("umShareListener");
        f.setAccessible(true);
        // The private listener is replaced after start by a proxy. It returns null for every
        // method and records a[0], the platform, only on onStart.
        f.set(share, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{UMShareListener.class},
                (p, m, a) -> {
                    if ("onStart".equals(m.getName())) shared.add(a[0]);
                    return null;
                }));
        return share;
    }

    private static View popup(ShareActivity a, int id) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // The overlay is added as the last child of the content view, so popup waits for it there
        // before looking up the id inside it.
        waitFor(() -> content.getChildAt(content.getChildCount() - 1) instanceof ShareView);
        return content.getChildAt(content.getChildCount() - 1).findViewById(id);
    }

    private static String saved(ShareActivity a) {
        // Resetting first makes waitForToast wait for the save result rather than return an
        // earlier toast.
        ShadowToast.reset();
        click(popup(a, R.id.bt_submit));
        return waitForToast();
    }

    @Test
    public void invitesLeaderAndMerchant() throws Exception {
        // Storage permissions are granted so the poster can be saved to the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareActivity a = openShare("1001");
        click(a.findViewById(R.id.ll_leader));
        assertEquals(View.GONE, popup(a, R.id.ll_qq).getVisibility());
        assertEquals("ZW8A31", ((TextView) popup(a, R.id.tv_code)).getText().toString());
        click(popup(a, R.id.ll_wx));
        waitFor(() -> shared.equals(Arrays.asList(SHARE_MEDIA.WEIXIN)));
        click(a.findViewById(R.id.ll_leader));
        assertEquals("已保存到相册", saved(a));

        // Three merchant shares follow the earlier leader WX share, which gives the four-entry
        // list below.
        for (int id : new int[]{R.id.ll_wx, R.id.ll_qq, R.id.ll_pyq}) {
            click(a.findViewById(R.id.ll_merchant));
            click(popup(a, id));
        }
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE), shared);
        // The iv_code pixels are read into an ARGB array, binarized, and decoded with ZXing's
        // QRCodeReader.
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        assertEquals("https://m.shop.example/dist_regist/#/index/ZW8A31", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
        click(a.findViewById(R.id.ll_merchant));
        assertEquals("已保存到相册", saved(a));
    }

    @Test
    public void refusesWithoutQrOrRight() throws Exception {
        // Partner 1005 has neither invite right, so each choice only toasts.
        ShareActivity a = openShare("1005");
        click(a.findViewById(R.id.ll_leader));
        assertEquals("您尚未拥有团长推广权限\n请联系客服进行开通", ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.ll_merchant));
        assertEquals("您尚未拥有商家推广权限\n请联系客服进行开通", ShadowToast.getTextOfLatestToast());
        ShareActivity bare = start(ShareActivity.class);
        for (int id : new int[]{R.id.ll_leader, R.id.ll_merchant}) {
            ShadowToast.reset();
            click(bare.findViewById(id));
            assertEquals("暂无推广二维码", ShadowToast.getTextOfLatestToast());
        }
        // Only one child under content shows that no overlay was added for the bare screen.
        assertEquals(1, bare.<ViewGroup>findViewById(android.R.id.content).getChildCount());
    }

    @Test
    public void wxEntryIsRegisteredOnUmengCallback() throws Exception {
        // WXEntryActivity is resolved by class name through the manifest. It must be exported,
        // extend WXCallbackActivity, and finish at once when started with no data.
        ActivityInfo info = context().getPackageManager().resolveActivity(new Intent()
                .setClassName(context(), "com.dorrivik.xiangxianshangchengpartner.wxapi.WXEntryActivity"), 0).activityInfo;
        assertTrue(info.exported);
        Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
        assertTrue(WXCallbackActivity.class.isAssignableFrom(cls));
        assertTrue(Robolectric.buildActivity(cls).setup().get().isFinishing());
    }
}
