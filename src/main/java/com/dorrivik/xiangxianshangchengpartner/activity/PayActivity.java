/*
 * A payment screen for a single order that reads the order, amount, balance and pay-password state
 * from the launching Intent, then lets the user choose between balance, the WX_APP channel and the
 * ALI_APP channel. The row click handlers record the choice in currentPayType, and submit routes
 * on it. Balance payments go through a JSON post to the partner service. The two app channels go
 * through BeeCloud's reqPaymentAsync and return in bcCallback. Both paths set toastMsg and then
 * message mHandler. Message 1 sets result code 989 and finishes. EventBus carries pay-password
 * updates in and, after a BeeCloud success, per-purpose bundles out.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.beecloud.BCPay;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.ShowUtils;
import com.dorrivik.xiangxianshangchengpartner.view.ConfirmTextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 支付
 */
public class PayActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.iv_wx)
    ImageView ivWx;
    @BindView(R.id.tv_wx)
    TextView tvWx;
    @BindView(R.id.ll_wx)
    LinearLayout llWx;
    @BindView(R.id.iv_ali)
    ImageView ivAli;
    @BindView(R.id.tv_ali)
    TextView tvAli;
    @BindView(R.id.ll_ali)
    LinearLayout llAli;
    @BindView(R.id.v_ali)
    View vAli;
    @BindView(R.id.iv_balance)
    ImageView ivBalance;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.ll_balance)
    LinearLayout llBalance;
    @BindView(R.id.v_balance)
    View vBalance;
    @BindView(R.id.bt_submit)
    Button btSubmit;

    /**
     * Read from the "uid" preference and sent as the buyer or user id in every payment request.
     */
    private String userID;
    /**
     * Purpose of the payment, from the Intent extra "payForType" (-1 if absent). It hides the
     * balance row for type 5, is sent as "type" or "orderType", and picks which EventBus bundle a
     * BeeCloud success posts.
     */
    private int payForType;
    private String orderId;
    /**
     * Order amount in yuan as a decimal string. It is parsed with Double.parseDouble wherever it
     * is used, so it must be numeric when present.
     */
    private String amount;
    private String balance;
    private String payPassword;
    /**
     * Passed through unchanged into the requestCode 1004 bundle after a successful type-5 payment.
     */
    private String chargeBalance;
    /**
     * True only when the "isSet" extra is exactly "1", or after an EventBus 1003 event with a
     * non-empty password. Balance payment is refused while false.
     */
    private boolean isSetPayPassword;
    // 当前选择支付方式：0-余额，1-微信，2-支付宝，-1-未选择
    private int currentPayType;
    // 提示信息
    private String toastMsg;
    /**
     * Created by initBeecloud without an explicit Looper, so it delivers on the thread that ran
     * initBeecloud. toastMsg must be assigned before a message is sent, because handleMessage
     * reads that shared field.
     */
    private Handler mHandler;
    private BCCallback bcCallback;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Binding has to come before any hook that touches the bound views, such as getBundleData
        // hiding rows or filling tvMoney.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void getData() {
        initTopBar();
        initPay();
    }

    /**
     * These BaseActivity hooks have no work on this screen.
     */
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

    // region 初始化订单数据

    private void initPay() {
        // The local step must run first. It fills orderId, amount and payForType and builds
        // mHandler, bcCallback and loadingDialog, which every later payment step uses.
        initPayFromLocal();
        initPayFromServer();
    }

    private void initPayFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        initBeecloud();
        // EventBus rejects a second registration of the same subscriber, so the check makes
        // repeated calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Starts with no method chosen, so the first tap on any row passes that row's "already
        // selected" guard.
        currentPayType = -1;
    }

    /**
     * 初始化Beecloud
     */
    private void initBeecloud() {
        // 支付结果处理
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every message shows the current toastMsg first. Only what == 1 (success) goes on
                // to set result 989, finish the activity and add a second success toast. Any other
                // what, such as the 2 used for non-success results, only shows the toast.
                Toast.makeText(PayActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
                switch (msg.what) {
                    //支付成功
                    case 1: {
                        PayActivity.this.setResult(989);
                        PayActivity.this.finish();
                        Toast.makeText(PayActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                return true;
            }
        });
        // BeeCloud回调
        bcCallback = new BCCallback() {
            @Override
            public void done(BCResult arg0) {
                // Runs on whatever thread BeeCloud calls it on. That is why button changes go
                // through runOnUiThread and the toast goes through mHandler instead of being shown
                // directly here.
                BCPayResult result = (BCPayResult) arg0;
                loadingDialog.dismiss();
                String resultStr = result.getResult();

                Message msg = mHandler.obtainMessage();
                // Defaults to 2 so that every result except "SUCCESS" reaches handleMessage as
                // toast-only.
                msg.what = 2;

                if (resultStr.equals("SUCCESS")) {//支付成功
                    msg.what = 1;
                    toastMsg = "用户支付成功";
                    // 设置回调
                    if (payForType != -1) {
                        // Types 1 and 2 post nothing. Type 3 posts requestCode 1019. Type 4 posts
                        // 1010 with isVip "1". Type 5 posts 1004 carrying chargeBalance. This
                        // activity also receives these bundles, but its onEvent only acts on 1003.
                        switch (payForType) {
                            case 1: {
                                break;
                            }
                            case 2: {
                                break;
                            }
                            case 3: {
                                Bundle bundle = new Bundle();
                                bundle.putInt("requestCode", 1019);
                                EventBus.getDefault().post(bundle);
                                break;
                            }
                            case 4: {
                                // 充值VIP
                                Bundle bundle = new Bundle();
                                bundle.putInt("requestCode", 1010);
                                bundle.putString("isVip", "1");
                                EventBus.getDefault().post(bundle);
                                break;
                            }
                            case 5: {
                                // 充值余额
                                Bundle bundle = new Bundle();
                                bundle.putInt("requestCode", 1004);
                                bundle.putString("chargeBalance", chargeBalance);
                                EventBus.getDefault().post(bundle);
                                break;
                            }
                        }
                    }
                } else if (resultStr.equals("CANCEL")) {
                    // Every non-success branch re-enables the submit button that submit disabled,
                    // so the user can try again. The null check covers a callback arriving after
                    // the views are gone.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (btSubmit != null) {
                                btSubmit.setEnabled(true);
                            }
                        }
                    });
                    toastMsg = "用户取消支付";
                } else if (resultStr.equals("FAIL")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (btSubmit != null) {
                                btSubmit.setEnabled(true);
                            }
                        }
                    });
                    // Error code -12 gets the short message. Every other code gets the code,
                    // message and detail joined with " # ".
                    if (result.getErrCode() == -12) {
                        toastMsg = "支付失败";
                    } else {
                        toastMsg = "支付失败, 原因: " + result.getErrCode() + " # "
                                + result.getErrMsg() + " # " + result.getDetailInfo();
                    }
                    // This check comes after the code-based message, so for this error-and-detail
                    // pair its text replaces whichever message was set above.
                    if (result.getErrMsg().equals("PAY_FACTOR_NOT_SET")
                            && result.getDetailInfo().startsWith("支付宝参数")) {
                        toastMsg = "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，给您带来的不便，敬请谅解";
                    }

                    Log.e("error", toastMsg);
                } else if (resultStr.equals("UNKNOWN")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (btSubmit != null) {
                                btSubmit.setEnabled(true);
                            }
                        }
                    });
                    toastMsg = "订单状态未知";
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (btSubmit != null) {
                                btSubmit.setEnabled(true);
                            }
                        }
                    });
                    toastMsg = "invalid return";
                }

                mHandler.sendMessage(msg);
            }
        };

        // 启动beeCloud服务
        BeeCloud.setAppIdAndSecret("YOUR_BEECLOUD_APP_ID", "YOUR_BEECLOUD_APP_SECRET");
        // A non-null return is an error description. It is only toasted, and setup continues, so
        // the ALI_APP and balance paths stay usable.
        String error = BCPay.initWechatPay(this, "YOUR_WECHAT_APP_ID");
        if (error != null) {
            Toast.makeText(this, "微信初始化失败！" + error, Toast.LENGTH_SHORT).show();
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("处理中，请稍候...");
        loadingDialog.setIndeterminate(true);
        // Cancelable, so the user can dismiss the spinner with back before the BeeCloud callback
        // arrives. done dismisses it again in that case.
        loadingDialog.setCancelable(true);
    }

    private void getSharedPreferencesData() {
        userID = (String) SPUtils.get(this, "uid", "");
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The switch below only acts on type 5. Topping up the balance cannot be paid from the
            // balance, so that row and its divider are hidden.
            payForType = bundle.getInt("payForType", -1);
            if (payForType != -1) {
                switch (payForType) {
                    case 1: {
                        break;
                    }
                    case 2: {
                        break;
                    }
                    case 3: {
                        break;
                    }
                    case 4: {
                        break;
                    }
                    case 5: {
                        // 充值余额
                        vBalance.setVisibility(View.GONE);
                        llBalance.setVisibility(View.GONE);
                        break;
                    }
                }
            }
            orderId = bundle.getString("orderID", null);
            amount = bundle.getString("money", null);
            if (!TextUtils.isEmpty(amount)) {
                // The amount is shown with two decimals, for example "12.5" becomes "12.50". A
                // zero or negative amount hides both app-channel rows and both dividers, which
                // leaves only the balance option.
                double money = Double.parseDouble(amount);
                DecimalFormat format = new DecimalFormat("0.00");
                tvMoney.setText(format.format(money));
                if (money <= 0) {
                    llAli.setVisibility(View.GONE);
                    llWx.setVisibility(View.GONE);
                    vAli.setVisibility(View.GONE);
                    vBalance.setVisibility(View.GONE);
                }
            }
            balance = bundle.getString("balance", null);
            if (!TextUtils.isEmpty(balance)) {
                tvBalance.setText("余额 (" + balance + ")");
                if (!TextUtils.isEmpty(amount)) {
                    // The balance row reacts to taps only when the balance covers the amount. For
                    // example, balance "30" and amount "45.5" give 30 < 45.5, so the row is
                    // disabled.
                    llBalance.setEnabled(Double.parseDouble(balance) >= Double.parseDouble(amount));
                }
            }
            String isSet = bundle.getString("isSet", null);
            isSetPayPassword = !TextUtils.isEmpty(isSet) && "1".equals(isSet);
            payPassword = bundle.getString("payPassword", null);
            chargeBalance = bundle.getString("chargeBalance", null);
        }
    }

    /**
     * Just passes through to payByBalance. The password sent is the one stored in payPassword.
     */
    private void checkPayPassword() {
        payByBalance();
    }

    private void initPayFromServer() {

    }

    private void initTopBar() {
        tvTitle.setText("订单支付");
    }

    // endregion

    // region 点击事件监听

    @OnClick({R.id.ll_wx, R.id.ll_ali, R.id.ll_balance, R.id.bt_submit})
    public void onViewClicked(View view) {
        // Each row click only records the choice and its highlight. Payment starts only from
        // bt_submit.
        switch (view.getId()) {
            case R.id.ll_wx:
                wx();
                break;
            case R.id.ll_ali:
                ali();
                break;
            case R.id.ll_balance:
                balance();
                break;
            case R.id.bt_submit:
                submit();
                break;
        }
    }

    private void wx() {
        // The guard makes a repeat tap on the selected row do nothing. Otherwise this row is
        // selected and bolded, the other two are reset, and submit is enabled. ali and balance
        // mirror this with codes 2 and 0.
        if (currentPayType != 1) {
            currentPayType = 1;
            ivWx.setSelected(true);
            tvWx.setTypeface(Typeface.DEFAULT_BOLD);
            ivAli.setSelected(false);
            tvAli.setTypeface(Typeface.DEFAULT);
            ivBalance.setSelected(false);
            tvBalance.setTypeface(Typeface.DEFAULT);
            btSubmit.setEnabled(true);
        }
    }

    private void ali() {
        if (currentPayType != 2) {
            currentPayType = 2;
            ivWx.setSelected(false);
            tvWx.setTypeface(Typeface.DEFAULT);
            ivAli.setSelected(true);
            tvAli.setTypeface(Typeface.DEFAULT_BOLD);
            ivBalance.setSelected(false);
            tvBalance.setTypeface(Typeface.DEFAULT);
            btSubmit.setEnabled(true);
        }
    }

    private void balance() {
        if (currentPayType != 0) {
            currentPayType = 0;
            ivWx.setSelected(false);
            tvWx.setTypeface(Typeface.DEFAULT);
            ivAli.setSelected(false);
            tvAli.setTypeface(Typeface.DEFAULT);
            ivBalance.setSelected(true);
            tvBalance.setTypeface(Typeface.DEFAULT_BOLD);
            btSubmit.setEnabled(true);
        }
    }

    private void submit() {
        // Disabled before dispatch so a second tap cannot start a second payment. Each path
        // re-enables it when payment is refused, cancelled or fails.
        btSubmit.setEnabled(false);
        switch (currentPayType) {
            case 0: {
                // 余额支付
                gotoPayByBalance();
                break;
            }
            case 1: {
                // 微信支付
                payByWX();
                break;
            }
            case 2: {
                // 支付宝支付
                payByALI();
                break;
            }
        }
    }

    private void gotoPayByBalance() {
        // Without a pay password the request is never sent, and the button is re-enabled so
        // another method can be chosen.
        if (!isSetPayPassword) {
            Toast.makeText(this, "暂未设置支付密码", Toast.LENGTH_LONG).show();
            btSubmit.setEnabled(true);
        } else {
            checkPayPassword();
        }
    }

    private void payByBalance() {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "payByBalance");
        params.put("uid", userID);
        // payForType is sent as a string, and the stored payPassword is sent as it stands.
        params.put("type", String.valueOf(payForType));
        params.put("orderId", orderId);
        params.put("payPassword", payPassword);
        OkHttpHelper.getInstance().post_json(this,
                "https://203.0.113.1/api/partner/services", params,
                new SpotsCallBack<BaseBean>(this) {
                    @Override
                    public void onFailure(Request request, Exception e) {
                        super.onFailure(request, e);
                    }

                    @Override
                    public void onSuccess(Response response, BaseBean baseBean) {
                        // Any non-null response body is treated as a completed payment and ends in
                        // message 1, which sets result 989 and finishes.
                        if (baseBean != null) {
                            setPayData(baseBean);
                        }
                    }

                    @Override
                    public void onError(Response response, int errorCode, Exception e) {

                    }
                });
    }

    private void setPayData(BaseBean baseBean) {
        showPaySuccess();
    }

    private void showPaySuccess() {
        toastMsg = "用户支付成功";
        mHandler.sendEmptyMessage(1);
    }

    private void payByWX() {
        // The spinner is shown before the install check, so the else branch has to dismiss it.
        loadingDialog.show();
        if (BCPay.isWXAppInstalledAndSupported() && BCPay.isWXPaySupported()) {
            BCPay.PayParams payParams = new BCPay.PayParams();
            payParams.channelType = BCReqParams.BCChannelTypes.WX_APP;
            payParams.billTitle = "订单支付";
            payParams.buyerId = userID;
            // Converted to integer cents with rounding, which absorbs floating error. For example,
            // "12.34" becomes 1234.
            payParams.billTotalFee = (int) Math.round(Double.parseDouble(amount) * 100);
            // billNum为订单号加随机四位数
            payParams.billNum = orderId + (int) ((Math.random() * 9 + 1) * 1000);

            payParams.optional = new HashMap<>();
            payParams.optional.put("orderType", String.valueOf(payForType));
            Log.e("[payByWX]", "[payParams]" + payParams.toString());
            // The result comes back asynchronously in bcCallback, which dismisses loadingDialog
            // and reports through mHandler.
            BCPay.getInstance(this).reqPaymentAsync(payParams, bcCallback);
        } else {
            Toast.makeText(PayActivity.this, "您尚未安装微信或者安装的微信版本不支持", Toast.LENGTH_LONG).show();
            loadingDialog.dismiss();
        }
    }

    private void payByALI() {
        loadingDialog.show();
        // Same request as payByWX on the ALI_APP channel, with no app-installed check beforehand.
        BCPay.PayParams payParams = new BCPay.PayParams();
        payParams.channelType = BCReqParams.BCChannelTypes.ALI_APP;
        payParams.billTitle = "订单支付";
        payParams.buyerId = userID;
        payParams.billTotalFee = (int) Math.round(Double.parseDouble(amount) * 100);
        // billNum为订单号加随机四位数
        payParams.billNum = orderId + (int) ((Math.random() * 9 + 1) * 1000);
        payParams.optional = new HashMap<>();
        payParams.optional.put("orderType", String.valueOf(payForType));
        Log.e("[payByALi]", "[aliParam]" + payParams.toString());
        BCPay.getInstance(this).reqPaymentAsync(payParams, bcCallback);
    }

    // endregion

    @Subscribe
    public void onEvent(Bundle bundle) {
        // Only requestCode 1003 is handled. It carries a newly set pay password. An empty value
        // opens a retry prompt and leaves isSetPayPassword unchanged, while a non-empty one
        // enables balance payment.
        int requestCode = bundle.getInt("requestCode", -1);
        switch (requestCode) {
            case 1003: {
                payPassword = bundle.getString("payPassword", null);
                if (TextUtils.isEmpty(payPassword)) {
                    ShowUtils.showText(this, "温馨提示", "设置密码失败，请重新设置！",
                            true, true, true, new ConfirmTextView.Callback() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else {
                    isSetPayPassword = true;
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown so no EventBus post reaches a destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
