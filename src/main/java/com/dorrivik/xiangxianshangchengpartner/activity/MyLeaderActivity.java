/*
 * Loads a paged list of rows, each with a group id, name and phone, by posting cmd myGroupList
 * with the stored uid and a page number, and shows them in a list with pull-to-refresh and
 * load-more. currentIndex is the page being asked for, loadedIndex the last page that succeeded
 * and maxIndex the page total from the latest reply. onResume and pull refresh restart at page 1,
 * load more steps forward, and a failed request falls back to loadedIndex. Each reply passes
 * through setMyLeaderData into setDataListData, which replaces or appends rows in the one list the
 * adapter shares. A row's call button dials its phone after a CALL_PHONE check, and when the
 * isSelecte extra is true a tap posts the row on EventBus and closes the screen.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andview.refreshview.XRefreshView;
import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.bean.LeaderBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;
import com.dorrivik.xiangxianshangchengpartner.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的团长
 */
public class MyLeaderActivity extends BaseActivity {

    @BindView(R.id.lv_leader)
    MyListView lvLeader;
    @BindView(R.id.xRV_refresh)
    XRefreshView xRVRefresh;
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private final int LIST_PAGE_COUNT = 10;
    /**
     * Row whose phone is being dialled; kept in a field because the permission callback gets no
     * row position, and callLeader reads it again after a grant.
     */
    private int currentCallIndex;
    private String userID;
    /**
     * Page number sent as nowPage, starting at 1: set to 1 by onResume and pull refresh, raised by
     * load more, and put back to loadedIndex when a request fails.
     */
    private int currentIndex;
    private int loadedIndex;//最后成功加载的页，请求失败时退回到它
    /**
     * Page total from the last reply with a non-empty totalPage; it starts at 0, so load more
     * sends nothing until such a reply has arrived.
     */
    private int maxIndex;
    /**
     * Shared with the adapter: it is first taken from a reply and afterwards only cleared and
     * extended, never reassigned, so notifyDataSetChanged sees each change.
     */
    private ArrayList<LeaderBean.DataListBean> dataList;
    private LeaderBean.DataListAdapter dataListAdapter;
    /**
     * Read from the isSelecte extra; when false, row taps and onMore do nothing here.
     */
    private boolean isSelecte;
    @BindView(R.id.tv_noData)
    TextView tvNoData;

    /**
     * Reloads from page 1 each time the screen resumes, including its first showing and a return
     * from the dialer, so rows are replaced rather than appended.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentIndex = 1;
        getMyLeaderData();
    }

    /**
     * The reply handlers read currentIndex again when they run, using it to record loadedIndex and
     * to choose between replacing and appending rows.
     */
    private void getMyLeaderData() {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "myGroupList");
        params.put("uid", userID);
        params.put("nowPage", String.valueOf(currentIndex));
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.1/api/partner/services", params, new SpotsCallBack<LeaderBean>(this) {

            @Override
            public void onFailure(Request request, Exception e) {
                // Runs SpotsCallBack's own failure handling, then stops both the refresh and the
                // load-more indicator, whichever started this request.
                super.onFailure(request, e);

                xRVRefresh.stopRefresh(false);
                xRVRefresh.stopLoadMore(true);
                // Example: pages 1 and 2 loaded, load more asks for 3 and it fails, so
                // currentIndex returns to 2 and the next load more asks for 3 again.
                currentIndex = loadedIndex;
            }

            @Override
            public void onSuccess(Response response, LeaderBean leaderBean) {
                xRVRefresh.stopRefresh(true);
                xRVRefresh.stopLoadMore(true);
                // Recorded before the null check, so a reply that parses to null still counts as a
                // loaded page.
                loadedIndex = currentIndex;

                if (leaderBean == null) {
                    return;
                }

                setMyLeaderData(leaderBean);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                xRVRefresh.stopRefresh(false);
                xRVRefresh.stopLoadMore(true);
                currentIndex = loadedIndex;
            }
        });
    }

    /**
     * A non-numeric totalPage makes Integer.parseInt throw NumberFormatException; an empty or
     * missing one leaves maxIndex unchanged.
     */
    private void setMyLeaderData(LeaderBean leaderBean) {
        String totalPage = leaderBean.getTotalPage();
        if (!TextUtils.isEmpty(totalPage)) {
            maxIndex = Integer.parseInt(totalPage);
        }

        setDataListData(leaderBean);
    }

    private void setDataListData(LeaderBean leaderBean) {
        ArrayList<LeaderBean.DataListBean> dataListBeans = leaderBean.getDataList();
        // An empty or missing page 1 empties the list and shows the no-data text; an empty later
        // page keeps the rows already shown.
        if (dataListBeans == null || dataListBeans.isEmpty()) {
            Toast.makeText(this, "暂无数据记录", Toast.LENGTH_LONG).show();
            if (currentIndex == 1) {
                tvNoData.setVisibility(View.VISIBLE);
                if (dataList != null) {
                    dataList.clear();
                    dataListAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        tvNoData.setVisibility(View.GONE);

        // The first filled reply's own list becomes dataList; after that page 1 replaces the rows
        // and any other page appends, e.g. 10 rows shown plus a page 2 of 4 gives 14.
        if (dataList == null){
            dataList = dataListBeans;
        }else {
            if (currentIndex == 1){
                dataList.clear();
            }
            dataList.addAll(dataListBeans);
        }

        // dataList and the adapter are first set in the same pass, so a non-null dataList means
        // the adapter exists, which the empty-page branch above relies on.
        if (dataListAdapter == null) {
            dataListAdapter = new LeaderBean().new DataListAdapter(this, R.layout.item_leader, dataList, new LeaderBean.DataListCallback() {
                @Override
                public void onMore(int position) {
                    // In selection mode a Bundle with requestCode 1021 and the row's group id and
                    // name goes to the default EventBus, then the screen finishes.
                    if (isSelecte){
                        LeaderBean.DataListBean dataListBean = dataList.get(position);
                        Bundle bundle = new Bundle();
                        bundle.putInt("requestCode", 1021);
                        bundle.putString("leaderID", dataListBean.getGroupid());
                        bundle.putString("leaderName", dataListBean.getName());
                        EventBus.getDefault().post(bundle);
                        finish();
                    }
                }

                @Override
                public void onCall(int position) {

                    // Saved before the phone check so that a later grant dials this same row.
                    currentCallIndex = position;
                    String leaderPhone = dataList.get(currentCallIndex).getPhone();
                    if (TextUtils.isEmpty(leaderPhone)){
                        Toast.makeText(MyLeaderActivity.this,"当前团长暂无联系电话",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    callLeader();
                }
            });
            lvLeader.setAdapter(dataListAdapter);
        }else {
            dataListAdapter.notifyDataSetChanged();
        }
    }

    private static final int REQUEST_PERMISSIONS_CALL = 0;

    /**
     * With CALL_PHONE granted it opens the dialer on the phone of the row at currentCallIndex;
     * otherwise it asks for the permission and the dial happens from onRequestPermissionsResult.
     */
    private void callLeader() {
        int callPhonePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);
        if (callPhonePermission == PackageManager.PERMISSION_GRANTED) {
            //授予电话权限
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataList.get(currentCallIndex).getPhone()));
            startActivity(intent);
        } else {
            // The rationale toast shows only when the system says a rationale is due, which
            // follows an earlier refusal.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS_CALL);
            //自定义提示语句
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                Toast.makeText(this, "授予相关权限，方可联系团长", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_CALL) {
            // Starting from grantResults.length > 0 makes an empty result, as from a cancelled
            // request, count as refused; each entry must then be PERMISSION_GRANTED.
            boolean isAllGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                isAllGranted = isAllGranted && grantResult == PackageManager.PERMISSION_GRANTED;
            }
            // callLeader runs again, now takes the granted branch, and dials the row saved in
            // currentCallIndex.
            if (isAllGranted) {
                //授予电话权限
                callLeader();
            } else {
                //拒绝权限
                Toast.makeText(this, "授予相关权限，方可联系团长", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_leader);
        // Binds the @BindView fields to the inflated layout; every method that touches a view
        // needs this first.
        ButterKnife.bind(this);

        initView();
    }

    @Override
    protected void getData() {
        // Sets the title, then reads the isSelecte extra and the stored uid that getMyLeaderData
        // sends.
        initTopBar();
        initMyLeader();
    }

    private void initTopBar() {
        tvTitle.setText("我的团长");
    }

    private void initMyLeader() {
        getMyLeaderFromLocal();
        getMyLeaderFromServer();
    }

    private void getMyLeaderFromLocal() {
        getBundleData();
        getSharedPreferencesData();

        // Enables both pull-to-refresh and load-more, whose callbacks are set in setListener.
        xRVRefresh.setPullRefreshEnable(true);
        xRVRefresh.setPullLoadEnable(true);

        WindowUtils.darkThemeBar(this);
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras isSelecte keeps its default of false.
            isSelecte = bundle.getBoolean("isSelecte", false);
        }
    }

    private void getSharedPreferencesData() {
        // Sent as the uid parameter of every page request.
        userID = (String) SPUtils.get(this, "uid", "");
    }

    private void getMyLeaderFromServer() {

    }

    @Override
    protected void reGetData() {

    }

    @Override
    protected void setListener() {
        xRVRefresh.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh(boolean isPullDown) {

            }

            @Override
            public void onRefresh() {
                // Hide the no-data text before reloading page 1.
                tvNoData.setVisibility(View.GONE);
                // Page 1 makes setDataListData clear the old rows before adding the reply's rows.
                currentIndex = 1;
                getMyLeaderData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Raised before the bound check: with maxIndex 3 and page 3 shown it becomes 4, no
                // request goes out, the last-page toast shows, and it stays at 4 until a refresh
                // or onResume sets it to 1.
                currentIndex++;
                if (currentIndex <= maxIndex) {
                    getMyLeaderData();
                } else {
                    xRVRefresh.stopLoadMore(true);
                    Toast.makeText(MyLeaderActivity.this, "已加载最后一条数据", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });

        lvLeader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes dataList by the clicked position, so the list view's rows and dataList
                // must stay in the same order; the hand-back matches the adapter's onMore.
                if (isSelecte){
                    LeaderBean.DataListBean dataListBean = dataList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putInt("requestCode", 1021);
                    bundle.putString("leaderID", dataListBean.getGroupid());
                    bundle.putString("leaderName", dataListBean.getName());
                    EventBus.getDefault().post(bundle);
                    finish();
                }
            }
        });
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void registerReceiver() {

    }

    @Override
    protected void startService() {

    }

    @Override
    protected void addView() {

    }

    @Override
    protected void findView() {

    }

    @OnClick(R.id.ll_left)
    public void onViewClicked() {
        // The top-left area acts like the system back button.
        onBackPressed();
    }
}
