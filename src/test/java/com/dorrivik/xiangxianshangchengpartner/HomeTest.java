/*
 * Signs in as user 1001, opens the home screen and checks every tile's text against the seeded
 * account once the share code appears. Opening the message list marks the messages read. The
 * static drag helper then sends a synthetic gesture to the pull-to-refresh container, and that
 * refresh is expected to hide the unread dot. Finally, each tile is tapped and the next started
 * intent is checked for its target and extras.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorrivik.xiangxianshangchengpartner.activity.MainActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.MessageActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.MyLeaderActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.MyMerchantActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.MyWalletActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.OrderListActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.SettingActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.ShareActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.UserInforActivity;

import org.junit.Test;

public class HomeTest extends ServerTestBase {

    /** A finger drag on v by dy pixels (down, moves, up). */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // Starting at y=10 for a downward drag, or at 10 - dy for an upward one, keeps every point
        // at or above 10: dy = -200 starts at 210 and ends at 10.
        float y = dy > 0 ? 10 : 10 - dy;
        // Seven events go out: i=0 is DOWN, i=1..5 are MOVEs stepping dy/5 each, and i=6 is UP at
        // the last move's point, because Math.min caps the factor at 5.
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the down time t, and each one's event time is 20 ms later than the
            // previous one's.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 10, y + dy * Math.min(i, 5) / 5, 0);
            v.dispatchTouchEvent(e);
            // After dispatch, recycle returns the event to MotionEvent's pool, so e must not be
            // used again.
            e.recycle();
        }
        idle();
    }

    @Test
    public void homeFillsTilesRefreshesAndOpensEveryScreen() {
        signIn("1001", "13800000001");
        MainActivity a = start(MainActivity.class);
        // The share code is the value waited on. Once it matches, the remaining text fields are
        // read without waiting.
        waitFor(() -> text(a, R.id.tv_code).equals("ZW8A31"));
        assertEquals("张伟", text(a, R.id.tv_name));
        assertEquals("12", text(a, R.id.tv_leader));
        assertEquals("11", text(a, R.id.tv_merchant));
        assertEquals("194.05", text(a, R.id.tv_wallet));
        assertEquals("286.55", text(a, R.id.tv_all));
        assertEquals("31.56", text(a, R.id.tv_today));
        assertEquals("226.34", text(a, R.id.tv_leaderMoney));
        assertEquals("60.21", text(a, R.id.tv_merchantMoney));
        assertEquals("400-820-6688", text(a, R.id.tv_phone));
        View dot = a.findViewById(R.id.iv_left);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // the avatar, circle-cropped to the 56dp view (the default image is 64 px)
        ImageView icon = a.findViewById(R.id.iv_icon);
        waitFor(() -> icon.getDrawable() != null && icon.getDrawable().getIntrinsicWidth() == 56);

        // reading the messages clears the dot on the next pull-down
        ListView messages = start(MessageActivity.class).findViewById(R.id.lv_message);
        // The adapter is only set after the message list has loaded, so the read has happened
        // before the home screen refreshes.
        waitFor(() -> messages.getAdapter() != null);
        drag(a.findViewById(R.id.xRV_refresh), 200);
        waitFor(() -> dot.getVisibility() == View.GONE);

        // Each row pairs a tile ID with one of two things: the Activity class it should open, or,
        // for the four earnings tiles, the orderType int expected on the OrderListActivity intent
        // (0 to 3).
        Object[][] tiles = {{R.id.ll_left, MessageActivity.class}, {R.id.ll_right, SettingActivity.class},
                {R.id.ll_infor, UserInforActivity.class}, {R.id.ll_wallet, MyWalletActivity.class},
                {R.id.ll_leader, MyLeaderActivity.class}, {R.id.ll_merchant, MyMerchantActivity.class},
                {R.id.ll_share, ShareActivity.class}, {R.id.ll_all, 0}, {R.id.ll_today, 1},
                {R.id.ll_leaderMoney, 2}, {R.id.ll_merchantMoney, 3}};
        for (Object[] tile : tiles) {
            click(a.findViewById((Integer) tile[0]));
            Intent i = nextStarted(a);
            // An Integer entry means an order-list tile, so both the class and the orderType extra
            // are checked. A Class entry is checked by name only.
            if (tile[1] instanceof Integer) {
                assertEquals(OrderListActivity.class.getName(), i.getComponent().getClassName());
                assertEquals(tile[1], i.getIntExtra("orderType", -1));
            } else {
                assertEquals(((Class<?>) tile[1]).getName(), i.getComponent().getClassName());
            }
            // Only the wallet and share tiles carry extras that are checked: the service phone and
            // the share code already seen on this screen.
            if (tile[1] == MyWalletActivity.class) assertEquals("400-820-6688", i.getStringExtra("kefuTel"));
            if (tile[1] == ShareActivity.class) assertEquals("ZW8A31", i.getStringExtra("shareCode"));
        }
    }
}
