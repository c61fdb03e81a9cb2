/*
 * Lets a partner pay a guarantee fee. The account, user id, amount and service phone arrive as
 * intent extras. When both the id and the amount are present, a server request fetches an order
 * id. The submit button is enabled only once that order id exists and a channel (WeChat or Alipay)
 * is picked. Submitting sends a BeeCloud payment request, and its callback either stores the login
 * in shared preferences on success or re-enables the button, then posts to mHandler to toast the
 * result. The fields filled during setup are shared by the click handlers and the payment
 * callback.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.dorrivik.xiangxianshangchengpartner.bean.GuaranteeBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class GuaranteeActivity extends BaseActivity {
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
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
    @BindView(R.id.bt_submit)
    Button btSubmit;

    /**
     * Filled from the intent extras; guarantee is the amount as a decimal string and is later
     * parsed for the bill fee.
     */
    private String userID;
    private String userAccount;
    private String guarantee;
    private String orderID;
    private String servicePhone;

    /**
     * Both flags must be true before enableHandIn lets the submit button be pressed.
     */
    private boolean isPayTypeAdded;
    private boolean isOrderIDAdded;

    private int currentPayType;//1->Wx, 2->Ali.

    /**
     * Sent as the orderType optional field of each payment request, as its decimal string.
     */
    private int payForType;

    /**
     * Shown when a payment starts; dismissed in the BeeCloud callback, or in payByWX when WeChat
     * is unavailable.
     */
    private ProgressDialog loadingDialog;
    /**
     * Written by the payment callback just before it posts to mHandler, which then shows it.
     */
    private String toastMsg;

    private Handler mHandler = null;
    private BCCallback bcCallback = null;

    /**
     * Request code that onRequestPermissionsResult matches to route a CALL_PHONE answer back to
     * phone().
     */
    private final int REQUEST_PERMISSIONS_CALL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guarantee);
        ButterKnife.bind(this);

        initView();
    }

    @Override
    protected void addView() {

    }

    @Override
    protected void findView() {

    }

    /**
     * Runs the setup chain, then sets a fixed non-empty order id so the amount shows and the
     * button can enable. If getBundleData started getOrderID, that request's response replaces
     * orderID through setGuaranteeData when it arrives.
     */
    @Override
    protected void getData() {
        initTopBar();
        initGuarantee();

        orderID = "12345678abc";
        isOrderIDAdded = !TextUtils.isEmpty(orderID);
        if (isOrderIDAdded){
            tvMoney.setText(guarantee);
        }
        enableHandIn();
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void setListener() {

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
        tvTitle.setText("缴纳加盟费");
    }

    /**
     * The local step reads the extras and builds the payment objects; the server step has no body.
     */
    private void initGuarantee() {
        getGuaranteeFromLocal();
        getGuaranteeFromServer();
    }

    private void getGuaranteeFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        initBeecloud();
        // 将状态栏设置为暗色
        WindowUtils.darkThemeBar(this);
    }

    private void getSharedPreferencesData() {

    }

    /**
     * Builds the handler and callback used by every payment, registers the BeeCloud credentials,
     * initializes WeChat pay and creates the progress dialog. payByWX and payByALI use bcCallback
     * and loadingDialog, so this must run before either.
     */
    private void initBeecloud() {
        // Handler bound to the looper of the thread running this method. It toasts toastMsg for
        // every message, and only for what == 1 does it set result code 989 and close the
        // activity.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Toast.makeText(GuaranteeActivity.this, GuaranteeActivity.this.toastMsg, Toast.LENGTH_SHORT).show();
                if (msg.what == 1) {
                    setResult(989);
                    finish();
                    Toast.makeText(GuaranteeActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // Maps the BeeCloud result string to a message. SUCCESS gives what 1 and saves the uid,
        // account and a login timestamp before opening MainActivity. CANCEL, FAIL, UNKNOWN and any
        // other string keep what 2 and re-enable submit on the UI thread so the user can try
        // again.
        bcCallback = new BCCallback() {
            @Override
            public void done(final BCResult bcResult) {
                final BCPayResult bcPayResult = (BCPayResult) bcResult;
                loadingDialog.dismiss();
                final String result = bcPayResult.getResult();
                Message msg = mHandler.obtainMessage();
                // Defaults to 2, the non-success code that the handler only toasts.
                msg.what = 2;
                if (result.equals("SUCCESS")) {
                    msg.what = 1;
                    toastMsg = "用户支付成功";
                    // These are the same preference keys that LoginActivity reads back to prefill
                    // the account.
                    SPUtils.put(GuaranteeActivity.this, "userAccount", userAccount);
                    SPUtils.put(GuaranteeActivity.this, "uid", userID);
                    SPUtils.put(GuaranteeActivity.this, "loginTimestamp", System.currentTimeMillis());
                    Intent intent=new Intent(GuaranteeActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (result.equals("CANCEL")) {
                    GuaranteeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (btSubmit != null) {
                                btSubmit.setEnabled(true);
                            }
                        }
                    });
                    toastMsg = "用户取消支付";
                } else if (result.equals("FAIL")) {
                    GuaranteeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (btSubmit != null) {
                                btSubmit.setEnabled(true);
                            }
                        }
                    });
                    // Error code -12 gets a short message; any other code gets the code, message
                    // and detail joined with " # ".
                    if (bcPayResult.getErrCode() == -12) {
                        toastMsg = "支付失败";
                    } else {
                        toastMsg = "支付失败, "
                                + "原因: " + bcPayResult.getErrCode()
                                + " # " + bcPayResult.getErrMsg()
                                + " # " + bcPayResult.getDetailInfo();
                    }
                    // Overrides the message when the error is PAY_FACTOR_NOT_SET and the detail
                    // begins with the given Alipay-parameter prefix.
                    if (bcPayResult.getErrMsg().equals("PAY_FACTOR_NOT_SET")
                            && bcPayResult.getDetailInfo().startsWith("支付宝参数")) {
                        toastMsg = "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，给您带来的不便，敬请谅解";
                    }
                    Log.e("error", toastMsg);
                } else if (result.equals("UNKNOWN")) {
                    GuaranteeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (btSubmit != null) {
                                btSubmit.setEnabled(true);
                            }
                        }
                    });
                    toastMsg = "订单状态未知";
                } else {
                    GuaranteeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (btSubmit != null) {
                                btSubmit.setEnabled(true);
                            }
                        }
                    });
                    toastMsg = "invalid return";
                }
                //回到UI线程
                mHandler.sendMessage(msg);
            }
        };
        BeeCloud.setAppIdAndSecret("YOUR_BEECLOUD_APP_ID", "YOUR_BEECLOUD_APP_SECRET");

        // A non-null return is the error text; it is only shown in a toast and setup continues.
        String wxInitError = BCPay.initWechatPay(this, "YOUR_WECHAT_APP_ID");
        if (wxInitError != null) {
            Toast.makeText(this, "微信初始化失败！" + wxInitError, Toast.LENGTH_SHORT).show();
        }
        // The dialog is cancelable, so back can hide it while a payment is still pending.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("处理中，请稍候...");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
    }

    /**
     * Reads the extras LoginActivity puts for an unbonded partner. The order request starts only
     * when both uid and guarantee are non-empty; a missing guarantee, for example, sends no
     * request. The service phone is shown only if it is non-empty.
     */
    private void getBundleData() {
        Bundle bundle = GuaranteeActivity.this.getIntent().getExtras();
        if (bundle != null) {
            userAccount = bundle.getString("userAccount", null);
            userID = bundle.getString("uid", null);
            guarantee = bundle.getString("guarantee", null);
            if (!(TextUtils.isEmpty(userID) || TextUtils.isEmpty(guarantee))){
                getOrderID();
            }
            servicePhone = bundle.getString("kefuTel", null);
            if (!TextUtils.isEmpty(servicePhone)){
                tvPhone.setText(servicePhone);
            }
        }
    }

    /**
     * Posts cmd getBailOrder with uid and amount. A returned bean goes to setGuaranteeData. A
     * server error clears isOrderIDAdded and refreshes the button. A transport failure is left to
     * SpotsCallBack.
     */
    private void getOrderID() {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "getBailOrder");
        params.put("uid", userID);
        params.put("amount", guarantee);
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", params, new SpotsCallBack<GuaranteeBean>(this) {
            @Override
            public void onSuccess(Response response, GuaranteeBean getOrderBean) {
                if (getOrderBean != null){
                    setGuaranteeData(getOrderBean);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                isOrderIDAdded = false;// 没有服务器订单，不可支付
                enableHandIn();
            }
        });
    }

    /**
     * An empty order id sets isOrderIDAdded to false and leaves the amount text unchanged; either
     * way, the button state is recomputed.
     */
    private void setGuaranteeData(GuaranteeBean getOrderBean) {
        orderID = getOrderBean.getOrderId();
        isOrderIDAdded = !TextUtils.isEmpty(orderID);
        if (isOrderIDAdded) {
            tvMoney.setText(guarantee);
        }
        enableHandIn();
    }

    private void getGuaranteeFromServer() {

    }

    /**
     * Called after each change to either flag, so the button tracks both conditions.
     */
    private void enableHandIn() {
        btSubmit.setEnabled(isPayTypeAdded&&isOrderIDAdded);
    }

    /**
     * ButterKnife routes the back area, the phone text, both channel rows and submit to this one
     * handler.
     */
    @OnClick({R.id.ll_left, R.id.tv_phone, R.id.ll_wx, R.id.ll_ali, R.id.bt_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                onBackPressed();
                break;
            case R.id.tv_phone:
                phone();
                break;
            case R.id.ll_wx:
                wx();
                break;
            case R.id.ll_ali:
                ali();
                break;
            case R.id.bt_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when there is no service phone. With CALL_PHONE granted, it opens the dialer
     * prefilled with "tel:" plus the number. Otherwise it asks for the permission and toasts an
     * explanation when the system says a rationale is due.
     */
    private void phone() {
        //拨打客服电话
        if (!TextUtils.isEmpty(servicePhone)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
                startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        REQUEST_PERMISSIONS_CALL);

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(this, "授予相关权限，方可联系客服", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS_CALL: {
                // True only if at least one result came back and every one is granted. An empty
                // array, as when the request is interrupted, counts as refused.
                boolean isPermitted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    isPermitted = isPermitted && grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (isPermitted) {
                    // Calls phone() again, which now passes the permission check and opens the
                    // dialer.
                    phone();
                } else {
                    Toast.makeText(this, "授予相关权限，方可联系客服", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Disables the button first so a second tap cannot start another payment; the callback
     * re-enables it on any non-success result. With currentPayType 0 nothing is sent, but
     * enableHandIn keeps the button off until a channel is chosen.
     */
    private void submit() {
        btSubmit.setEnabled(false);
        switch (currentPayType) {
            case 1:
                payByWX();
                break;
            case 2:
                payByALI();
                break;
            default:
                break;
        }
    }

    private void payByALI() {
        loadingDialog.show();

        BCPay.PayParams aliParam = new BCPay.PayParams();
        aliParam.channelType = BCReqParams.BCChannelTypes.ALI_APP;
        aliParam.billTitle = "订单支付";
        aliParam.buyerId = userID;
        // The fee is in cents: a guarantee of "199.99" becomes round(19999.0) = 19999. A
        // non-numeric guarantee makes parseDouble throw.
        aliParam.billTotalFee = (int) Math.round(Double.parseDouble(guarantee) * 100);
        // The bill number is orderID plus a suffix from 1000 to 9999. For example, order "A1" with
        // a random value of 0.5 gives (0.5*9+1)*1000 = 5500, so "A15500". Repeated requests for
        // one order therefore usually send different numbers.
        aliParam.billNum = orderID + ((int) ((Math.random() * 9 + 1) * 1000));
        aliParam.optional = new HashMap<>();
        aliParam.optional.put("orderType", String.valueOf(payForType));

        Log.e("[payByALi]", "[aliParam]" + aliParam.toString());
        BCPay.getInstance(this).reqPaymentAsync(aliParam, bcCallback);
    }

    private void payByWX() {
        loadingDialog.show();

        // Builds the request only when the WeChat app is installed and supports pay; otherwise it
        // toasts and hides the dialog.
        if (BCPay.isWXAppInstalledAndSupported() &&
                BCPay.isWXPaySupported()) {
            BCPay.PayParams wxParam = new BCPay.PayParams();
            wxParam.channelType = BCReqParams.BCChannelTypes.WX_APP;
            wxParam.billTitle = "订单支付";
            wxParam.buyerId = userID;
            // Uses the same cent conversion and bill number rule as payByALI.
            wxParam.billTotalFee = (int) Math.round(Double.parseDouble(guarantee) * 100);
            wxParam.billNum = orderID + ((int) ((Math.random() * 9 + 1) * 1000));
            wxParam.optional = new HashMap<>();
            wxParam.optional.put("orderType", String.valueOf(payForType));

            Log.e("[payByWX]", "[payParams]" + wxParam.toString());
            BCPay.getInstance(this).reqPaymentAsync(wxParam, bcCallback);
        } else {
            Toast.makeText(this, "您尚未安装微信或者安装的微信版本不支持", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }

    /**
     * Selecting WeChat highlights its row, un-bolds Alipay, marks a channel as chosen and
     * refreshes submit. A repeat tap on the already selected channel does nothing.
     */
    private void wx() {
        if (currentPayType!=1){
            currentPayType = 1;
            ivWx.setSelected(true);
            tvWx.setTypeface(Typeface.DEFAULT_BOLD);
            ivAli.setSelected(false);
            tvAli.setTypeface(Typeface.DEFAULT);
            isPayTypeAdded = true;
            enableHandIn();
        }
    }

    /**
     * Mirror of wx() for Alipay, setting currentPayType to 2.
     */
    private void ali() {
        if (currentPayType!=2){
            currentPayType = 2;
            ivWx.setSelected(false);
            tvWx.setTypeface(Typeface.DEFAULT);
            ivAli.setSelected(true);
            tvAli.setTypeface(Typeface.DEFAULT_BOLD);
            isPayTypeAdded = true;
            enableHandIn();
        }
    }
}
