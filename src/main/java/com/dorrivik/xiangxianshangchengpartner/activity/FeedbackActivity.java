/*
 * Shows a feedback form where the user types a note and submits it to the partner services
 * endpoint as a JSON post. The post carries the command "feedback", the user id read from shared
 * preferences and the trimmed note. A text watcher keeps the submit button enabled only while the
 * note has text. The button stays disabled while the request is in flight. It is re-enabled on
 * failure or error, and a successful, non-null reply closes the screen.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.et_note)
    EditText etNote;
    @BindView(R.id.bt_submit)
    Button btSubmit;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * True while the note field holds at least one character. Only the text watcher writes it, and
     * enableHandIn reads it to set the submit button.
     */
    private boolean isNoteAdded;

    /**
     * Filled in getSharedPreferencesData and sent as "uid" with the feedback.
     */
    private String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void getData() {
        initTopBar();
        initFeedback();
    }

    /**
     * Runs from the getData hook. Local state (the stored uid) is loaded before any server step.
     */
    private void initFeedback() {
        getFeedbackFromLocal();
        getFeedbackFromServer();
    }

    private void getFeedbackFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        WindowUtils.darkThemeBar(this);
    }

    private void getBundleData() {

    }

    private void getSharedPreferencesData() {
        // The cast assumes the value stored under "uid" is a String. The supplied default is also
        // a String, so the cast holds when no uid is stored.
        userID = (String) SPUtils.get(this, "uid", "");
    }

    private void getFeedbackFromServer() {

    }

    private void initTopBar() {
        tvTitle.setText("意见反馈");
    }

    @Override
    protected void addView() {

    }

    @Override
    protected void setListener() {
        etNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace counts as text here, so a note of only spaces enables the button.
                // submit then trims it and sends an empty content value.
                isNoteAdded = !TextUtils.isEmpty(s);
                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void enableHandIn() {
        btSubmit.setEnabled(isNoteAdded);
    }

    @Override
    protected void startService() {

    }

    @Override
    protected void registerReceiver() {

    }

    @Override
    protected void reGetData() {

    }

    @Override
    protected void setAdapter() {

    }

    @SuppressLint("NonConstantResourceId")
    @OnClick({R.id.ll_left, R.id.bt_submit})
    public void onViewClicked(View view) {
        // Clicks bound by @OnClick are routed here by view id: the back area leaves the screen and
        // the button posts the feedback.
        switch (view.getId()) {
            case R.id.ll_left:
                onBackPressed();
                break;
            case R.id.bt_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // The button is disabled before the request so a second tap cannot post the same feedback
        // twice. onFailure and onError turn it back on, while success leaves the screen.
        btSubmit.setEnabled(false);
        Map<String, Object> params=new HashMap<>();
        params.put("cmd","feedback");
        params.put("uid",userID);
        params.put("content",etNote.getText().toString().trim());//意见反馈
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", params, new SpotsCallBack<BaseBean>(this) {
            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                btSubmit.setEnabled(true);
            }

            @Override
            public void onSuccess(Response response, BaseBean baseBean) {
                // A null body is ignored, so the button stays disabled and the screen stays open.
                if (baseBean != null) {
                    setFeedbackData(baseBean);
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                btSubmit.setEnabled(true);
            }
        });
    }

    /**
     * The reply's contents are not read. Any non-null success just closes the screen.
     */
    private void setFeedbackData(BaseBean baseBean) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {

    }


}
