/*
 * Loads a paged list of rows, each with a shop id, name and phone, by posting cmd myShopList with
 * the stored uid and a page number, and shows them with pull-to-refresh and load-more.
 * currentIndex holds the page being requested, loadedIndex the last page that succeeded and
 * maxIndex the page total from the latest reply. onResume and pull refresh go back to page 1, load
 * more moves forward, and a failed request returns to loadedIndex. Replies go through
 * setMyMerchantData into setDataListData, which replaces or appends rows in the single list the
 * adapter shares. The call button dials a row's phone after a CALL_PHONE check, and with the
 * isSelecte extra true a tap posts the row on EventBus and closes the screen.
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
import com.dorrivik.xiangxianshangchengpartner.bean.MerchantBean;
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
 * 我的商家
 */
public class MyMerchantActivity extends BaseActivity {

    @BindView(R.id.lv_merchant)
    MyListView lvMerchant;
    @BindView(R.id.xRV_refresh)
    XRefreshView xRVRefresh;
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private final int LIST_PAGE_COUNT = 10;
    /**
     * Row being dialled; a field because the permission callback carries no position and
     * callMerchant reads it again after a grant.
     */
    private int currentCallIndex;
    private String userID;
    /**
     * Page number sent as nowPage, counting from 1: set to 1 by onResume and pull refresh,
     * increased by load more, and restored to loadedIndex when a request fails.
     */
    private int currentIndex;
    private int loadedIndex;//最后成功加载的页，请求失败时退回到它
    /**
     * Page total from the most recent reply with a non-empty totalPage; it begins at 0, so load
     * more requests nothing before such a reply.
     */
    private int maxIndex;
    /**
     * Shared with the adapter: taken once from a reply, then only cleared and extended, never
     * reassigned, so notifyDataSetChanged reflects every change.
     */
    private ArrayList<MerchantBean.DataListBean> dataList;
    private MerchantBean.DataListAdapter dataListAdapter;
    /**
     * Comes from the isSelecte extra; when false, row taps and onMore have no effect here.
     */
    private boolean isSelecte;
    @BindView(R.id.tv_noData)
    TextView tvNoData;

    /**
     * Reloads page 1 on every resume, including the first showing and returning from the dialer,
     * so rows are replaced, not appended.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentIndex = 1;
        getMyMerchantData();
    }

    /**
     * Handlers read currentIndex when the reply arrives, to set loadedIndex and to decide whether
     * rows are replaced or appended.
     */
    private void getMyMerchantData() {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "myShopList");
        params.put("uid", userID);
        params.put("nowPage", String.valueOf(currentIndex));
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.1/api/partner/services", params, new SpotsCallBack<MerchantBean>(this) {

            @Override
            public void onFailure(Request request, Exception e) {
                // SpotsCallBack's own failure handling runs first; then both indicators stop,
                // whichever one started the request.
                super.onFailure(request, e);

                xRVRefresh.stopRefresh(false);
                xRVRefresh.stopLoadMore(true);
                // Example: pages 1 to 3 loaded, a request for 4 fails, currentIndex drops back to
                // 3, and the next load more asks for 4 again.
                currentIndex = loadedIndex;
            }

            @Override
            public void onSuccess(Response response, MerchantBean merchantBean) {
                xRVRefresh.stopRefresh(true);
                xRVRefresh.stopLoadMore(true);
                // Set before the null check, so a reply that parses to null still counts as
                // loaded.
                loadedIndex = currentIndex;

                if (merchantBean == null) {
                    return;
                }

                setMyMerchantData(merchantBean);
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
     * Integer.parseInt throws NumberFormatException for a non-numeric totalPage; an empty or
     * missing one keeps the previous maxIndex.
     */
    private void setMyMerchantData(MerchantBean merchantBean) {
        String totalPage = merchantBean.getTotalPage();
        if (!TextUtils.isEmpty(totalPage)) {
            maxIndex = Integer.parseInt(totalPage);
        }

        setDataListData(merchantBean);
    }

    private void setDataListData(MerchantBean merchantBean) {
        ArrayList<MerchantBean.DataListBean> dataListBeans = merchantBean.getDataList();
        // A null or empty page 1 empties the list and shows the no-data text; an empty later page
        // keeps the rows already shown.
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

        // The first filled reply's list itself becomes dataList; later page 1 replaces the rows
        // and other pages append, e.g. 20 rows shown plus a page 3 of 7 gives 27.
        if (dataList == null) {
            dataList = dataListBeans;
        } else {
            if (currentIndex == 1) {
                dataList.clear();
            }
            dataList.addAll(dataListBeans);
        }

        // dataList and the adapter are first set together here, so the empty-page branch above can
        // call the adapter whenever dataList is non-null.
        if (dataListAdapter == null) {
            dataListAdapter = new MerchantBean().new DataListAdapter(this, R.layout.item_merchant, dataList, new MerchantBean.DataListCallback() {
                @Override
                public void onMore(int position) {
                    // In selection mode a Bundle with requestCode 1022, the row's shop id under
                    // merchantID and its name under merchantName goes to the default EventBus,
                    // then the screen closes.
                    if (isSelecte) {
                        MerchantBean.DataListBean dataListBean = dataList.get(position);
                        Bundle bundle = new Bundle();
                        bundle.putInt("requestCode", 1022);
                        bundle.putString("merchantID", dataListBean.getShopid());
                        bundle.putString("merchantName", dataListBean.getName());
                        EventBus.getDefault().post(bundle);
                        finish();
                    }
                }

                @Override
                public void onCall(int position) {

                    // Stored before the phone check so that a later permission grant dials this
                    // row.
                    currentCallIndex = position;
                    String merchantPhone = dataList.get(currentCallIndex).getPhone();
                    if (TextUtils.isEmpty(merchantPhone)) {
                        Toast.makeText(MyMerchantActivity.this, "当前商家暂无联系电话", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    callMerchant();
                }
            });
            lvMerchant.setAdapter(dataListAdapter);
        } else {
            dataListAdapter.notifyDataSetChanged();
        }
    }

    private static final int REQUEST_PERMISSIONS_CALL = 0;

    /**
     * If CALL_PHONE is granted it opens the dialer on the phone of the row at currentCallIndex;
     * otherwise it requests the permission and dialling waits for onRequestPermissionsResult.
     */
    private void callMerchant() {
        int callPhonePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);
        if (callPhonePermission == PackageManager.PERMISSION_GRANTED) {
            //授予电话权限
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataList.get(currentCallIndex).getPhone()));
            startActivity(intent);
        } else {
            // The extra toast appears only when the system says a rationale is due, which happens
            // after an earlier refusal.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS_CALL);
            //自定义提示语句
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                Toast.makeText(this, "授予相关权限，方可联系商家", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_CALL) {
            // Beginning with grantResults.length > 0 treats an empty result, as from a cancelled
            // request, as refused; every entry must also be PERMISSION_GRANTED.
            boolean isAllGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                isAllGranted = isAllGranted && grantResult == PackageManager.PERMISSION_GRANTED;
            }
            // callMerchant runs again, finds the permission granted, and dials the row in
            // currentCallIndex.
            if (isAllGranted) {
                //授予电话权限
                callMerchant();
            } else {
                //拒绝权限
                Toast.makeText(this, "授予相关权限，方可联系商家", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_merchant);
        // Binds the @BindView fields to the inflated layout; any code touching those views depends
        // on this.
        ButterKnife.bind(this);

        initView();
    }

    @Override
    protected void getData() {
        // Sets the title, then loads the isSelecte extra and the stored uid used by
        // getMyMerchantData.
        initTopBar();
        initMyMerchant();
    }

    private void initTopBar() {
        tvTitle.setText("我的商家");
    }

    private void initMyMerchant() {
        getMyMerchantFromLocal();
        getMyMerchantFromServer();
    }

    private void getMyMerchantFromLocal() {
        getBundleData();
        getSharedPreferencesData();

        // Enables pull-to-refresh and load-more, handled by the listener set in setListener.
        xRVRefresh.setPullRefreshEnable(true);
        xRVRefresh.setPullLoadEnable(true);

        WindowUtils.darkThemeBar(this);
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras isSelecte stays false.
            isSelecte = bundle.getBoolean("isSelecte", false);
        }
    }

    private void getSharedPreferencesData() {
        // Sent as the uid parameter on each page request.
        userID = (String) SPUtils.get(this, "uid", "");
    }

    private void getMyMerchantFromServer() {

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
                // Clear the no-data text before reloading page 1.
                tvNoData.setVisibility(View.GONE);
                // With page 1 setDataListData clears the old rows before adding new ones.
                currentIndex = 1;
                getMyMerchantData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Increased before the bound check: with maxIndex 2 and page 2 shown it becomes 3,
                // no request is sent, the last-page toast shows, and it stays at 3 until a refresh
                // or onResume resets it to 1.
                currentIndex++;
                if (currentIndex <= maxIndex) {
                    getMyMerchantData();
                } else {
                    xRVRefresh.stopLoadMore(true);
                    Toast.makeText(MyMerchantActivity.this, "已加载最后一条数据", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });

        lvMerchant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the clicked position as a dataList index, so the list view's rows and
                // dataList must keep the same order; the hand-back matches the adapter's onMore.
                if (isSelecte) {
                    MerchantBean.DataListBean dataListBean = dataList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putInt("requestCode", 1022);
                    bundle.putString("merchantID", dataListBean.getShopid());
                    bundle.putString("merchantName", dataListBean.getName());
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
        // The top-left area behaves like the system back button.
        onBackPressed();
    }
}
