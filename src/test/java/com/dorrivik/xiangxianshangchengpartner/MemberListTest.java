/*
 * Runs the same flow for the leader and merchant lists through listCallAndSelect. The list is
 * paged past its first ten rows to the seeded total, the first row's phone button is dialed, and
 * tapping a row in normal mode must leave the screen open. It then reopens the list with the
 * isSelecte extra while a Picked subscriber is registered on the default EventBus. Tapping row 1
 * must post a Bundle with the expected fields and close the screen.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dorrivik.xiangxianshangchengpartner.activity.MyLeaderActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.MyMerchantActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

public class MemberListTest extends ServerTestBase {

    public static class Picked {
        Bundle got;

        @Subscribe
        public void on(Bundle b) {
            got = b;
        }
    }

    /** Pages (nowPage) to the seeded total, dials row 0, then in select mode row 1 posts its pick and closes. */
    private void listCallAndSelect(Class<? extends Activity> cls, int list, int total, String phone, int code, String key, String id, String name) {
        signIn("1001", "13800000001");
        Activity a = start(cls);
        ListView lv = a.findViewById(list);
        waitFor(() -> MessageTest.count(lv) == 10);
        // The first load-more pull is wrapped in refused, and only the second is expected to grow
        // the list to the total: 12 leaders or 11 merchants.
        refused(() -> MessageTest.pull(a.findViewById(R.id.xRV_refresh), -200));
        MessageTest.pull(a.findViewById(R.id.xRV_refresh), -200);
        waitFor(() -> MessageTest.count(lv) == total);
        CallTest.dial(a, MessageTest.row(lv, 0).findViewById(R.id.bt_submit), phone);
        click(MessageTest.row(lv, 0));
        assertFalse(a.isFinishing());

        Picked p = new Picked();
        EventBus.getDefault().register(p);
        try {
            Activity s = start(cls, new Intent(context(), cls).putExtra("isSelecte", true));
            ListView sl = s.findViewById(list);
            waitFor(() -> MessageTest.count(sl) == 10);
            click(MessageTest.row(sl, 1));
            assertEquals(code, p.got.getInt("requestCode"));
            // Keys are built from the prefix: "leader" gives leaderID and leaderName.
            assertEquals(id, p.got.getString(key + "ID"));
            assertEquals(name, p.got.getString(key + "Name"));
            assertTrue(s.isFinishing());
        } finally {
            // Unregistering in finally stops p from receiving posts in later tests, even when an
            // assertion above fails.
            EventBus.getDefault().unregister(p);
        }
    }

    @Test
    public void leadersPageCallAndSelect() {
        listCallAndSelect(MyLeaderActivity.class, R.id.lv_leader, 12, "13900000001", 1021, "leader", "2002", "孙军");
    }

    @Test
    public void merchantsPageCallAndSelect() {
        listCallAndSelect(MyMerchantActivity.class, R.id.lv_merchant, 11, "0571-88000001", 1022, "merchant", "3002", "绿源蔬菜");
    }
}
