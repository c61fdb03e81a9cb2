/*
 * Shows one web page under a title bar with a back button. The intent extras "title" and "url" are
 * read into fields, then the title goes into the bar and the url is loaded into a WebView with
 * JavaScript on. getData runs these steps in that order, so both fields are filled before any view
 * reads them. Tapping ll_left takes the same path as the system back key.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

/**
 * 网页：标题取 "title"，加载 "url"
 */
public class WebActivity extends BaseActivity {
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.wv_content)
    WebView wvContent;

    private String title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Must come after setContentView, since ButterKnife looks the annotated views up in the
        // layout that call just set.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void addView() {

    }

    @Override
    protected void getData() {
        getBundleData();
        WindowUtils.darkThemeBar(this);
        initTopBar();
        initWeb();
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras both fields stay null, and the isEmpty checks below then leave the title
        // bar and WebView untouched.
        if (bundle != null) {
            title = bundle.getString("title", null);
            url = bundle.getString("url", null);
        }
    }

    private void initTopBar() {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb() {
        // Set before loadUrl so scripts on the first page already run.
        wvContent.getSettings().setJavaScriptEnabled(true);
        //页面内的链接在本页打开
        wvContent.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            wvContent.loadUrl(url);
        }
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void setListener() {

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

    @SuppressLint("NonConstantResourceId")
    @OnClick({R.id.ll_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                // Same path as the system back key, so any onBackPressed override in the class
                // chain applies here too.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }
}
