/*
 * Collects a withdrawal request with bank, account, holder name, amount and note, shows a fee
 * equal to amount times a rate passed in the launching intent, and posts the request as JSON.
 * BaseActivity.initView drives setup. First getData sets the title and pre-fills fields from
 * intent extras and the stored uid. Then setListener attaches watchers that keep the field flags
 * in step with the text. Each watcher calls enableHandIn, which enables submit once bank, name,
 * account and a usable amount are present. Submitting checks the amount against the passed
 * balance, sends the request, and on success opens SuccessActivity and closes this screen.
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
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

//提现申请
public class WithdrawActivity extends BaseActivity{
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_bank)
    EditText etBank;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.et_note)
    EditText etNote;
    @BindView(R.id.tv_commission)
    TextView tvCommission;
    @BindView(R.id.bt_submit)
    Button btSubmit;
    /**
     * Available balance as text from the "balance" extra. It stays null when that extra is absent,
     * and gotoSubmit then shows a toast instead of submitting.
     */
    private String balance;
    /**
     * Read from the "bankRate" extra. While it is empty, the amount watcher never sets
     * isMoneyAdded, so submit stays disabled.
     */
    private String proportion;//提成比例
    private String bankName;//开户银行
    private String account;//银行账号
    private String username;//姓名
    /**
     * Per-field filled flags. The text watchers and getBundleData write them, and enableHandIn
     * reads them.
     */
    private boolean isBankNameAdded;
    private boolean isUserNameAdded;
    private boolean isBankAccountAdded;
    private boolean isMoneyAdded;
    private boolean isNoteAdded;
    /**
     * Read from shared preferences under "uid" and sent as the request's "uid".
     */
    private String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // Binding must come before initView, because getData and setListener use the bound views.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void getData() {
        initTopBar();
        initWithdraw();
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void setListener() {
        //开户银行
        etBank.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                isBankNameAdded = !TextUtils.isEmpty(charSequence);
                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //姓名
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                isUserNameAdded = !TextUtils.isEmpty(charSequence);
                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //银行账号
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                isBankAccountAdded = !TextUtils.isEmpty(charSequence);
                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //金额
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String money = charSequence.toString().trim();
                // A lone "." is excluded because parseDouble would throw on it, and a fee also
                // needs the rate.
                if (!TextUtils.isEmpty(money)&&!".".equals(money)&&!TextUtils.isEmpty(proportion)){
                    isMoneyAdded=true;
                    DecimalFormat df = new DecimalFormat("0.00");
                    // For example, amount 100 with rate 0.006 gives 0.6, which is shown as "0.60".
                    String commiss =df.format(Double.parseDouble(money)*Double.parseDouble(proportion));
                    tvCommission.setText(commiss);

                }else {
                    isMoneyAdded = false;
                    // Clearing the fee keeps the "poundage" value posted on submit in step with
                    // the amount.
                    tvCommission.setText("");
                }
                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNoteAdded = !TextUtils.isEmpty(s);
                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void enableHandIn() {
        btSubmit.setEnabled(isBankNameAdded&&isUserNameAdded&&isBankAccountAdded&&isMoneyAdded);
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void addView() {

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
    public void onClick(View v) {

    }


    /**
     * ButterKnife routes both the back area and the submit button to this handler.
     */
    @OnClick({R.id.bt_submit,R.id.ll_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                onBackPressed();//返回上一个界面
                break;
            case R.id.bt_submit:
                gotoSubmit();
                break;
            default:
                break;
        }
    }

    private void gotoSubmit() {
        // The balance only comes from the intent extras, and without it there is nothing to
        // compare against.
        if (TextUtils.isEmpty(balance)){
            Toast.makeText(this,"暂无余额信息",Toast.LENGTH_SHORT).show();
            return;
        }else {
            // The amount watcher enables submit only for non-empty text other than a lone dot.
            double money = Double.parseDouble(etMoney.getText().toString().trim());
            double balanceAmount= Double.parseDouble(balance);
            // An equal amount passes. With a balance of 50, entering 50 submits, while 50.01 shows
            // the toast.
            if (money>balanceAmount){
                Toast.makeText(this,"余额不足",Toast.LENGTH_SHORT).show();
                return;
            }else {
                submit();
            }
        }

    }

    private void submit() {

        // Disabling blocks repeated taps while the request is in flight. onError and onFailure
        // enable it again.
        btSubmit.setEnabled(false);

        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "withDrawMoney");
        map.put("uid",userID);
        map.put("account",etAccount.getText().toString().trim());
        map.put("bankCard",etBank.getText().toString().trim());
        map.put("cardOwnerName",etName.getText().toString().trim());
        map.put("amount",etMoney.getText().toString().trim());
        // The fee is taken from the displayed text, not recomputed here.
        map.put("poundage",tvCommission.getText().toString().trim());
        map.put("remark",etNote.getText().toString().trim());

        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", map, new SpotsCallBack<BaseBean>(this) {

            @Override
            public void onSuccess(Response response, BaseBean bean) {
                // A non-null parsed body is treated as success.
                if (bean!=null) {
                    setWithdrawData(bean);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                btSubmit.setEnabled(true);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // The super call lets SpotsCallBack run its own failure handling before the button
                // is enabled again.
                super.onFailure(request, e);
                btSubmit.setEnabled(true);
            }
        });
    }

    private void setWithdrawData(BaseBean bean) {
        // Sends successType 4 and forwards the "kefuTel" extra this screen received. Calling
        // finish removes the form from the back stack.
        Intent intent = new Intent(this, SuccessActivity.class);
        intent.putExtra("successType", 4);
        intent.putExtra("kefuTel", getIntent().getStringExtra("kefuTel"));
        startActivity(intent);
        finish();
    }

    private void initWithdraw() {
        getWithdrawFromLocal();
        getWithdrawFromServer();
    }

    private void getWithdrawFromServer() {

    }

    private void getWithdrawFromLocal() {
        getBundleData();//获取传进来的数据
        getSharedPreferencesData();

        // This runs after BaseActivity.onCreate has applied the immersive status bar, so this
        // status bar setting comes later.
        WindowUtils.darkThemeBar(this);
    }

    private void getSharedPreferencesData() {
        userID= (String) SPUtils.get(this,"uid","");
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, balance and rate stay null and every field starts empty.
        if (bundle!=null){
            balance = bundle.getString("balance", null);
            proportion = bundle.getString("bankRate", null);//提成比例

            //开户银行
            bankName = bundle.getString("bankName", null);
            // Pre-filling happens in getData, before setListener attaches the watchers. That is
            // why the flag is set by hand and enableHandIn is called here, and the cursor is moved
            // to the end of the text.
            if (!TextUtils.isEmpty(bankName)){
                etBank.setText(bankName);
                etBank.setSelection(bankName.length());
                isBankNameAdded = true;
                enableHandIn();
            }
            //开户账号
            account = bundle.getString("bankID", null);
            if (!TextUtils.isEmpty(account)){
                etAccount.setText(account);
                etAccount.setSelection(account.length());
                isBankAccountAdded = true;
                enableHandIn();
            }
            //姓名
            username = bundle.getString("userName", null);
            if (!TextUtils.isEmpty(username)){
                etName.setText(username);
                etName.setSelection(username.length());
                isUserNameAdded = true;
                enableHandIn();
            }

        }
    }

    private void initTopBar() {
        tvTitle.setText("提现");
    }
}
