/*
 * Displays one order's settlement amount, merchant, group leader, order number, amount paid and
 * times. The order id arrives as the "orderID" intent extra. getData reads that id first, then
 * posts an "orderDetail" command with it, and the reply is written into the bound text views. An
 * empty merchant or leader name hides its whole container, while other empty values leave whatever
 * text the layout already shows.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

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
import com.dorrivik.xiangxianshangchengpartner.bean.OrderDetailBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/*
* 订单详情
* */
public class OrderDetailActivity extends BaseActivity {

    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_commission)
    TextView tvCommission;
    @BindView(R.id.ll_merchant)
    LinearLayout llMerchant;
    @BindView(R.id.tv_merchant)
    TextView tvMerchant;
    @BindView(R.id.ll_leader)
    LinearLayout llLeader;
    @BindView(R.id.tv_leader)
    TextView tvLeader;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.tv_create)
    TextView tvCreate;
    @BindView(R.id.tv_receive)
    TextView tvReceive;

    private String userID;
    /**
     * Null when the intent has no extras or no "orderID" entry; it is then sent unchanged as the
     * request's id.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void getData() {
        initTopBar();
        initOrderDetail();
    }

    @Override
    protected void setListener() {

    }

    private void initOrderDetail() {
        getOrderDetailFromLocal();
        // Must follow the local step, because the request reads the orderId that getBundleData
        // sets.
        getOrderDetailFromServer();
    }

    private void getOrderDetailFromServer() {
        getOrderDetailData();
    }

    private void getOrderDetailData() {
        final Map<String, Object> map = new HashMap<>();
        map.put("cmd", "orderDetail");
        map.put("id", orderId);

        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", map, new SpotsCallBack<OrderDetailBean>(this) {
            @Override
            public void onSuccess(Response response, OrderDetailBean orderDetailBean) {
                // A null reply leaves every view untouched.
                if (orderDetailBean != null) {
                    setOrderDetailData(orderDetailBean);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Failures go to the callback's own handling; onError is empty, so a server error
                // leaves the screen as laid out.
                super.onFailure(request, e);
            }

            @Override
            public void onError(Response response, int code, Exception e) {

            }
        });
    }

    private void setOrderDetailData(OrderDetailBean orderDetailBean) {
        String money = orderDetailBean.getMoney();  //结算金额
        if (!TextUtils.isEmpty(money)) {
            tvMoney.setText(money);
            // One settlement value fills both the money view and the commission view.
            tvCommission.setText(money);
        }

        String shopname = orderDetailBean.getShopname();    //商家名称
        // Hides the llMerchant container rather than only tvMerchant, so an order with no shop
        // name shows no merchant row at all.
        if (TextUtils.isEmpty(shopname)) {
            llMerchant.setVisibility(View.GONE);
        } else {
            tvMerchant.setText(shopname);
        }

        String groupname = orderDetailBean.getGroupname();  //团长名称
        // Same rule for the leader row: an empty group name removes llLeader from the layout.
        if (TextUtils.isEmpty(groupname)) {
            llLeader.setVisibility(View.GONE);
        } else {
            tvLeader.setText(groupname);
        }

        String orderid = orderDetailBean.getOrderid();      //订单编号
        if (!TextUtils.isEmpty(orderid)) {
            tvNum.setText(orderid);
        }

        String paymoney = orderDetailBean.getPaymoney();    //实付金额
        if (!TextUtils.isEmpty(paymoney)) {
            tvPay.setText(paymoney);
        }

        String adtime = orderDetailBean.getAdtime();        //下单时间
        if (!TextUtils.isEmpty(adtime)) {
            tvCreate.setText(adtime);
        }

        String finishtime = orderDetailBean.getFinishtime();//收货时间
        if (!TextUtils.isEmpty(finishtime)) {
            tvReceive.setText(finishtime);
        }
    }

    private void getOrderDetailFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        WindowUtils.darkThemeBar(this);
    }

    private void getSharedPreferencesData() {
        userID = (String) SPUtils.get(this, "uid", "");
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key yields null, which is then sent as the order id.
            orderId = bundle.getString("orderID", null);
        }
    }

    private void initTopBar() {
        tvTitle.setText("订单详情");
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
     * Only the back area is bound here; tapping it behaves like the system back key.
     */
    @OnClick(R.id.ll_left)
    public void onViewClicked() {
        onBackPressed();
    }
}
