/*
 * Covers the message screen: paging with load-more, opening a web-type message, deleting,
 * refreshing, the end-of-list toast and the empty state. The static helpers pull, row and count
 * are shared with other tests. pull drives the refresh container with a four-event drag, row lays
 * the list out so its child views exist, and count reads the adapter size. open signs in, waits
 * for the first ten messages and loads more until all thirteen are listed.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.dorrivik.xiangxianshangchengpartner.activity.MessageActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.WebActivity;
import com.dorrivik.xiangxianshangchengpartner.bean.MessageBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends ServerTestBase {

    /** A drag on the refresh container: dy > 0 pulls down (refresh), dy < 0 pulls up at the bottom (load more). */
    static void pull(View refresh, int dy) {
        // The container's first child is a ScrollView. It is scrolled to the top for a refresh, or
        // to its content height for load-more, so the drag starts at the edge being pulled.
        ScrollView sv = (ScrollView) ((ViewGroup) refresh).getChildAt(0);
        sv.scrollTo(0, dy > 0 ? 0 : sv.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        // Four events are sent: DOWN, a half-way MOVE, a full MOVE and UP, all at x=50. For dy =
        // -200 the y values are 300, 200, 100 and 100.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}}) {
            MotionEvent m = MotionEvent.obtain(t, t, e[0], 50, 300 + e[1], 0);
            refresh.dispatchTouchEvent(m);
            m.recycle();
        }
        idle();
    }

    static View row(ListView lv, int pos) {
        // ListView only creates row views during layout. It is therefore measured at 320 px wide
        // with unspecified height and laid out, and getChildAt takes the position relative to the
        // first visible row.
        lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        lv.layout(0, 0, 320, lv.getMeasuredHeight());
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    static int count(ListView lv) {
        // count returns 0 while no adapter is set, so waits can poll it from the moment the screen
        // starts.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    private static MessageBean.DataListBean item(ListView lv, int i) {
        return (MessageBean.DataListBean) lv.getAdapter().getItem(i);
    }

    /**
     * The one-element array hands the list view back to the caller alongside the returned
     * activity.
     */
    private MessageActivity open(ListView[] lv) {
        signIn("1001", "13800000001");
        MessageActivity a = start(MessageActivity.class);
        lv[0] = a.findViewById(R.id.lv_message);
        waitFor(() -> count(lv[0]) == 10);
        refused(() -> pull(a.findViewById(R.id.xRV_refresh), -200));
        pull(a.findViewById(R.id.xRV_refresh), -200);
        waitFor(() -> count(lv[0]) == 13);
        return a;
    }

    @Test
    public void pagesOpensWebMessageAndDeletes() {
        ListView[] l = new ListView[1];
        MessageActivity a = open(l);
        ListView lv = l[0];
        int web = 0;
        while (!"0".equals(item(lv, web).getType())) web++;
        lv.performItemClick(row(lv, web), web, web);
        Intent i = nextStarted(a);
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(item(lv, web).getTitle(), i.getStringExtra("title"));
        assertEquals("https://203.0.113.10/page/notice_activity.html", i.getStringExtra("url"));

        // The deleted row's ID is kept so that, after the refresh, the test can check it is absent
        // from the first page.
        String id = item(lv, 0).getId();
        click(row(lv, 0).findViewById(R.id.tv_delete));
        // Deleting drops the count from 13 to 12. The refresh then restarts at page one with 10
        // items.
        waitFor(() -> count(lv) == 12);
        pull(a.findViewById(R.id.xRV_refresh), 200);
        waitFor(() -> count(lv) == 10);
        for (int k = 0; k < 10; k++) assertNotEquals(id, item(lv, k).getId());
    }

    @Test
    public void loadMoreStopsAfterLastPageAndRefreshRestartsAtPageOne() {
        ListView[] l = new ListView[1];
        MessageActivity a = open(l);
        ShadowToast.reset();
        pull(a.findViewById(R.id.xRV_refresh), -200);
        assertEquals("已加载最后一条数据", ShadowToast.getTextOfLatestToast());
        pull(a.findViewById(R.id.xRV_refresh), 200);
        waitFor(() -> count(l[0]) == 10);
        // Only the end-of-list toast has been shown since the reset, so the refresh shows none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, a.findViewById(R.id.tv_noData).getVisibility());
    }

    @Test
    public void noMessagesShowsEmptyState() {
        // Account 1005 is the one expected to have no messages.
        signIn("1005", "13800000005");
        MessageActivity a = start(MessageActivity.class);
        assertEquals("暂无消息记录", waitForToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_noData).getVisibility());
        assertEquals(0, count(a.findViewById(R.id.lv_message)));
    }
}
