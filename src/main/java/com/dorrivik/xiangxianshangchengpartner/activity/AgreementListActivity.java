/*
 * Shows a list of agreement entries fetched from the server and opens a tapped entry in
 * WebActivity with its title and URL. onCreate sets the layout, binds the annotated views with
 * ButterKnife and then calls the base class's initView. The getData hook sets the title and then
 * loads data: first it reads local values (the stored uid and the window styling), then it posts a
 * serviceProtocal request. A successful response fills dataList, which both the adapter and the
 * item-click listener read, so a tap indexes into the same list the rows were built from. A
 * missing or empty list shows a toast and the no-data text instead.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.bean.AgreementListBean;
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
 * 描述：协议条款列表页面
 */
public class AgreementListActivity extends BaseActivity {

    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.lv_content)
    MyListView lvContent;
    @BindView(R.id.tv_noData)
    TextView tvNoData;
    /**
     * Read from the "uid" preference; holds an empty string when none is stored.
     */
    private String userID;//用户id
    /**
     * Null until a non-null response arrives; it is replaced, not appended to, on each load.
     */
    private ArrayList<AgreementListBean.DataListBean> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before ButterKnife.bind, because binding looks up each
        // annotated view in it.
        setContentView(R.layout.activity_agreement_list);
        ButterKnife.bind(this);
        // Runs after binding, so anything it triggers finds the view fields already set.
        initView();
    }

    /**
     * 调用该方法后，只需要处理自己的业务逻辑即可
     */
    @Override
    protected void getData() {
        initTopBar();
        initAgreementList();
    }

    /**
     * 初始化协议条款内容
     */
    private void initAgreementList() {
        // Local values are read before the network request is sent.
        getAgreementListFromLocal();// 数据获取：从本地获取
        getAgreementListFromServer();// 数据获取：从服务器获取
    }

    // ---------------------------------------数据获取
    // 数据获取：从服务器获取
    private void getAgreementListFromServer() {
        getAgreementListData();
    }

    /**
     * 获取协议条款列表数据
     */
    private void getAgreementListData() {
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "serviceProtocal");// 必须有的参数，cmd=xxxx，xxxx为本次接口调用的唯一标识ID
        // The map is posted as JSON, and the callback is typed so that onSuccess receives the
        // parsed AgreementListBean.
        OkHttpHelper.getInstance().post_json(AgreementListActivity.this, "https://203.0.113.10/api/partner/services", map, new SpotsCallBack<AgreementListBean>(this) {
            @Override
            public void onSuccess(Response response, AgreementListBean agreementListBean) {
                // A null bean is ignored, so neither the adapter nor the no-data text changes.
                if (agreementListBean != null) {
                    setAgreementListData(agreementListBean);
                }
            }

            @Override
            public void onError(Response response, int errCode, Exception e) {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Failure handling is left entirely to SpotsCallBack's default behaviour.
                super.onFailure(request, e);
            }
        });
    }

    /**
     * 设置协议条款的数据
     */
    private void setAgreementListData(AgreementListBean agreementListBean) {
        // Takes the response's list as it is, which may be null.
        dataList = agreementListBean.getDataList();
        if (dataList != null && !dataList.isEmpty()) {// 数据获取之后，进行数据的展示
            // DataListAdapter is an inner class of AgreementListBean, so it needs an enclosing
            // instance; a fresh bean serves only that role. A list of three entries gives three
            // rows.
            AgreementListBean.DataListAdapter adapter = new AgreementListBean().new DataListAdapter(AgreementListActivity.this, R.layout.item_agreement, dataList);
            lvContent.setAdapter(adapter);
        } else {
            // Reached for both a null and an empty list; the text view is shown but never hidden
            // again here.
            Toast.makeText(AgreementListActivity.this, "暂无协议记录", Toast.LENGTH_SHORT).show();
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    // 数据获取：从本地获取
    private void getAgreementListFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        WindowUtils.darkThemeBar(this);
    }

    /**
     * 获取SharedPreferences的数据
     */
    private void getSharedPreferencesData() {
        // SPUtils.get returns an Object, so the result is cast to String; the "" default keeps the
        // value non-null.
        userID = (String) SPUtils.get(AgreementListActivity.this, "uid", "");
    }

    /**
     * 获取BundleData的数据
     */
    private void getBundleData() {
    }

    // ---------------------------------------页面布局
    /**
     * 初始化标题栏
     */
    private void initTopBar() {
        tvTitle.setText("协议条款");
    }

    /**
     * 添加布局
     */
    @Override
    protected void addView() {
    }

    // ---------------------------------------view初始化调用的流程方法
    /**
     * 找到view并进行类型的转化
     */
    @Override
    protected void findView() {
    }

    /**
     * 设置view的各种监听事件
     */
    @Override
    protected void setListener() {
        // Row positions map one-to-one onto dataList. For example, tapping the second row reads
        // dataList.get(1). Rows exist only after an adapter was set, so dataList is loaded
        // whenever a tap can happen.
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(AgreementListActivity.this, WebActivity.class);
                // The title and URL are passed under the extra keys "title" and "url".
                intent.putExtra("title", dataList.get(position).getTitle());
                intent.putExtra("url", dataList.get(position).getUrl());
                startActivity(intent);
            }
        });
    }

    /**
     * 设置view的适配器
     */
    @Override
    protected void setAdapter() {
    }

    /**
     * 该页面的服务
     */
    @Override
    protected void startService() {
    }

    /**
     * 注册该页面的广播
     */
    @Override
    protected void registerReceiver() {
    }

    /**
     * 重新获取网络数据
     */
    @Override
    protected void reGetData() {
    }

    /**
     * View的点击事件，本页面不做处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * The generated binding routes clicks on ll_left here, and only that id is handled.
     */
    @OnClick(R.id.ll_left)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
