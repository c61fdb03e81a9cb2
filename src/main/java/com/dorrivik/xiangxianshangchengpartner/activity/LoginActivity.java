/*
 * Signs a partner in and sends them to the screen their account status calls for. Text watchers on
 * the account and password fields keep two flags that gate the submit button. An account saved in
 * shared preferences prefills the account field. Submit posts the credentials with the push
 * registration id, and setLoginData then opens MainActivity, GuaranteeActivity or SuccessActivity
 * based on the returned status and bond flag.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.bean.LoginBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.MD5Utils;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.bt_submit)
    Button btSubmit;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_forget)
    TextView tvForget;

    /**
     * Read from shared preferences; userAccount prefills the account field.
     */
    private String userID;
    private String userAccount;

    /**
     * Set by the text watchers and by the prefill; both must be true to enable submit.
     */
    private boolean isAccountAdded;
    private boolean isPasswordAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        initView();
    }

    @Override
    protected void addView() {

    }

    @Override
    protected void findView() {

    }

    @Override
    protected void getData() {
        initTopBar();
        initLogin();
    }

    @Override
    protected void setAdapter() {

    }

    /**
     * Each watcher recomputes its flag from the current text on every change, so clearing a field
     * disables submit again.
     */
    @Override
    protected void setListener() {
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isAccountAdded = !TextUtils.isEmpty(s);
                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isPasswordAdded = !TextUtils.isEmpty(s);
                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void registerReceiver() {

    }

    @Override
    protected void reGetData() {

    }

    @Override
    protected void startService() {

    }

    private void initTopBar() {

    }

    private void initLogin() {
        getLoginFromLocal();
        getLoginFromServer();
    }

    private void getLoginFromLocal() {
        getBundleData();
        getSharedPreferencesData();
    }

    private void getBundleData() {

    }

    /**
     * The keys match those that GuaranteeActivity and setLoginData write. A saved account fills
     * the field, moves the cursor to its end and marks the account as entered.
     */
    private void getSharedPreferencesData() {
        userID = (String) SPUtils.get(this, "uid", "");
        userAccount = (String) SPUtils.get(this, "userAccount", "");
        if (!TextUtils.isEmpty(userAccount)) {
            etAccount.setText(userAccount);
            etAccount.setSelection(userAccount.length());
            isAccountAdded = true;
            enableHandIn();
        }
    }

    private void getLoginFromServer() {

    }

    /**
     * Submit is enabled only when both fields hold text.
     */
    private void enableHandIn() {
        btSubmit.setEnabled(isAccountAdded && isPasswordAdded);
    }

    @OnClick({R.id.tv_register, R.id.tv_forget, R.id.bt_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_register:
                register();
                break;
            case R.id.tv_forget:
                forget();
                break;
            case R.id.bt_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Disables submit while the request runs; failures and server errors re-enable it. The
     * password is sent as the value MD5Utils.getMD5Code gives for the trimmed text, and the JPush
     * registration id goes as the token.
     */
    private void submit() {
        btSubmit.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "userLogin");
        params.put("phone", etAccount.getText().toString().trim());
        params.put("password", MD5Utils.getMD5Code(etPassword.getText().toString().trim()));
        params.put("token", JPushInterface.getRegistrationID(this));
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", params, new SpotsCallBack<LoginBean>(this) {
            @Override
            public void onSuccess(Response response, LoginBean loginBean) {
                if (loginBean != null) {
                    setLoginData(loginBean);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                btSubmit.setEnabled(true);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                btSubmit.setEnabled(true);
            }
        });
    }

    /**
     * Maps status "0" to successType 1, "1" to 3 and "2" to 2. An empty or unknown status keeps 0
     * and reaches SuccessActivity without a successType extra.
     */
    private void setLoginData(LoginBean loginBean) {
        Intent intent = new Intent(LoginActivity.this, SuccessActivity.class);
        int successType = 0;
        String status = loginBean.getStatus();
        if (!TextUtils.isEmpty(status)) {
            switch (status) {
                case "0":
                    successType = 1;
                    break;
                case "1":
                    successType = 3;
                    break;
                case "2":
                    successType = 2;
                    break;
                default:
                    break;
            }
            switch (successType) {
                case 1:
                    intent.putExtra("successType", 1);
                    break;
                case 2:
                    intent.putExtra("successType", 2);
                    break;
                case 3:
                    intent.putExtra("successType", 3);
                    // For status "1", an isBond of "1" saves the login and opens MainActivity. Any
                    // other value opens GuaranteeActivity with the account, uid, bond amount and
                    // service phone that its getBundleData reads.
                    String isBond = loginBean.getIsBond();
                    if (!TextUtils.isEmpty(isBond) && "1".equals(isBond)) {
                        SPUtils.put(LoginActivity.this, "userAccount", etAccount.getText().toString().trim());
                        SPUtils.put(LoginActivity.this, "uid", loginBean.getUid());
                        SPUtils.put(LoginActivity.this, "loginTimestamp", System.currentTimeMillis());
                        Intent mainIntent = new Intent(this, MainActivity.class);
                        startActivity(mainIntent);
                        finish();
                    } else {
                        Intent guaranteeIntent = new Intent(LoginActivity.this, GuaranteeActivity.class);
                        guaranteeIntent.putExtra("userAccount", etAccount.getText().toString().trim());
                        guaranteeIntent.putExtra("uid", loginBean.getUid());
                        guaranteeIntent.putExtra("guarantee", loginBean.getBond());
                        guaranteeIntent.putExtra("kefuTel", loginBean.getCustomer());
                        startActivity(guaranteeIntent);
                        finish();
                    }
                    // Returns so the SuccessActivity launch below is skipped and the button is not
                    // re-enabled.
                    return;
                default:
                    break;
            }
        }
        // Reached for types 0, 1 and 2. This activity is not finished, so it stays open beneath
        // SuccessActivity.
        intent.putExtra("kefuTel", loginBean.getCustomer());
        btSubmit.setEnabled(true);
        startActivity(intent);
    }

    private void forget() {
        Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
        startActivity(intent);
    }

    private void register() {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }
}
