/*
 * Robolectric tests of the bill list, order list, order detail, and the leader and merchant
 * pickers, built on ServerTestBase helpers. Each test signs in as uid 1001, starts a screen, and
 * polls with waitFor until the asynchronous loads fill the list or totals. It then checks the
 * figures for the chosen filter. Helpers read rows through the adapter, trigger paging by
 * scrolling to the bottom and dragging the refresh view, and confirm the date and time dialogs
 * that the filter fields open.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static com.dorrivik.xiangxianshangchengpartner.HomeTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.dorrivik.xiangxianshangchengpartner.activity.BillListActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.MyLeaderActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.MyMerchantActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.OrderDetailActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.OrderListActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class BillAndOrderTest extends ServerTestBase {

    private OrderListActivity orders;

    @After
    public void unregister() {
        if (orders != null) EventBus.getDefault().unregister(orders);
    }

    private static int rows(Activity a, int list) {
        ListView lv = a.findViewById(list);
        // A missing adapter counts as zero rows, so waitFor can poll before the first response
        // arrives.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    private static View row(Activity a, int list, int i) {
        ListView lv = a.findViewById(list);
        // Builds the row view from the adapter with no convertView, so it reflects the data at
        // index i whether or not the ListView has laid it out.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static void loadMore(Activity a) {
        ViewGroup x = a.findViewById(R.id.xRV_refresh);
        ((ScrollView) x.getChildAt(0)).scrollTo(0, 1 << 20);
        drag(x, -200);
    }

    /** Picks a day and a time in the date and time dialogs the view opens. */
    private static void pick(Activity a, int id, LocalDate d, int h, int m) {
        // Tapping the field opens the date dialog first; confirming it brings up the time dialog,
        // and each is fetched as the latest dialog shown.
        click(a.findViewById(id));
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0 while LocalDate months run 1-12, hence the minus one.
        dp.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive-button handler run, and the next dialog appear, before the test reads
        // it.
        idle();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(h, m);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private OrderListActivity orderList(int type) {
        signIn("1001", "13800000001");
        // orderType selects which orders the screen loads; the tests below use values 0 to 3.
        orders = start(OrderListActivity.class, new Intent(context(), OrderListActivity.class).putExtra("orderType", type));
        return orders;
    }

    @Test
    public void billsShowTotalsRowsPagesFilterAndOpenOrder() throws Exception {
        signIn("1001", "13800000001");
        BillListActivity b = start(BillListActivity.class);
        // Ten rows is one page; the single loadMore below brings it to 20.
        waitFor(() -> rows(b, R.id.lv_bill) == 10);
        assertEquals("286.55", text(b, R.id.tv_in));
        assertEquals("92.50", text(b, R.id.tv_out));
        // Withdrawable is income minus spending: 286.55 - 92.50 = 194.05.
        assertEquals("194.05", text(b, R.id.tv_withdraw));
        View first = row(b, R.id.lv_bill, 0);
        assertEquals("订单收益", text(first, R.id.tv_title));
        assertEquals("+ 6.00", text(first, R.id.tv_money));
        loadMore(b);
        waitFor(() -> rows(b, R.id.lv_bill) == 20);
        ListView lv = b.findViewById(R.id.lv_bill);
        // Clicks position 0 with the row view built before paging; it opens order 5003, the first
        // bill's order.
        lv.performItemClick(first, 0, 0);
        Intent detail = nextStarted(b);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5003", detail.getStringExtra("orderID"));
        // A withDrawMoney call for 1.00 goes through RegisterTest.services, so after the search
        // button the list is back to one page of 10 and spending reads 92.50 + 1.00 = 93.50.
        RegisterTest.services("{\"cmd\":\"withDrawMoney\",\"uid\":\"1001\",\"amount\":\"1.00\"}");
        click(b.findViewById(R.id.bt_search));
        waitFor(() -> rows(b, R.id.lv_bill) == 10 && text(b, R.id.tv_out).equals("93.50"));

        LocalDate yesterday = LocalDate.now().minusDays(1);
        pick(b, R.id.tv_start, yesterday, 0, 0);
        pick(b, R.id.tv_end, yesterday, 23, 59);
        // Yesterday from 00:00 to 23:59 holds 5 bills with 37.89 income and no spending.
        waitFor(() -> rows(b, R.id.lv_bill) == 5 && text(b, R.id.tv_in).equals("37.89"));
        assertEquals("0.00", text(b, R.id.tv_out));
        // An end equal to the start, 00:00 to 00:00, gives no rows and shows the no-data label;
        // restoring 23:59 brings the 5 rows back and hides it.
        pick(b, R.id.tv_end, yesterday, 0, 0);
        waitFor(() -> rows(b, R.id.lv_bill) == 0);
        assertEquals(View.VISIBLE, b.findViewById(R.id.tv_noData).getVisibility());
        pick(b, R.id.tv_end, yesterday, 23, 59);
        waitFor(() -> rows(b, R.id.lv_bill) == 5);
        assertEquals(View.GONE, b.findViewById(R.id.tv_noData).getVisibility());
    }

    @Test
    public void ordersFilterByPickedLeaderAndDatesAndOpenDetail() {
        OrderListActivity o = orderList(2);
        waitFor(() -> rows(o, R.id.lv_order) == 10);
        assertEquals("226.34", text(o, R.id.tv_in));
        // Type 2 shows the leader filter and hides the merchant filter; type 3 does the reverse,
        // as orderTypesAndMerchantPickReachTheServer checks.
        assertEquals(View.GONE, o.findViewById(R.id.ll_merchant).getVisibility());
        click(o.findViewById(R.id.ll_leader));
        Intent pickLeader = nextStarted(o);
        // The picker is opened in selection mode through the isSelecte extra; its intent is then
        // started as a real MyLeaderActivity for the test to drive.
        assertTrue(pickLeader.getBooleanExtra("isSelecte", false));
        MyLeaderActivity leaders = start(MyLeaderActivity.class, pickLeader);
        waitFor(() -> rows(leaders, R.id.lv_leader) > 0);
        click(row(leaders, R.id.lv_leader, 0).findViewById(R.id.ll_leader));
        // Choosing a leader finishes the picker, and the order list reloads for that leader: 2
        // rows, 17.32 income.
        assertTrue(leaders.isFinishing());
        waitFor(() -> rows(o, R.id.lv_order) == 2 && text(o, R.id.tv_in).equals("17.32"));
        assertEquals("刘芳", text(o, R.id.tv_leader));

        // A start of today at 00:00 narrows the leader's orders to one, order 5001.
        pick(o, R.id.tv_start, LocalDate.now(), 0, 0);
        waitFor(() -> rows(o, R.id.lv_order) == 1 && text(o, R.id.tv_in).equals("3.88"));
        click(row(o, R.id.lv_order, 0).findViewById(R.id.ll_order));
        Intent detail = nextStarted(o);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5001", detail.getStringExtra("orderID"));
    }

    @Test
    public void orderDetailShowsTheOrder() {
        signIn("1001", "13800000001");
        OrderDetailActivity d = start(OrderDetailActivity.class,
                new Intent(context(), OrderDetailActivity.class).putExtra("orderID", "5003"));
        // The order number appears once the detail request returns, so it serves as the wait
        // condition for every other field.
        waitFor(() -> text(d, R.id.tv_num).equals("XS20245003"));
        assertEquals("6.00", text(d, R.id.tv_money));
        assertEquals("120.00", text(d, R.id.tv_pay));
        assertEquals("老街粮油", text(d, R.id.tv_merchant));
        // The creation time is today at 18:34:00, so the server data is dated relative to the
        // current day.
        assertEquals(LocalDate.now() + " 18:34:00", text(d, R.id.tv_create));
        assertEquals(View.GONE, d.findViewById(R.id.ll_leader).getVisibility());
    }

    @Test
    public void orderTypesAndMerchantPickReachTheServer() {
        // Expected income per orderType 0 to 3: types 0 and 1 equal the bill total, and 226.34 +
        // 60.21 = 286.55.
        String[] income = {"286.55", "286.55", "226.34", "60.21"};
        for (int t = 0; t < 4; t++) {
            OrderListActivity o = orderList(t);
            // 0.00 is treated as not loaded yet, so any other total ends the wait.
            waitFor(() -> !text(o, R.id.tv_in).equals("0.00"));
            assertEquals(income[t], text(o, R.id.tv_in));
            // Each loop activity is unregistered here, since the orders field keeps only the last
            // one for the @After hook.
            EventBus.getDefault().unregister(o);
        }
        OrderListActivity o = orderList(3);
        waitFor(() -> rows(o, R.id.lv_order) == 10);
        assertEquals(View.GONE, o.findViewById(R.id.ll_leader).getVisibility());
        click(o.findViewById(R.id.ll_merchant));
        MyMerchantActivity shops = start(MyMerchantActivity.class, nextStarted(o));
        waitFor(() -> rows(shops, R.id.lv_merchant) > 0);
        click(row(shops, R.id.lv_merchant, 0).findViewById(R.id.ll_merchant));
        // The first merchant narrows type 3 to a single order with 8.40 income.
        waitFor(() -> rows(o, R.id.lv_order) == 1 && text(o, R.id.tv_in).equals("8.40"));
        assertEquals("鲜果坊", text(o, R.id.tv_merchant));
    }

    @Test
    public void orderPagingStopsAtTheLastPage() {
        OrderListActivity o = orderList(3);
        waitFor(() -> rows(o, R.id.lv_order) == 10);
        // The first load-more runs inside refused; the second then adds the one remaining order
        // for 11 rows.
        refused(() -> loadMore(o));
        loadMore(o);
        waitFor(() -> rows(o, R.id.lv_order) == 11);
        loadMore(o);
        // A load-more past the last page adds nothing and shows the last-data toast; the search
        // button then resets to the first page of 10.
        assertEquals("已加载最后一条数据", ShadowToast.getTextOfLatestToast());
        assertEquals(11, rows(o, R.id.lv_order));
        click(o.findViewById(R.id.bt_search));
        waitFor(() -> rows(o, R.id.lv_order) == 10);
    }
}
