/*
 * Lets a user rebind their phone number. Typing a number enables the send-code button. Sending a
 * code starts a 60-second countdown on a Timer and posts a sendMessage request. Submit posts
 * rebindMobile with the uid, the number and the typed code. Three flags gate the submit button,
 * and enableHandIn recomputes it after each text change. Any edit to the number resets the code
 * state and cancels the countdown. A non-null response saves the number under userAccount, posts
 * it on EventBus in a Bundle tagged 1002 and closes the screen.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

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
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ChangePhoneActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.bt_submit)
    Button btSubmit;

    private String userID;
    private boolean isAccountAdded;
    private boolean isVerifyCodeAdded;
    private String code;
    private boolean isGotVerifyCode;
    /**
     * Countdown length in seconds; the task ticks once per second.
     */
    private static final int RE_GET_VERIFY_CODE_TIME = 60;
    /**
     * Seconds left, decremented on the UI thread by each tick.
     */
    private int getVerifyCodeTimerCount;
    /**
     * One Timer runs every countdown for the screen's lifetime. The task field holds the current
     * countdown, and null means no countdown is running.
     */
    private Timer getVerifyCodeTimer;
    private TimerTask getVerifyCodeTimerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void getData() {
        initTopBar();
        initChangePhone();
    }

    private void initChangePhone() {
        getChangePhoneFromLocal();
        getChangePhoneFromServer();
    }

    private void getChangePhoneFromServer() {

    }

    private void getChangePhoneFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        // Created once; tasks are scheduled on it and cancelled one by one, while the Timer itself
        // is cancelled only in onDestroy.
        if (getVerifyCodeTimer == null) {
            getVerifyCodeTimer = new Timer();
        }
        WindowUtils.darkThemeBar(ChangePhoneActivity.this);
    }

    private void getBundleData() {

    }

    private void getSharedPreferencesData() {
        userID = (String) SPUtils.get(this, "uid", "");
    }

    private void initTopBar() {
        tvTitle.setText("绑定手机号");
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change to the number invalidates any code sent for the old one, so the
                // countdown stops and the button is reset. That reset also clears the task, so a
                // non-empty number always re-enables the button below.
                reSetGetVerifyCode();
                if (TextUtils.isEmpty(s)) {
                    isAccountAdded = false;
                } else {
                    isAccountAdded = true;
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
                isVerifyCodeAdded = !TextUtils.isEmpty(s);
                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void enableHandIn() {
        // Submit needs a typed number, a code requested since the number last changed, and a typed
        // code.
        btSubmit.setEnabled(isAccountAdded && isGotVerifyCode && isVerifyCodeAdded);
    }

    /**
     * 重置获取验证码控件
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

    @OnClick({R.id.ll_left, R.id.tv_code, R.id.bt_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:// 返回
                onBackPressed();
                break;
            case R.id.tv_code:// 获取验证码
                gotoCode();
                break;
            case R.id.bt_submit:// 提交
                submit();
                break;
        }
    }

    private void submit() {
        // Disabled during the request so it cannot be sent twice; failure and error re-enable it,
        // while success closes the screen.
        btSubmit.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "rebindMobile");
        params.put("uid", userID);
        params.put("identifyCode", etCode.getText().toString().trim());
        params.put("mobile", etPhone.getText().toString().trim());
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", params, new SpotsCallBack<BaseBean>(this) {
            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                btSubmit.setEnabled(true);
            }

            @Override
            public void onSuccess(Response response, BaseBean baseBean) {
                if (baseBean != null) {
                    setChangePhoneData(baseBean);
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                btSubmit.setEnabled(true);
            }
        });
    }

    private void setChangePhoneData(BaseBean baseBean) {
        // Stores the new number locally and posts it on the default EventBus with requestCode 1002
        // marking what changed. This runs for any non-null response.
        SPUtils.put(this, "userAccount", etPhone.getText().toString().trim());
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", 1002);
        bundle.putString("userPhone", etPhone.getText().toString().trim());
        EventBus.getDefault().post(bundle);
        onBackPressed();
    }

    /**
     * Any running task is cancelled first so two tasks never tick the same counter. The new task
     * runs at once and then every 1000 ms, and its body moves to the UI thread because it touches
     * views.
     */
    private void gotoCode() {
        tvCode.setEnabled(false);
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
                        // Post-decrement: starting at 60, the first tick shows 59 and the last
                        // shown value is 0. The tick that finds 0 ends the countdown, so it lasts
                        // about 60 seconds.
                        if (getVerifyCodeTimerCount-- > 0) {
                            tvCode.setText("已发送(" + getVerifyCodeTimerCount + "s)");
                        } else {
                            reGetVerifyCode();
                        }
                    }
                });
            }
        };
        getVerifyCodeTimerCount = RE_GET_VERIFY_CODE_TIME;
        getVerifyCodeTimer.schedule(getVerifyCodeTimerTask, 0, 1000);
        getVerifyCode();
        // Set as soon as the request is sent rather than on its response, so submit can enable
        // while the code request is still in flight.
        isGotVerifyCode = true;
    }

    private void getVerifyCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "sendMessage");
        params.put("mobile", etPhone.getText().toString().trim());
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
            public void onError(Response response, int errorCode, Exception e) {
                // A server error ends the countdown at once so the user can ask for a new code.
                reGetVerifyCode();
            }
        });

    }

    private void setVerifyCodeData(VerifyCodeBean verifyCodeBean) {
        Toast.makeText(ChangePhoneActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_LONG).show();
        // Keeps the code the server returned in the code field.
        code = verifyCodeBean.getCode();
    }

    /**
     * Clearing etCode fires its watcher, which disables submit; isGotVerifyCode false keeps it
     * disabled until a new code is requested.
     */
    private void reGetVerifyCode() {
        etCode.setText("");
        etCode.requestFocus();
        isGotVerifyCode = false;
        tvCode.setEnabled(true);
        tvCode.setText("重新发送");
        getVerifyCodeTimerTask.cancel();
        getVerifyCodeTimerTask = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread and any pending countdown so no tick reaches the views after the
        // screen is destroyed.
        getVerifyCodeTimer.cancel();
        View view = getCurrentFocus();//监听是否有焦点
        if (view != null) {//如果有焦点则将其隐藏
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard for whichever view still has focus after leaving the screen.
        super.onBackPressed();
        View view = getCurrentFocus();//监听是否有焦点
        if (view != null) {//如果有焦点则将其隐藏
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
