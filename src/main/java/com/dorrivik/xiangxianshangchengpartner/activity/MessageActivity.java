/*
 * Shows the user's messages as a paged list with pull-down refresh, load-more, opening of web
 * messages and per-row deletion. Each page is fetched with the infoList command for the page
 * number in currentIndex. A successful reply sets maxIndex from the total page count, then either
 * replaces the list (page 1) or appends to it. The refresh listener and the request callbacks
 * share currentIndex, loadedIndex and maxIndex: load-more advances currentIndex, and a failed
 * request rolls it back to loadedIndex. Deleting sends deleteInfo for the tapped row's id and
 * removes that row locally once the server answers.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andview.refreshview.XRefreshView;
import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.bean.MessageBean;
import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;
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

/**
 * 消息页面
 */

public class MessageActivity extends BaseActivity {

    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_message)
    MyListView lvMessage;
    @BindView(R.id.xRV_refresh)
    XRefreshView xRVRefresh;
    @BindView(R.id.tv_noData)
    TextView tvNoData;
    private String userID;//用户id
    /**
     * 1-based page number of the request last sent; onResume and pull-down reset it to 1.
     */
    private int currentIndex;
    private int loadedIndex;//最后成功加载的页，请求失败时退回到它
    /**
     * Total page count from the last reply that carried one. It is 0 until then, so a load-more
     * made earlier only shows the end toast.
     */
    private int maxIndex;
    private final int LIST_PAGE_COUNT = 10;
    private ArrayList<MessageBean.DataListBean> dataList;
    private MessageBean.DataListAdapter dataListAdapter;
    /**
     * Index in dataList of the row being deleted; deleteMessage and the success handler both read
     * it.
     */
    private int currentDeleteIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume restarts at page 1, so returning to this screen replaces the list with the
        // first page.
        currentIndex = 1;
        getMessageData();//获取消息数据
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void addView() {

    }

    @Override
    protected void getData() {
        initTopBar();
        initMessage();
    }

    /**
     * 初始化topBar
     */
    private void initTopBar() {
        tvTitle.setText("消息");
    }

    /**
     * 初始化消息
     */
    private void initMessage() {
        getMessageFromLocal();
        getMessageFromServer();
    }

    /**
     * 初始化消息从本地获取数据
     */
    private void getMessageFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        xRVRefresh.setPullRefreshEnable(true);//允许下拉刷新
        xRVRefresh.setPullLoadEnable(true);//允许加载更多
        WindowUtils.darkThemeBar(this);
    }

    /**
     * 初始化消息从服务器获取数据
     */
    private void getMessageFromServer() {

    }

    @Override
    protected void registerReceiver() {

    }

    @Override
    protected void startService() {

    }

    @Override
    protected void reGetData() {

    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void setListener() {
        xRVRefresh.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                tvNoData.setVisibility(View.GONE);
                currentIndex = 1;
                getMessageData();
            }

            @Override
            public void onRefresh(boolean isPullDown) {

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Worked example: with maxIndex 3 and page 2 shown, load-more requests page 3. The
                // next load-more moves currentIndex to 4, which is past 3, so no request is sent
                // and the end toast appears.
                currentIndex++;
                if (currentIndex <= maxIndex) {
                    getMessageData();
                } else {
                    xRVRefresh.stopLoadMore(true);
                    Toast.makeText(MessageActivity.this, "已加载最后一条数据", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                MessageBean.DataListBean bean = dataList.get(position);
                String type = bean.getType();
                if (!TextUtils.isEmpty(type)) {
                    // Maps the string type to 0-3, and any other value leaves -1. Only type 0 (a
                    // web message) opens WebActivity with its title and url; a tap on any other
                    // type does nothing.
                    int typeValue = -1;
                    switch (type) {
                        case "0"://网页
                            typeValue = 0;
                            break;
                        case "1":
                            typeValue = 1;
                            break;
                        case "2":
                            typeValue = 2;
                            break;
                        case "3":
                            typeValue = 3;
                            break;
                    }
                    switch (typeValue) {
                        case 0:
                            Intent intent = new Intent(MessageActivity.this, WebActivity.class);
                            intent.putExtra("title", bean.getTitle());
                            intent.putExtra("url", bean.getUrl());
                            startActivity(intent);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @OnClick(R.id.ll_left)
    public void onViewClicked() {
        onBackPressed();
    }

    /**
     * 获取bundle里的值
     */
    private void getBundleData() {

    }

    /**
     * 获取sharedPreferences里的值
     */
    private void getSharedPreferencesData() {
        userID = (String) SPUtils.get(this, "uid", "");
    }

    private void getMessageData() {
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "infoList");
        map.put("uid", userID);
        map.put("pageNow", String.valueOf(currentIndex));
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", map, new SpotsCallBack<MessageBean>(this) {
            @Override
            public void onSuccess(Response response, MessageBean bean) {
                xRVRefresh.stopRefresh(true);
                xRVRefresh.stopLoadMore(true);
                // Records the page that succeeded so the error paths can roll back to it.
                loadedIndex = currentIndex;
                if (bean != null) {
                    setMessageData(bean);//设置消息数据
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                xRVRefresh.stopRefresh(false);
                xRVRefresh.stopLoadMore(true);
                // Rolls back so the next load-more retries the same page: with page 2 loaded and
                // page 3 failing, currentIndex returns to 2 and the next load-more asks for 3
                // again.
                currentIndex = loadedIndex;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                xRVRefresh.stopRefresh(false);
                xRVRefresh.stopLoadMore(true);
                currentIndex = loadedIndex;
            }
        });
    }

    /**
     * 设置消息数据
     *
     * @param bean
     */
    private void setMessageData(MessageBean bean) {
        String totalPage = bean.getTotalPage();//总页数
        if (!TextUtils.isEmpty(totalPage)) {
            // A missing totalPage keeps the previous maxIndex; Integer.parseInt throws
            // NumberFormatException for a non-numeric value.
            maxIndex = Integer.parseInt(totalPage);
        }
        setDataListData(bean);//设置消息列表数据
    }


    /**
     * 设置消息列表数据
     *
     * @param bean
     */
    private void setDataListData(MessageBean bean) {
        ArrayList<MessageBean.DataListBean> list = bean.getDataList();
        if (list == null || list.isEmpty()) {
            Toast.makeText(this, "暂无消息记录", Toast.LENGTH_LONG).show();
            // An empty later page only shows the toast and keeps the rows already loaded. An empty
            // first page also shows the no-data text and empties the existing list.
            if (currentIndex == 1) {// 第一页为空：清空旧消息
                tvNoData.setVisibility(View.VISIBLE);
                if (dataList != null) {
                    dataList.clear();
                    dataListAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        tvNoData.setVisibility(View.GONE);
        //预处理数据
        if (dataList == null) {
            // The first non-empty reply's list becomes dataList itself. After that, page 1 clears
            // it first and every page appends.
            dataList = list;
        } else {
            if (currentIndex == 1) {
                dataList.clear();
            }
            dataList.addAll(list);
        }
        //加载数据
        if (dataListAdapter == null) {
            // DataListAdapter is an inner class of MessageBean, so a MessageBean is created only
            // to construct it. The adapter is built once, and later pages just notify it.
            MessageBean messageBean = new MessageBean();
            dataListAdapter = messageBean.new DataListAdapter(this, R.layout.item_message, dataList, new MessageBean.DataListCallback() {
                @Override
                public void onDelete(int position) {
                    // The adapter reports the position of the tapped row. It is kept in a field
                    // because the success callback removes the row at that same index.
                    currentDeleteIndex = position;
                    deleteMessage();
                }
            });
            lvMessage.setAdapter(dataListAdapter);
        } else {
            dataListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除消息记录
     */
    private void deleteMessage() {
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "deleteInfo");
        // Sends that row's server id; the row stays in the list until the server replies.
        map.put("id", dataList.get(currentDeleteIndex).getId());
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", map, new SpotsCallBack<BaseBean>(this) {
            @Override
            public void onSuccess(Response response, BaseBean bean) {
                if (bean != null) {
                    setDeleteMessageData(bean);
                }
            }

            // On error or failure the row stays in the list and nothing is retried.
            @Override
            public void onError(Response response, int errorCode, Exception e) {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
            }
        });
    }

    /**
     * 设置删除消息数据
     *
     * @param bean
     */
    private void setDeleteMessageData(BaseBean bean) {
        // Removes the row at the stored index and redraws without refetching the page.
        dataList.remove(currentDeleteIndex);
        dataListAdapter.notifyDataSetChanged();
    }
}
