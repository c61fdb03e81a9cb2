/*
 * Shows the partner's wallet balance and sends the user on to the bill list, the withdrawal screen
 * or the trading-rules web page. Each time the screen resumes, it posts a "myWallet" command with
 * the stored user id. The reply fills the balance text and the bank fields kept in this activity.
 * Those fields are read only when withdrawal is opened, so withdrawal gets whatever the latest
 * reply held, or nulls if no reply has arrived yet. The trading-rules button asks the server for a
 * rule page address and opens that address in a web screen.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.bean.AgreementBean;
import com.dorrivik.xiangxianshangchengpartner.bean.WalletBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/*
* 我的钱包
* */
public class MyWalletActivity extends BaseActivity {

    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.ll_withdraw)
    LinearLayout llWithdraw;
    @BindView(R.id.ll_bill)
    LinearLayout llBill;

    /**
     * Read from shared preferences under "uid", with an empty-string default, and sent as the uid
     * of every wallet request.
     */
    private String userID;
    /**
     * This field and the bank fields below are overwritten by each wallet reply and passed
     * unchanged as extras to the withdrawal screen.
     */
    private String balance;
    private String bankRate;
    private String bankName;
    private String bankID;
    private String userName;

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching again on every resume refreshes the balance after the user comes back from
        // withdrawal or the bill list.
        getMyWalletData();
    }

    private void getMyWalletData() {
        final Map<String, Object> map = new HashMap<>();
        map.put("cmd", "myWallet");
        // userID is assigned only in getSharedPreferencesData, so a request sent before that has
        // run carries a null uid.
        map.put("uid", userID);          //用户id

        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", map, new SpotsCallBack<WalletBean>(this) {
            @Override
            public void onSuccess(Response response, WalletBean walletBean) {
                // A null parsed reply leaves the screen and the stored fields as they were.
                if (walletBean != null) {
                    setMyWalletData(walletBean);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Failures go to the callback's own handling, and onError does nothing, so a
                // server error keeps the previous values.
                super.onFailure(request, e);
            }

            @Override
            public void onError(Response response, int code, Exception e) {

            }
        });
    }

    private void setMyWalletData(WalletBean walletBean) {
        // The field is overwritten even when the reply's balance is empty, but the text changes
        // only when it is non-empty. An empty balance therefore keeps the old figure on screen
        // while withdrawal receives the empty value.
        balance = walletBean.getBalance();
        if (!TextUtils.isEmpty(balance)) {
            tvMoney.setText(balance);   //余额
        }
        bankRate = walletBean.getProportion();  //申请提现费率
        bankName = walletBean.getBankName();    //开户银行
        userName = walletBean.getUsername();    //开户人姓名
        bankID = walletBean.getAccount();       //开户账号
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void getData() {
        initTopBar();
        initMyWallet();
    }

    @Override
    protected void setListener() {

    }

    private void initMyWallet() {
        // The local step runs first so that userID is filled from preferences before any server
        // call reads it.
        getMyWalletFromLocal();
        getMyWalletFromServer();
    }

    private void getMyWalletFromServer() {

    }

    private void getMyWalletFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        WindowUtils.darkThemeBar(this);
    }

    private void getSharedPreferencesData() {
        // Falls back to "" when no uid has been stored.
        userID = (String) SPUtils.get(this, "uid", "");
    }

    private void getBundleData() {

    }

    private void initTopBar() {
        tvTitle.setText("我的钱包");
        tvRight.setText("交易规则");
    }

    @Override
    protected void reGetData() {

    }

    @Override
    protected void startService() {

    }

    @Override
    protected void registerReceiver() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void addView() {

    }

    /**
     * One handler covers all four bound views; any other id falls through the switch and nothing
     * happens.
     */
    @OnClick({R.id.ll_left, R.id.ll_bill, R.id.ll_withdraw, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                onBackPressed();
                break;
            case R.id.ll_bill:
                bill();
                break;
            case R.id.ll_withdraw:
                withdraw();
                break;
            case R.id.tv_right:
                right();
                break;
        }
    }

    private void bill() {
        Intent intent = new Intent(this, BillListActivity.class);
        startActivity(intent);
    }

    private void withdraw() {
        Intent intent = new Intent(this, WithdrawActivity.class);
        intent.putExtra("balance", balance);
        intent.putExtra("bankRate", bankRate);
        intent.putExtra("bankName", bankName);
        intent.putExtra("bankID", bankID);
        intent.putExtra("userName", userName);
        // The customer-service number is not fetched here but passed through from the extra this
        // activity was started with; it is null if that extra is absent.
        intent.putExtra("kefuTel", getIntent().getStringExtra("kefuTel"));
        startActivity(intent);
    }

    private void right() {
        // The button stays disabled until one of the three callbacks re-enables it, so repeated
        // taps cannot send several rule requests or open several web pages.
        tvRight.setEnabled(false);

        final Map<String, Object> map = new HashMap<>();
        map.put("cmd", "serviceRule");
        map.put("type", "0");

        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", map, new SpotsCallBack<AgreementBean>(this) {
            @Override
            public void onSuccess(Response response, AgreementBean agreementBean) {
                tvRight.setEnabled(true);
                // The button is re-enabled even when the reply is null; in that case no page
                // opens.
                if (agreementBean != null) {
                    setAgreementData(agreementBean);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                tvRight.setEnabled(true);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                tvRight.setEnabled(true);
            }
        });
    }

    private void setAgreementData(AgreementBean agreementBean) {
        // Opens the web screen under the same title as the top bar's right button and loads the
        // address taken from the reply.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "交易规则");
        intent.putExtra("url", agreementBean.getUrl());
        startActivity(intent);
    }
}
