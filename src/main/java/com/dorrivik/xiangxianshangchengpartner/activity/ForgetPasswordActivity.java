/*
 * Runs a password-reset form with three inputs: phone number, SMS verification code and new
 * password. A send-code button starts a 60-second countdown on a shared Timer and posts a
 * "sendMessage" request to the common services endpoint. Submit posts "forgetPassword" with the
 * phone, the code and an MD5 hash of the new password, then closes the screen on success. Four
 * flags track filled fields and whether a code was requested, and every text watcher recomputes
 * the submit button from all of them. Editing the phone number resets the code state, so a code
 * requested for an earlier number cannot be submitted.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.dorrivik.xiangxianshangchengpartner.bean.VerifyCodeBean;
import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.MD5Utils;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;
import okhttp3.Response;

public class ForgetPasswordActivity extends BaseActivity {
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.bt_submit)
    Button btSubmit;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * The submit button needs all four flags true: isPhoneAdded, isCodeAdded, isGotVerifyCode and
     * isPasswordAdded.
     */
    private boolean isPhoneAdded;
    private boolean isCodeAdded;
    private boolean isGotVerifyCode;
    private boolean isPasswordAdded;
    /**
     * Non-null only while a countdown is running. Both the phone watcher and gotoCode check or
     * cancel it before starting anew.
     */
    private TimerTask getVerifyCodeTimerTask;
    private Timer getVerifyCodeTimer;
    /**
     * Seconds left in the countdown. It is only read and decremented inside runOnUiThread, so it
     * is touched only on the main thread.
     */
    private int getVerifyCodeTimerCount;
    private static final int RE_GET_VERIFY_CODE_TIME = 60;
    private String code;
    private String userID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void getData() {
        initTopBar();
        initForgetPassword();
    }

    private void initForgetPassword() {
        getForgetPasswordFromLocal();
        getForgetPasswordFromServer();
    }

    private void getForgetPasswordFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        // One Timer is created lazily and reused for every countdown. onDestroy cancels it.
        if (getVerifyCodeTimer == null) {
            getVerifyCodeTimer = new Timer();
        }
        WindowUtils.darkThemeBar(this);
    }

    private void getBundleData() {

    }

    private void getSharedPreferencesData() {
        userID = (String) SPUtils.get(this, "uid", "");
    }

    private void getForgetPasswordFromServer() {

    }

    private void initTopBar() {
        tvTitle.setText("忘记密码");
    }

    @Override
    protected void addView() {

    }

    @Override
    protected void setListener() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the phone clears isGotVerifyCode, stops a running countdown and
                // restores the send-code label. A code must then be requested again for the new
                // number.
                reSetGetVerifyCode();

                if (TextUtils.isEmpty(s)) {
                    isPhoneAdded = false;
                } else {
                    isPhoneAdded = true;

                    // reSetGetVerifyCode has just nulled the task, so this holds on every edit.
                    // The send-code button is enabled whenever the phone field is non-empty.
                    if (getVerifyCodeTimerTask == null) {
                        tvCode.setEnabled(true);
                    }
                }

                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isCodeAdded = !TextUtils.isEmpty(s);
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

    /**
     * Unlike reGetVerifyCode, this leaves the send-code button disabled. The phone watcher decides
     * afterwards whether to enable it.
     */
    private void reSetGetVerifyCode() {
        isGotVerifyCode = false;
        tvCode.setEnabled(false);
        tvCode.setText("获取验证码");
        if (getVerifyCodeTimerTask != null) {
            getVerifyCodeTimerTask.cancel();

            getVerifyCodeTimerTask = null;
        }
    }

    private void enableHandIn() {
        btSubmit.setEnabled(isPhoneAdded && isGotVerifyCode && isCodeAdded && isPasswordAdded);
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
    @OnClick({R.id.ll_left, R.id.tv_code, R.id.bt_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                onBackPressed();
                break;
            case R.id.tv_code:
                gotoCode();
                break;
            case R.id.bt_submit:
                submit();
                break;
        }
    }

    /**
     * Same guard as the other screens: the button is disabled while posting and re-enabled on
     * failure or error.
     */
    private void submit() {
        btSubmit.setEnabled(false);
        Map<String, Object> params=new HashMap<>();
        params.put("cmd","forgetPassword");
        params.put("phone",etPhone.getText().toString().trim());//手机号
        params.put("identifyCode",etCode.getText().toString().trim());//手机验证码
        // The new password is trimmed and hashed with MD5Utils, and only the hash is sent. The
        // phone and code are sent as typed, minus surrounding spaces.
        params.put("password", MD5Utils.getMD5Code(etPassword.getText().toString().trim()));//新密码
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", params, new SpotsCallBack<BaseBean>(this) {
            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                btSubmit.setEnabled(true);
            }

            @Override
            public void onSuccess(Response response, BaseBean baseBean) {
                if (baseBean != null) {
                    setForgetPasswordData(baseBean);
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                btSubmit.setEnabled(true);
            }
        });
    }

    private void setForgetPasswordData(BaseBean baseBean) {
        onBackPressed();
    }

    private void gotoCode() {
        tvCode.setEnabled(false);

        // Clearing the field fires the code watcher, which sets isCodeAdded false and disables
        // submit before isGotVerifyCode is set below. The user must type the new code to re-enable
        // it.
        etCode.setText("");

        etCode.requestFocus();

        if (getVerifyCodeTimerTask != null) {
            getVerifyCodeTimerTask.cancel();

            getVerifyCodeTimerTask = null;
        }

        getVerifyCodeTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A post-decrement shows one second less than it tests. Starting from 60,
                        // the first tick shows 59s and the tick that finds 1 shows 0s. The next
                        // tick finds 0, leaves the count at -1 and calls reGetVerifyCode, for 61
                        // ticks in all.
                        if (getVerifyCodeTimerCount-- > 0) {
                            tvCode.setText("已发送(" + getVerifyCodeTimerCount + "s)");
                        } else {
                            reGetVerifyCode();
                        }
                    }
                });
            }
        };

        // Set before scheduling because the first tick fires immediately (delay 0).
        getVerifyCodeTimerCount = RE_GET_VERIFY_CODE_TIME;

        // Runs every 1000 ms on the Timer's background thread, which only posts the UI work to the
        // main thread.
        getVerifyCodeTimer.schedule(getVerifyCodeTimerTask, 0, 1000);

        getVerifyCode();

        // Set as soon as the request is sent, not when the server confirms it. onError clears it
        // again through reGetVerifyCode.
        isGotVerifyCode = true;
    }

    private void getVerifyCode(){
        Map<String, Object> params=new HashMap<>();
        params.put("cmd","sendMessage");
        params.put("mobile",etPhone.getText().toString().trim());//手机号
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/common/services", params, new SpotsCallBack<VerifyCodeBean>(this) {
            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
            }

            @Override
            public void onSuccess(Response response, VerifyCodeBean verifyCodeBean) {
                if (verifyCodeBean != null) {
                    setVerifyCodeData(verifyCodeBean);
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                // On an error reply, the countdown is stopped and the send-code button offers
                // "重新发送" right away.
                reGetVerifyCode();
            }
        });
    }

    private void setVerifyCodeData(VerifyCodeBean verifyCodeBean) {
            Toast.makeText(ForgetPasswordActivity.this,"验证码已发送，请注意查收",Toast.LENGTH_LONG).show();
            code = verifyCodeBean.getCode();
    }

    /**
     * Shared end state for an expired countdown and a failed send. It clears the typed code and
     * re-enables the send-code button.
     */
    private void reGetVerifyCode() {
        etCode.setText("");

        etCode.requestFocus();

        isGotVerifyCode = false;

        tvCode.setEnabled(true);

        tvCode.setText("重新发送");

        // Called without a null check, so this relies on a countdown task being present.
        getVerifyCodeTimerTask.cancel();

        getVerifyCodeTimerTask = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the Timer's thread so no further ticks are scheduled after the activity is
        // destroyed.
        getVerifyCodeTimer.cancel();

        // getCurrentFocus is null when no view has focus. Otherwise the soft keyboard opened for
        // that view's window is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // The same keyboard hiding runs after the base back handling.
        super.onBackPressed();

        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View view) {

    }


}
