/*
 * Shows a partner's home dashboard. It checks the login, reads the stored user id, fetches the
 * home summary from the partner service and fills the bound views with avatar, name, area, counts,
 * formatted earnings, service phone and invite code. The home request runs on every resume and on
 * each pull-down refresh. Its response also sets the fields that the click handlers later pass as
 * extras to the wallet and share screens. Tile clicks go through one ButterKnife handler to small
 * methods that start other activities, and dialing the service phone is gated on a runtime
 * CALL_PHONE permission check.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andview.refreshview.XRefreshView;
import com.bumptech.glide.request.RequestOptions;
import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.bean.HomeBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.GlideUtils;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.UserStateUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 主页面
 */

public class MainActivity extends BaseActivity {

    /**
     * Views injected by ButterKnife.bind in onCreate; they are null until that call has run.
     */
    @BindView(R.id.ll_left)
    FrameLayout llLeft;
    @BindView(R.id.ll_right)
    LinearLayout llRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_all)
    LinearLayout llAll;
    @BindView(R.id.ll_leaderMoney)
    LinearLayout llLeaderMoney;
    @BindView(R.id.ll_merchantMoney)
    LinearLayout llMerchantMoney;
    @BindView(R.id.ll_share)
    LinearLayout llShare;
    @BindView(R.id.ll_today)
    LinearLayout llToday;
    @BindView(R.id.ll_infor)
    LinearLayout llInfor;
    @BindView(R.id.ll_wallet)
    LinearLayout llWallet;
    @BindView(R.id.ll_leader)
    LinearLayout llLeader;
    @BindView(R.id.ll_merchant)
    LinearLayout llMerchant;
    @BindView(R.id.xRV_refresh)
    XRefreshView xRVRefresh;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_leaderMoney)
    TextView tvLeaderMoney;
    @BindView(R.id.tv_merchantMoney)
    TextView tvMerchantMoney;
    @BindView(R.id.tv_today)
    TextView tvToday;
    @BindView(R.id.tv_wallet)
    TextView tvWallet;
    @BindView(R.id.tv_leader)
    TextView tvLeader;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_merchant)
    TextView tvMerchant;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_code)
    TextView tvCode;

    private String userID;//用户id
    private String inviteImageLeader;//邀请别人成为团长的二维码图片地址
    private String inviteImageMerchant;//邀请别人成为商家的二维码图片地址
    private String inviteCode;//邀请码
    /**
     * Both flags stay false until a home response arrives, and they become true only when the
     * server sends exactly "1".
     */
    private boolean isMerchantRight;//是否有权将用户变成商家
    private boolean isLeaderRight;//是否有权将用户变成团长
    private String icon;//用户头像
    private String servicePhone;//客服电话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Without a login the activity hands over to the login flow and finishes at once.
        // Finishing inside onCreate means onResume is not reached, so no home request is sent for
        // a logged-out user.
        if (UserStateUtils.isLogin(this)) {
            initView();
        } else {
            UserStateUtils.forceLogin(this);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the dashboard shows changes made on other
        // screens once the user comes back.
        getHomeData();//获取主页数据
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void addView() {

    }

    @Override
    protected void getData() {
        initTopBar();
        initMain();
    }

    /**
     * 初始化topBar
     */
    private void initTopBar() {

    }

    /**
     * 初始化主页
     */
    private void initMain() {
        getMainFromLocal();
        getMainFromServer();
    }

    /**
     * 主页从本地获取数据
     */
    private void getMainFromLocal() {
        // Reads userID before any home request can use it. The refresh view allows pull-down only,
        // because the home page is one response with nothing to page.
        getBundleData();
        getSharedPreferencesData();
        xRVRefresh.setPullRefreshEnable(true);//允许下拉刷新
        xRVRefresh.setPullLoadEnable(false);//禁止加载更多
    }

    /**
     * 主页从服务器获取数据
     */
    private void getMainFromServer() {

    }

    @Override
    protected void registerReceiver() {

    }

    @Override
    protected void startService() {

    }

    @Override
    protected void reGetData() {

    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void setListener() {
        // A pull-down sends the same home request as onResume, and that request's callbacks end
        // the refresh animation.
        xRVRefresh.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                getHomeData();//获取主页数据
            }

            @Override
            public void onRefresh(boolean isPullDown) {

            }

            @Override
            public void onLoadMore(boolean isSilence) {

            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * One handler serves all tappable tiles. An id listed here also needs a case in the switch,
     * otherwise the tap does nothing.
     */
    @OnClick({R.id.ll_left, R.id.ll_all, R.id.ll_right, R.id.ll_wallet, R.id.tv_phone, R.id.ll_infor, R.id.ll_leader,
            R.id.ll_leaderMoney, R.id.ll_merchant, R.id.ll_merchantMoney, R.id.ll_share, R.id.ll_today})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left://左侧消息
                left();
                break;
            case R.id.ll_right://右侧设置
                right();
                break;
            case R.id.ll_infor://个人信息
                infor();
                break;
            case R.id.ll_leader://我的团长
                leader();
                break;
            case R.id.ll_merchant://我的商家
                merchant();
                break;
            case R.id.ll_share://邀请成员
                share();
                break;
            case R.id.ll_wallet://我的钱包
                wallet();
                break;
            case R.id.ll_all://全部收益
                all();
                break;
            case R.id.ll_leaderMoney://我的动力
                leaderMoney();
                break;
            case R.id.ll_merchantMoney://商家收益
                merchantMoney();
                break;
            case R.id.ll_today://今日收益
                today();
                break;
            case R.id.tv_phone://客服电话
                phone();
                break;
        }
    }

    /**
     * 获取bundle里的值
     */
    private void getBundleData() {

    }

    /**
     * 获取sharedPreferences里的值
     */
    private void getSharedPreferencesData() {
        // Falls back to an empty string when no uid is stored, and that value is then sent as the
        // uid of every home request.
        userID = (String) SPUtils.get(this, "uid", "");
    }

    /**
     * 左侧消息点击事件
     */
    private void left() {
        startActivity(new Intent(this, MessageActivity.class));
    }

    /**
     * 右侧设置点击事件
     */
    private void right() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    /**
     * 个人信息点击事件
     */
    private void infor() {
        startActivity(new Intent(this, UserInforActivity.class));
    }

    /**
     * 我的钱包点击事件
     */
    private void wallet() {
        Intent intent = new Intent(this, MyWalletActivity.class);
        // Passes the service phone under the key kefuTel; it is null if no home response has set
        // it yet.
        intent.putExtra("kefuTel", servicePhone);
        startActivity(intent);
    }

    /**
     * 我的团长点击事件
     */
    private void leader() {
        startActivity(new Intent(this, MyLeaderActivity.class));
    }

    /**
     * 我的商家点击事件
     */
    private void merchant() {
        startActivity(new Intent(this, MyMerchantActivity.class));
    }

    /**
     * 全部收益点击事件
     */
    private void all() {
        Intent intent = new Intent(this, OrderListActivity.class);
        // orderType chooses the list OrderListActivity shows: 0 here for all earnings, 1 for
        // today, 2 for leader earnings and 3 for merchant earnings, as set by the four tile
        // handlers.
        intent.putExtra("orderType", 0);
        startActivity(intent);
    }

    /**
     * 我的动力点击事件
     */
    private void leaderMoney() {
        Intent intent = new Intent(this, OrderListActivity.class);
        intent.putExtra("orderType", 2);
        startActivity(intent);
    }

    /**
     * 邀请成员点击事件
     */
    private void share() {
        // Six of the seven extras come from the last home response. Before one arrives, those
        // strings are null and both rights flags are false.
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("userIcon", icon);
        intent.putExtra("shareCode", inviteCode);
        intent.putExtra("shareImageLeader", inviteImageLeader);
        intent.putExtra("shareImageMerchant", inviteImageMerchant);
        intent.putExtra("merchantRight", isMerchantRight);
        intent.putExtra("leaderRight", isLeaderRight);
        intent.putExtra("kefuTel", servicePhone);
        startActivity(intent);
    }

    /**
     * 今日收益点击事件
     */
    private void today() {
        Intent intent = new Intent(this, OrderListActivity.class);
        intent.putExtra("orderType", 1);
        startActivity(intent);
    }

    /**
     * 商家收益点击事件
     */
    private void merchantMoney() {
        Intent intent = new Intent(this, OrderListActivity.class);
        intent.putExtra("orderType", 3);
        startActivity(intent);
    }

    /**
     * Request code that onRequestPermissionsResult matches to pick out the call-permission result.
     */
    private final int REQUEST_PERMISSIONS_CALL = 0;//拨打电话请求码

    /**
     * 客服电话点击事件
     */
    private void phone() {
        // Does nothing while servicePhone is null or empty, which holds until a home response with
        // a customer phone arrives.
        if (!TextUtils.isEmpty(servicePhone)) {//电话号码不为空
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {//权限已获取
                // ACTION_DIAL opens the dialer with the number filled in, and the user still has
                // to press call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
                startActivity(intent);
            } else {//获取权限
                // The permission dialog is asynchronous: the outcome arrives in
                // onRequestPermissionsResult, which calls phone() again when granted. The
                // rationale toast appears only when the system reports an earlier denial.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS_CALL);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(this, "授予相关权限，方可联系客服", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_CALL) {//拨打电话请求码
            // Starts false so that an empty grantResults, which the platform returns when the
            // request is interrupted, counts as a denial. With {PERMISSION_GRANTED} the loop
            // leaves it true and the dial is retried; any denied entry makes it false.
            boolean isAllGranted = false;
            if (grantResults.length > 0) {//请求响应
                isAllGranted = true;
                for (int grantResult : grantResults) {
                    isAllGranted = isAllGranted && grantResult == PackageManager.PERMISSION_GRANTED;
                }
            }
            if (isAllGranted) {//允许权限
                // Re-enters phone(); the permission check now passes, so it goes straight to the
                // dialer.
                phone();
            } else {//拒绝权限
                Toast.makeText(this, "授予相关权限，方可联系客服", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the firstPage command with the stored uid as JSON, and SpotsCallBack parses the reply
     * into a HomeBean. Each outcome ends the refresh animation: true on success, false on error or
     * failure.
     */
    private void getHomeData() {
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "firstPage");
        map.put("uid", userID);
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", map, new SpotsCallBack<HomeBean>(this) {
            @Override
            public void onSuccess(Response response, HomeBean bean) {
                // The view is null-checked because the reply can arrive after the activity has
                // gone. A null bean leaves the screen unchanged.
                if (xRVRefresh != null) {
                    xRVRefresh.stopRefresh(true);
                    if (bean != null) {
                        setHomeData(bean);//设置主页数据
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                if (xRVRefresh != null) {
                    xRVRefresh.stopRefresh(false);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Runs the base class's failure handling before stopping the refresh.
                super.onFailure(request, e);
                if (xRVRefresh != null) {
                    xRVRefresh.stopRefresh(false);
                }
            }
        });
    }

    /**
     * 设置主页数据
     *
     * @param bean
     */
    private void setHomeData(HomeBean bean) {
        String newMsg = bean.getNewMsg();//是否有新消息
        // The new-message marker shows only when newMsg is exactly "1"; null, empty or any other
        // value hides it.
        ivLeft.setVisibility(!TextUtils.isEmpty(newMsg) && "1".equals(newMsg) ? View.VISIBLE : View.GONE);

        icon = bean.getIcon();
        //用户头像
        if (!TextUtils.isEmpty(icon)) {
            // An icon that does not start with http is treated as a path on the service host and
            // gets that host prefixed, e.g. /upload/a.png becomes host + /upload/a.png. circleCrop
            // draws it round.
            GlideUtils.getInstance().glideLoad(this, icon.startsWith("http") ? icon : "https://203.0.113.10" + icon, ivIcon, new RequestOptions().circleCrop().autoClone());
        }

        //用户名
        String username = bean.getUsername();
        // Each text view is overwritten only when the response carries a non-empty value, so a
        // missing field keeps the text shown before.
        if (!TextUtils.isEmpty(username)) {
            tvName.setText(username);
        }

        //用户所在地区
        String locationDetail = bean.getLocationDetail();
        if (!TextUtils.isEmpty(locationDetail)) {
            tvAddress.setText(locationDetail);
        }

        //我的团长
        String groupleader = bean.getGroupleader();
        if (!TextUtils.isEmpty(groupleader)) {
            tvLeader.setText(groupleader);
        }

        //我的钱包
        String wallet = bean.getWallet();
        if (!TextUtils.isEmpty(wallet)) {
            // Amounts arrive as strings and are shown with exactly two decimals, so "12.5" shows
            // as 12.50 and "3" as 3.00. Double.parseDouble throws NumberFormatException for a
            // non-numeric string.
            tvWallet.setText(new DecimalFormat("0.00").format(Double.parseDouble(wallet)));
        }

        //我的商家
        String myshop = bean.getMyshop();
        if (!TextUtils.isEmpty(myshop)) {
            tvMerchant.setText(myshop);
        }

        //我的全部收益
        String allOrder = bean.getAllOrder();
        if (!TextUtils.isEmpty(allOrder)) {
            tvAll.setText(new DecimalFormat("0.00").format(Double.parseDouble(allOrder)));
        }

        //今日收益
        String todayIncome = bean.getTodayIncome();
        if (!TextUtils.isEmpty(todayIncome)) {
            tvToday.setText(new DecimalFormat("0.00").format(Double.parseDouble(todayIncome)));
        }

        //我的动力收益
        String groupMoney = bean.getGroupMoney();
        if (!TextUtils.isEmpty(groupMoney)) {
            tvLeaderMoney.setText(new DecimalFormat("0.00").format(Double.parseDouble(groupMoney)));
        }

        //我的商家收益
        String shopMoney = bean.getShopMoney();
        if (!TextUtils.isEmpty(shopMoney)) {
            tvMerchantMoney.setText(new DecimalFormat("0.00").format(Double.parseDouble(shopMoney)));
        }

        //客服电话
        servicePhone = bean.getCustomer();
        // servicePhone is replaced even by an empty value, in which case phone() does nothing
        // until a later response supplies a number.
        if (!TextUtils.isEmpty(servicePhone)) {
            tvPhone.setText(servicePhone);
        }

        //邀请新团长二维码
        inviteImageLeader = bean.getWXCodeUrl();

        //邀请码
        inviteCode = bean.getInviteCode();
        if (!TextUtils.isEmpty(inviteCode)) {
            tvCode.setText(inviteCode);
        }

        //是否有权推广商家
        String popularizeshop = bean.getPopularizeshop();
        // Only the exact value "1" grants the right; share() hands this flag and isLeaderRight to
        // ShareActivity.
        isMerchantRight = !TextUtils.isEmpty(popularizeshop) && "1".equals(popularizeshop);

        //是否有权推广团长
        String popularizegroup = bean.getPopularizegroup();
        isLeaderRight = !TextUtils.isEmpty(popularizegroup) && "1".equals(popularizegroup);
    }
}
