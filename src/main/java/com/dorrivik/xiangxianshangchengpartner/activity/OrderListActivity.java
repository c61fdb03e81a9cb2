/*
 * Shows a paged list of partner orders fetched from a server, filtered by order type, leader,
 * merchant and a start/end time range. Each request is built by getOrderListData from activity
 * fields and the two time labels. Its callback tracks the requested and last-loaded page, then
 * hands the response to setOrderListData, which updates the page count and income and replaces or
 * appends rows. Leader and merchant choices arrive as EventBus Bundle events. New times come from
 * date-then-time picker dialogs. Each filter change clears the rows and reloads page 1, so
 * currentIndex, loadedIndex, maxIndex, dataList and the adapter form the shared paging state.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andview.refreshview.XRefreshView;
import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.bean.OrderListBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;
import com.dorrivik.xiangxianshangchengpartner.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 订单列表
 */
public class OrderListActivity extends BaseActivity {

    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_leader)
    ImageView ivLeader;
    @BindView(R.id.tv_leader)
    TextView tvLeader;
    @BindView(R.id.ll_leader)
    LinearLayout llLeader;
    @BindView(R.id.v_bar)
    View vBar;
    @BindView(R.id.iv_merchant)
    ImageView ivMerchant;
    @BindView(R.id.tv_merchant)
    TextView tvMerchant;
    @BindView(R.id.ll_merchant)
    LinearLayout llMerchant;
    @BindView(R.id.tv_start)
    TextView tvStart;
    @BindView(R.id.tv_end)
    TextView tvEnd;
    @BindView(R.id.bt_search)
    Button btSearch;
    @BindView(R.id.tv_in)
    TextView tvIn;
    @BindView(R.id.tv_noData)
    TextView tvNoData;
    @BindView(R.id.lv_order)
    MyListView lvOrder;

    /**
     * Picked start and end moments, kept only to check that start is not after end; the server
     * receives the text of tvStart and tvEnd, not these objects.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Read from the launching intent, -1 when the extra is absent and 0 when there are no extras;
     * values 2 and 3 add a "type" filter and hide one filter bar.
     */
    private int orderType;

    /**
     * From shared preferences under "uid"; merchantID is sent as "shopid" and stays null until a
     * merchant event supplies one.
     */
    private String userID;
    private String merchantID;

    /**
     * Adopted from the first non-empty response and then mutated in place; the adapter holds this
     * same list, so every clear or addAll must be followed by notifyDataSetChanged.
     */
    private ArrayList<OrderListBean.DataListBean> dataList;
    private OrderListBean.DataListAdapter dataListAdapter;

    private final int LIST_PAGE_COUNT = 10;
    /**
     * 1-based page being requested, sent as "pageNow"; reset to 1 by refresh, search, filter
     * changes and onResume.
     */
    private int currentIndex;
    private int loadedIndex;//最后成功加载的页，请求失败时退回到它
    /**
     * Total page count from the last response that carried one; while it is still 0, the first
     * load-more computes page 2 > 0 and stops at once.
     */
    private int maxIndex;
    @BindView(R.id.xRV_refresh)
    XRefreshView xRVRefresh;
    /**
     * Sent as "groupid"; set by the leader event.
     */
    private String leaderID;

    /**
     * Each return to the foreground reloads page 1 with the current filters, so the list is
     * refetched after coming back from the detail or selection screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getLeaderListData();
        getMerchantListData();
        currentIndex = 1;
        getOrderListData();
    }

    @Override
    protected void addView() {

    }

    @Override
    protected void getData() {
        initTopBar();
        initOrderList();
    }

    @Override
    protected void reGetData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void registerReceiver() {

    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void startService() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Local setup (intent extras, preferences, pull gestures, EventBus registration) runs before
     * the server step.
     */
    private void initOrderList() {
        getOrderListFromLocal();
        getOrderListFromServer();
    }

    private void getLeaderListData() {
    }

    private void getMerchantListData() {

    }

    /**
     * Builds the request from current state; for example orderType 3 on page 2 sends type "1" and
     * pageNow "2", while types 0 and 1 send no type. The time values are the label text, unpadded
     * with a 1-based month, as written by start() and end().
     */
    private void getOrderListData() {
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "orderList");
        map.put("uid", userID);
        map.put("shopid", merchantID);
        map.put("groupid", leaderID);
        switch (orderType) {
            case 0:
            case 1:
                break;
            case 2:
                map.put("type", "0");
                break;
            case 3:
                map.put("type", "1");
                break;
        }
        map.put("starttime", tvStart.getText().toString().trim());
        map.put("endtime", tvEnd.getText().toString().trim());
        map.put("pageNow", String.valueOf(currentIndex));//第几页
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", map, new SpotsCallBack<OrderListBean>(this) {
            @Override
            public void onSuccess(Response response, OrderListBean orderListBean) {
                // Success ends both gestures and records the page as loaded before parsing, so a
                // later failure rolls back to this page.
                xRVRefresh.stopRefresh(true);
                xRVRefresh.stopLoadMore(true);
                loadedIndex = currentIndex;
                if (orderListBean != null) {
                    setOrderListData(orderListBean);
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                // Refresh is marked failed and currentIndex falls back to the last loaded page;
                // for example, with page 2 loaded and page 3 failing, currentIndex returns to 2,
                // so the next load-more asks for 3 again.
                xRVRefresh.stopRefresh(false);
                xRVRefresh.stopLoadMore(true);
                currentIndex = loadedIndex;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Runs the SpotsCallBack handling first, then applies the same rollback as
                // onError.
                super.onFailure(request, e);
                xRVRefresh.stopRefresh(false);
                xRVRefresh.stopLoadMore(true);
                currentIndex = loadedIndex;
            }
        });
    }

    /**
     * A missing totalPage keeps the previous maxIndex. Income is shown with two decimals, so
     * "12.5" becomes "12.50". A non-numeric value in either field throws NumberFormatException.
     */
    private void setOrderListData(OrderListBean orderListBean) {
        String totalPage = orderListBean.getTotalPage();
        if (!TextUtils.isEmpty(totalPage)) {
            maxIndex = Integer.parseInt(totalPage);
        }
        String income = orderListBean.getIncome();
        if (!TextUtils.isEmpty(income)) {
            tvIn.setText(new DecimalFormat("0.00").format(Double.parseDouble(income)));
        }
        setDataListData(orderListBean);
    }

    private void setDataListData(OrderListBean orderListBean) {
        ArrayList<OrderListBean.DataListBean> dataList = orderListBean.getDataList();
        // An empty or missing page 1 empties the list and shows the no-data view; a load-more that
        // returns nothing leaves earlier pages visible.
        if (dataList == null || dataList.isEmpty()) {
            Toast.makeText(this, "暂无订单记录", Toast.LENGTH_SHORT).show();
            if (currentIndex == 1) {
                tvNoData.setVisibility(View.VISIBLE);
                if (this.dataList != null) {
                    this.dataList.clear();
                    dataListAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        // Non-empty pages: the first response's list becomes the backing list, page 1 replaces the
        // rows and later pages append; for example, 10 rows plus a 4-row page 2 gives 14.
        tvNoData.setVisibility(View.GONE);
        if (this.dataList == null) {
            this.dataList = dataList;
        } else {
            if (currentIndex == 1) {
                this.dataList.clear();
            }
            this.dataList.addAll(dataList);
        }
        // The adapter is created once around this.dataList; because that reference is never
        // reassigned afterwards, notifying is enough for later updates.
        if (dataListAdapter == null) {
            dataListAdapter = new OrderListBean().new DataListAdapter(this, R.layout.item_order, this.dataList, new OrderListBean.DataListCallback() {

                @Override
                public void onMore(int position) {
                    // The position indexes the activity's list, which is the adapter's list, and
                    // the order id is passed to the detail screen as "orderID".
                    String id = OrderListActivity.this.dataList.get(position).getId();
                    if (TextUtils.isEmpty(id)) {
                        Toast.makeText(OrderListActivity.this, "当前订单暂无订单号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderID", id);
                    startActivity(intent);
                }
            });
            lvOrder.setAdapter(dataListAdapter);
        } else {
            dataListAdapter.notifyDataSetChanged();
        }
    }

    private void getOrderListFromServer() {

    }

    /**
     * Reads extras and preferences, enables pull-to-refresh and load-more, and registers for
     * events; the isRegistered guard matters because EventBus throws if the same subscriber
     * registers twice.
     */
    private void getOrderListFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        xRVRefresh.setPullRefreshEnable(true);
        xRVRefresh.setPullLoadEnable(true);
        WindowUtils.darkThemeBar(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void getSharedPreferencesData() {
        // Defaults to an empty string when nothing is stored; the cast expects the stored value to
        // be a String.
        userID = (String) SPUtils.get(this, "uid", "");
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Type 2 hides the merchant filter and its separator, type 3 hides the leader filter;
            // other values leave both visible.
            orderType = bundle.getInt("orderType", -1);
            switch (orderType) {
                case 0:
                case 1:
                    break;
                case 2:
                    vBar.setVisibility(View.GONE);
                    llMerchant.setVisibility(View.GONE);
                    break;
                case 3:
                    vBar.setVisibility(View.GONE);
                    llLeader.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void initTopBar() {
        tvTitle.setText("订单列表");
    }

    /**
     * Unregisters to balance the registration in getOrderListFromLocal so events stop reaching a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Receives any posted Bundle; requestCode 1021 carries a leader choice and 1022 a merchant
     * choice, and other codes are ignored. An empty id or name returns before the label or list
     * changes.
     */
    @Subscribe
    public void onEvent(Bundle bundle) {
        int requestCode = bundle.getInt("requestCode", -1);
        switch (requestCode) {
            case 1021:
                leaderID = bundle.getString("leaderID", null);
                String leaderName = bundle.getString("leaderName", null);
                if (TextUtils.isEmpty(leaderID) || TextUtils.isEmpty(leaderName)) {
                    return;
                }
                tvLeader.setText(leaderName);
                // Clearing rows before the page-1 request keeps results of the previous filter
                // from showing while the new request runs.
                tvNoData.setVisibility(View.GONE);
                if (dataList != null) {
                    dataList.clear();
                }
                if (dataListAdapter != null) {
                    dataListAdapter.notifyDataSetChanged();
                }
                currentIndex = 1;
                getOrderListData();
                break;
            case 1022:
                merchantID = bundle.getString("merchantID", null);
                String merchantName = bundle.getString("merchantName", null);
                if (TextUtils.isEmpty(merchantID) || TextUtils.isEmpty(merchantName)) {
                    return;
                }
                tvMerchant.setText(merchantName);
                // Same reset-and-reload sequence as the leader case, with the merchant id going
                // into "shopid".
                tvNoData.setVisibility(View.GONE);
                if (dataList != null) {
                    dataList.clear();
                }
                if (dataListAdapter != null) {
                    dataListAdapter.notifyDataSetChanged();
                }
                currentIndex = 1;
                getOrderListData();
                break;
        }
    }

    /**
     * Only the no-argument onRefresh and onLoadMore act; the other listener callbacks are empty.
     */
    @Override
    protected void setListener() {
        xRVRefresh.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh(boolean isPullDown) {

            }

            @Override
            public void onRefresh() {
                // Pull-down restarts from page 1; the old rows stay until setDataListData replaces
                // them on success.
                tvNoData.setVisibility(View.GONE);
                currentIndex = 1;
                getOrderListData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Increments before comparing; for example, with maxIndex 3 and currentIndex 3 the
                // next page is 4 > 3, so loading stops with a toast instead of a request.
                currentIndex += 1;
                if (currentIndex <= maxIndex) {
                    getOrderListData();
                } else {
                    xRVRefresh.stopLoadMore(true);
                    Toast.makeText(OrderListActivity.this, "已加载最后一条数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
    }

    /**
     * Routes the six bound views: back, leader picker, merchant picker, start time, end time and
     * search.
     */
    @OnClick({R.id.ll_left, R.id.ll_leader, R.id.ll_merchant, R.id.tv_start, R.id.tv_end, R.id.bt_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                onBackPressed();
                break;
            case R.id.ll_leader:
                leader();
                break;
            case R.id.ll_merchant:
                merchant();
                break;
            case R.id.tv_start:
                start();
                break;
            case R.id.tv_end:
                end();
                break;
            case R.id.bt_search:
                search();
                break;
        }
    }

    /**
     * Requests page 1 without clearing first; rows are replaced when the response arrives.
     */
    private void search() {
        currentIndex = 1;
        getOrderListData();
    }

    /**
     * The date picker is capped at the current moment, then a 24-hour time picker opens seeded
     * with the current hour and minute; only a choice not earlier than startDate is kept.
     */
    private void end() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, 0,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, final int year, final int monthOfYear, final int dayOfMonth) {
                        new TimePickerDialog(OrderListActivity.this, 0, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                final Date lastEndDate = endDate == null ? null : (Date) endDate.clone();//被拒绝时还原
                                // A fresh Date is created only once and its fields are
                                // overwritten; seconds and milliseconds keep the values from
                                // creation.
                                if (endDate == null) {
                                    endDate = new Date();
                                }
                                endDate.setYear(year);
                                endDate.setMonth(monthOfYear);
                                endDate.setDate(dayOfMonth);
                                endDate.setHours(hourOfDay);
                                endDate.setMinutes(minute);
                                // before is strict, so an end equal to the start is accepted; a
                                // rejected choice restores the copy and leaves the label and rows
                                // unchanged.
                                if (startDate != null && endDate.before(startDate)) {
                                    Toast.makeText(OrderListActivity.this, "终止时间不可早于起始时间", Toast.LENGTH_SHORT).show();
                                    endDate = lastEndDate;
                                    return;
                                }
                                // The label is built from the raw picker values and becomes the
                                // "endtime" parameter of the next request.
                                tvEnd.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " " + hourOfDay + ":" + minute);
                                tvNoData.setVisibility(View.GONE);
                                if (dataList != null) {
                                    dataList.clear();
                                }
                                if (dataListAdapter != null) {
                                    dataListAdapter.notifyDataSetChanged();
                                }
                                currentIndex = 1;
                                getOrderListData();
                            }
                        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true).show();
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Mirror of end(): the date is capped at now, then a time is chosen, and a start later than
     * endDate is rejected using after.
     */
    private void start() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, 0,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, final int year, final int monthOfYear, final int dayOfMonth) {
                        new TimePickerDialog(OrderListActivity.this, 0, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                final Date lastStartDate = startDate == null ? null : (Date) startDate.clone();//被拒绝时还原
                                if (startDate == null) {
                                    startDate = new Date();
                                }
                                startDate.setYear(year);
                                startDate.setMonth(monthOfYear);
                                startDate.setDate(dayOfMonth);
                                startDate.setHours(hourOfDay);
                                startDate.setMinutes(minute);
                                // after is strict, so a start equal to the end passes; a rejection
                                // restores the saved copy and skips the reload.
                                if (endDate != null && startDate.after(endDate)) {
                                    Toast.makeText(OrderListActivity.this, "起始时间不可晚于终止时间", Toast.LENGTH_SHORT).show();
                                    startDate = lastStartDate;
                                    return;
                                }
                                // Written without zero padding; this text is sent as "starttime".
                                tvStart.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " " + hourOfDay + ":" + minute);
                                tvNoData.setVisibility(View.GONE);
                                if (dataList != null) {
                                    dataList.clear();
                                }
                                if (dataListAdapter != null) {
                                    dataListAdapter.notifyDataSetChanged();
                                }
                                currentIndex = 1;
                                getOrderListData();
                            }
                        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true).show();
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Opens the merchant list with the "isSelecte" flag set to true.
     */
    private void merchant() {
        Intent intent = new Intent(this, MyMerchantActivity.class);
        intent.putExtra("isSelecte", true);
        startActivity(intent);
    }

    /**
     * Opens the leader list with the same "isSelecte" flag.
     */
    private void leader() {
        Intent intent = new Intent(this, MyLeaderActivity.class);
        intent.putExtra("isSelecte", true);
        startActivity(intent);
    }
}
