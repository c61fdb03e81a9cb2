/*
 * A change-login-password form with old, new and confirm fields. Each field's TextWatcher records
 * whether it holds any text and calls enableHandIn, which enables submit only when all three are
 * filled. Submitting checks that the trimmed new and confirm values match, then posts MD5 hashes
 * of the trimmed old and new passwords with the user id read from preferences. A non-null success
 * response closes the screen, while a failure or error re-enables the button.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.MD5Utils;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_old)
    EditText etOld;
    @BindView(R.id.et_new)
    EditText etNew;
    @BindView(R.id.et_new2)
    EditText etNew2;
    @BindView(R.id.bt_submit)
    Button btSubmit;
    @BindView(R.id.ll_left)
    LinearLayout llLeft;

    private String userID;
    /**
     * One flag per field, each set on every text change. Together they drive the submit button's
     * enabled state.
     */
    private boolean isOldPasswordAdded;
    private boolean isNewPasswordAdded;
    private boolean isNewPasswordAdded2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Binding must come before setListener or initTopBar touch etOld, etNew, etNew2 or
        // tvTitle.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void getData() {
        initTopBar();
        initResetPassword();
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void registerReceiver() {

    }

    @Override
    protected void addView() {

    }

    @Override
    protected void setListener() {
        // 原密码
        etOld.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flag tests the raw text, so a field holding only spaces counts as filled
                // even though its trimmed value is empty.
                isOldPasswordAdded = !TextUtils.isEmpty(s);
                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 新密码
        etNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNewPasswordAdded = !TextUtils.isEmpty(s);
                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 确认新密码
        etNew2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNewPasswordAdded2 = !TextUtils.isEmpty(s);
                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void startService() {

    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void reGetData() {

    }

    @Override
    public void onClick(View view) {

    }

    // region 初始化

    private void initResetPassword() {
        getResetPasswordFromLocal();
        getResetPasswordFromServer();
    }

    private void getResetPasswordFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        WindowUtils.darkThemeBar(this);
    }

    private void getBundleData() {

    }

    private void getSharedPreferencesData() {
        // Sent as "uid" in the update request. It is an empty string when no "uid" preference is
        // stored.
        userID = (String) SPUtils.get(this, "uid", "");
    }

    private void getResetPasswordFromServer() {

    }

    private void initTopBar() {
        tvTitle.setText("重置密码");
    }

    private void enableHandIn() {
        // Every watcher calls this, so the button follows the latest state of all three flags. For
        // example, clearing any one field disables it again.
        btSubmit.setEnabled(isOldPasswordAdded && isNewPasswordAdded && isNewPasswordAdded2);
    }

    // endregion

    // region 点击事件监听

    @OnClick({R.id.ll_left, R.id.bt_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                onBackPressed();
                break;
            case R.id.bt_submit:
                gotoSubmit();
                break;
        }
    }

    private void gotoSubmit() {
        // The comparison uses trimmed text, so "abc " and "abc" count as equal, and submit then
        // sends the hash of "abc".
        if (etNew.getText().toString().trim().equals(etNew2.getText().toString().trim())) {
            submit();
        } else {
            Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
        }
    }

    private void submit() {
        // Disabled for the duration of the request to block duplicate posts. onFailure and onError
        // turn it back on.
        btSubmit.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "updateLoginPassword");
        params.put("uid", userID);
        // Both passwords are trimmed and then MD5-hashed through MD5Utils, so the trimmed value is
        // what gets hashed.
        params.put("oldPassword", MD5Utils.getMD5Code(etOld.getText().toString().trim()));
        params.put("newPassword", MD5Utils.getMD5Code(etNew.getText().toString().trim()));
        OkHttpHelper.getInstance().post_json(this,
                "https://203.0.113.1/api/partner/services", params,
                new SpotsCallBack<BaseBean>(this) {
                    @Override
                    public void onFailure(Request request, Exception e) {
                        super.onFailure(request, e);
                        btSubmit.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Response response, BaseBean baseBean) {
                        if (baseBean != null) {
                            setResetPasswordData(baseBean);
                        }
                    }

                    @Override
                    public void onError(Response response, int errorCode, Exception e) {
                        btSubmit.setEnabled(true);
                    }
                });
    }

    // endregion

    // region 重置密码结果处理

    private void setResetPasswordData(BaseBean baseBean) {
        // Success closes the screen through the back action. The response contents are not read.
        onBackPressed();
    }

    // endregion
}
