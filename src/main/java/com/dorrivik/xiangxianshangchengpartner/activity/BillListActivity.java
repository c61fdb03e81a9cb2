/*
 * Shows a partner's bill list. It reads the stored uid and posts a paged "myBillList" request
 * filtered by the text in the start and end fields. From the response it shows the withdrawal,
 * income and expense totals and fills a list that grows one page at a time. currentIndex is the
 * page being asked for and loadedIndex the last page that came back, so a failed request rolls
 * currentIndex back. maxIndex holds the server's page count and caps load-more. Resume, pull-down
 * refresh, search and an accepted date change all restart at page 1, which makes the success path
 * replace the rows rather than append them.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.dorrivik.xiangxianshangchengpartner.bean.BillBean;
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

public class BillListActivity extends BaseActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_start)
    TextView tvStart;
    @BindView(R.id.tv_end)
    TextView tvEnd;
    @BindView(R.id.bt_search)
    Button btSearch;
    @BindView(R.id.tv_withdraw)
    TextView tvWithdraw;
    @BindView(R.id.tv_in)
    TextView tvIn;
    @BindView(R.id.tv_out)
    TextView tvOut;
    @BindView(R.id.xRV_refresh)
    XRefreshView xRVRefresh;
    @BindView(R.id.lv_bill)
    MyListView lvBill;
    @BindView(R.id.tv_noData)
    TextView tvNoData;
    private String userID;
    private final int LIST_PAGE_COUNT = 10;
    /**
     * 1-based page number sent as pageNow; set to 1 for every fresh query and advanced by
     * load-more before the request is made.
     */
    private int currentIndex;
    private int loadedIndex;//最后成功加载的页，请求失败时退回到它
    private ArrayList<BillBean.DataListBean> dataList;
    private BillBean.DataListAdapter dataListAdapter;
    /**
     * Total page count from the last response's totalPage; an empty totalPage leaves the previous
     * value in place.
     */
    private int maxIndex;
    /**
     * Kept only to check that start is not after end; the request itself sends the displayed text
     * of tvStart and tvEnd.
     */
    private Date startDate;
    private Date endDate;

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 1 makes the reload replace the list, so coming back to this screen
        // shows a fresh first page instead of appending it again.
        currentIndex=1;
        getBillListData();
    }

    /**
     * Reads the filters from the text views at call time, so callers must set currentIndex and any
     * date text before calling.
     */
    private void getBillListData() {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "myBillList");
        params.put("uid", userID);
        params.put("starttime", tvStart.getText().toString().trim());
        params.put("endtime", tvEnd.getText().toString().trim());
        params.put("pageNow", String.valueOf(currentIndex));
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", params, new SpotsCallBack<BillBean>(this) {

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                // Both gestures are stopped because the request may have come from either one.
                // Rolling back to loadedIndex lets the next load-more ask for the same page again:
                // with page 2 loaded, a failed request for 3 returns currentIndex to 2, and the
                // next load-more asks for 3 again.
                xRVRefresh.stopRefresh(false);
                xRVRefresh.stopLoadMore(true);
                currentIndex = loadedIndex;
            }

            @Override
            public void onSuccess(Response response, BillBean billBean) {
                xRVRefresh.stopRefresh(true);
                xRVRefresh.stopLoadMore(true);
                // Recorded before the body is checked, so the page counts as loaded even when the
                // bean is null.
                loadedIndex = currentIndex;
                if (billBean != null) {
                    setBillListData(billBean);
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                // Same rollback as onFailure, without calling the base class handler.
                xRVRefresh.stopRefresh(false);
                xRVRefresh.stopLoadMore(true);
                currentIndex = loadedIndex;
            }
        });
    }

    /**
     * Each total is formatted only when present, so an empty field leaves the previous shown
     * value. "0.00" always gives two decimals, so "12.5" shows as 12.50. A non-numeric string
     * makes Double.parseDouble throw NumberFormatException.
     */
    private void setBillListData(BillBean billBean) {
        String totalPage = billBean.getTotalPage();
        if (!TextUtils.isEmpty(totalPage)) {
            maxIndex = Integer.parseInt(totalPage);
        }
        String withdrawal = billBean.getWithdrawal();
        if (!TextUtils.isEmpty(withdrawal)) {
            DecimalFormat df = new DecimalFormat("0.00");
            tvWithdraw.setText(df.format(Double.parseDouble(withdrawal)));
        }
        String income = billBean.getIncome();
        if (!TextUtils.isEmpty(income)) {
            DecimalFormat df = new DecimalFormat("0.00");
            tvIn.setText(df.format(Double.parseDouble(income)));
        }
        String expend = billBean.getExpend();
        if (!TextUtils.isEmpty(expend)) {
            DecimalFormat df = new DecimalFormat("0.00");
            tvOut.setText(df.format(Double.parseDouble(expend)));
        }
        setDataListData(billBean);
    }

    /**
     * Appends a page to dataList, or replaces its contents on page 1. The adapter is built once
     * over dataList and only notified after that, so dataList must remain the same object after
     * its first assignment.
     */
    private void setDataListData(BillBean billBean) {
        ArrayList<BillBean.DataListBean> list = billBean.getDataList();
        if (list != null && !list.isEmpty()) {
            tvNoData.setVisibility(View.GONE);
            if (dataList == null) {
                // The first response's own list becomes the backing list; later pages are added
                // into it.
                dataList = list;
            } else {
                if (currentIndex == 1) {
                    dataList.clear();
                }
                dataList.addAll(list);
            }
            if (dataListAdapter == null) {
                dataListAdapter = new BillBean().new DataListAdapter(this, R.layout.item_bill, dataList);
                lvBill.setAdapter(dataListAdapter);
            } else {
                dataListAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty page after the first keeps the rows already shown and only shows the toast.
            // An empty first page clears them and shows the no-data view.
            Toast.makeText(BillListActivity.this, "暂无账单记录", Toast.LENGTH_SHORT).show();
            if (currentIndex == 1) {// 第一页为空：清空旧账单
                tvNoData.setVisibility(View.VISIBLE);
                // dataList becomes non-null in the same branch that creates the adapter, so the
                // adapter exists whenever this check passes.
                if (dataList != null) {
                    dataList.clear();
                    dataListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_list);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void getData() {
        initTopBar();
        initBillList();
    }

    private void initBillList() {
        getBillListFromLocal();
        getBillListFromServer();
    }

    private void getBillListFromServer() {

    }

    private void getBillListFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        // Turns on both pull-down refresh and pull-up load-more; their handlers are set in
        // setListener.
        xRVRefresh.setPullRefreshEnable(true);
        xRVRefresh.setPullLoadEnable(true);
        WindowUtils.darkThemeBar(BillListActivity.this);
    }

    private void getBundleData() {

    }

    private void getSharedPreferencesData() {
        // The stored uid, or an empty string when none was saved, is sent with every bill request.
        userID = (String) SPUtils.get(this, "uid", "");
    }

    private void initTopBar() {
        tvTitle.setText("账单列表");

    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {
        xRVRefresh.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                tvNoData.setVisibility(View.GONE);
                currentIndex = 1;
                getBillListData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Pre-increment moves to the next page before the comparison. For example, with
                // maxIndex 3 and currentIndex 3, the index becomes 4, no request is sent and the
                // footer is stopped.
                if (++currentIndex <= maxIndex) {
                    getBillListData();
                } else {
                    xRVRefresh.stopLoadMore(true);
                    Toast.makeText(BillListActivity.this, "已加载最后一条数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }

            @Override
            public void onRefresh(boolean isPullDown) {

            }

            @Override
            public void onRelease(float direction) {

            }
        });
        lvBill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataList directly, because the adapter was built over that same
                // list.
                String orderID = dataList.get(position).getId();
                if (TextUtils.isEmpty(orderID)) {
                    Toast.makeText(BillListActivity.this, "当前订单暂无订单号", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(BillListActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderID", orderID);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void addView() {

    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void startService() {

    }

    @Override
    protected void reGetData() {

    }

    @Override
    protected void registerReceiver() {

    }

    @Override
    public void onClick(View view) {

    }

    @OnClick({R.id.ll_left, R.id.tv_end, R.id.tv_start, R.id.bt_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:// 返回
                onBackPressed();
                break;
            case R.id.tv_end:// 终止时间
                end();
                break;
            case R.id.tv_start:// 起始时间
                start();
                break;
            case R.id.bt_search:// 搜索
                search();
                break;
        }
    }

    private void end() {
        // Picks a date, then a time in a second dialog. endDate changes and is checked against
        // startDate only once the time is set.
        DatePickerDialog dpDEnd = new DatePickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                TimePickerDialog tpDEnd = new TimePickerDialog(BillListActivity.this, 0, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // endDate is changed in place below, so this copy is what lets a rejected
                        // pick restore the previous end.
                        final Date lastEndDate = endDate == null ? null : (Date) endDate.clone();//被拒绝时还原
                        if (endDate == null) {
                            endDate = new Date();
                        }
                        endDate.setYear(year);
                        endDate.setMonth(monthOfYear);
                        endDate.setDate(dayOfMonth);
                        endDate.setHours(hourOfDay);
                        endDate.setMinutes(minute);
                        if (startDate != null && endDate.before(startDate)) {
                            Toast.makeText(BillListActivity.this, "终止时间不可早于起始时间", Toast.LENGTH_SHORT).show();
                            endDate = lastEndDate;
                        } else {// 开始时间不晚于结束时间
                            // The picker's month is zero-based, hence +1. Hours and minutes are
                            // not padded, so 9:05 shows as 9:5, and this text is what the request
                            // sends.
                            tvEnd.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " " + hourOfDay + ":" + minute);
                            currentIndex = 1;
                            getBillListData();
                        }
                    }
                }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
                tpDEnd.show();
            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Blocks future dates in the date picker; the time dialog has no such limit.
        dpDEnd.getDatePicker().setMaxDate(new Date().getTime());// 设置时间最大值为当前时间
        dpDEnd.show();
    }

    /**
     * Same two-dialog flow as end(), but for the start of the range: a start after endDate is
     * rejected and the previous start restored.
     */
    private void start() {
        DatePickerDialog dpDStart = new DatePickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                TimePickerDialog tpDStart = new TimePickerDialog(BillListActivity.this, 0, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        final Date lastStartDate = startDate == null ? null : (Date) startDate.clone();//被拒绝时还原
                        if (startDate == null) {
                            startDate = new Date();
                        }
                        startDate.setYear(year);
                        startDate.setMonth(monthOfYear);
                        startDate.setDate(dayOfMonth);
                        startDate.setHours(hourOfDay);
                        startDate.setMinutes(minute);
                        if (endDate != null && startDate.after(endDate)) {
                            Toast.makeText(BillListActivity.this, "起始时间不可晚于终止时间", Toast.LENGTH_SHORT).show();
                            startDate = lastStartDate;
                        } else {// 开始时间不晚于结束时间
                            tvStart.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " " + hourOfDay + ":" + minute);
                            currentIndex = 1;
                            getBillListData();
                        }
                    }
                }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
                tpDStart.show();
            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        dpDStart.getDatePicker().setMaxDate(new Date().getTime());// 设置时间最大值为当前时间
        dpDStart.show();
    }

    /**
     * Reruns the query from page 1 with the current filter text.
     */
    private void search() {
        currentIndex = 1;
        getBillListData();
    }
}
