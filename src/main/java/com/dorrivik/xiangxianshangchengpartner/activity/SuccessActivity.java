/*
 * Shows a result screen whose icon, texts and button are chosen by the integer extra "successType"
 * and whose support phone number comes from the extra "kefuTel". getData fills the top bar and
 * then reads the extras. Tapping the phone number opens the dialer once the call-phone permission
 * is granted. If the permission has to be requested, onRequestPermissionsResult calls phone()
 * again after a grant. Both the back arrow and the bottom button only leave the screen.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.bumptech.glide.request.RequestOptions;
import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.util.GlideUtils;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

public class SuccessActivity extends BaseActivity {
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_note)
    TextView tvNote;
    @BindView(R.id.tv_message)
    TextView tvMessage;
    @BindView(R.id.bt_submit)
    Button btSubmit;
    @BindView(R.id.tv_phone)
    TextView tvPhone;

    private String userID;
    private String servicePhone;//客服电话

    /**
     * Set from the extra "successType", or -1 when that extra is missing; only 0, 1, 2 and 4
     * change the layout, and any other value keeps the layout's own texts and visibility.
     */
    private int successType;

    @Override
    protected void getData() {
        initTopBar();
        // The local step runs first because it is the only one that fills the views; the server
        // step has an empty body.
        initSuccess();
    }

    private void initSuccess() {
        getSuccessFromLocal();
        getSuccessFromServer();
    }

    private void getSuccessFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        WindowUtils.darkThemeBar(this);
    }

    private void getSharedPreferencesData() {
        userID = (String) SPUtils.get(this, "uid", "");//用户ID
    }

    /**
     * Without extras nothing is changed and servicePhone stays null, so a tap on the phone number
     * then does nothing.
     */
    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            successType = bundle.getInt("successType", -1);//获取用户跳转到此页面的类型
            switch (successType) {
                case 0://申请注册，待审核
                // Values 0 and 1 get the same pending-review text, hide both the icon and the
                // message, and show a confirm button.
                case 1:
                    ivIcon.setVisibility(View.INVISIBLE);
                    tvNote.setText("您的注册申请正在审核中\n请耐心等待");
                    tvMessage.setVisibility(View.INVISIBLE);
                    btSubmit.setText("确定");
                    btSubmit.setVisibility(View.VISIBLE);
                    break;
                case 2://账号被冻结
                    // The frozen-account case sets the icon but never changes the button's
                    // visibility, so the button keeps whatever the layout gives it.
                    GlideUtils.getInstance().glideLoad(this, R.mipmap.reject, ivIcon, new RequestOptions());
                    tvNote.setText("您的账号已被冻结");
                    tvMessage.setText("请联系客服进行处理");
                    break;
                case 4://提现结果
                    tvNote.setText("恭喜您提交成功");
                    tvMessage.setText("您的提现申请已提交\n请耐心等待平台审核");
                    btSubmit.setText("我的钱包");
                    btSubmit.setVisibility(View.VISIBLE);
                    break;
            }
            servicePhone = bundle.getString("kefuTel", null);
            // The phone view keeps its layout text unless a non-empty number arrived.
            if (!TextUtils.isEmpty(servicePhone)) {
                tvPhone.setText(servicePhone);
            }
        }
    }

    private void initTopBar() {
        tvTitle.setText("结果");
    }

    private void getSuccessFromServer() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        // Binding comes before initView so the @BindView fields are already assigned when initView
        // runs.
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
    public void onClick(View view) {

    }

    @Override
    protected void reGetData() {

    }

    @Override
    protected void registerReceiver() {

    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void startService() {

    }

    @OnClick({R.id.ll_left, R.id.tv_phone, R.id.bt_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                onBackPressed();
                break;
            case R.id.tv_phone:
                phone();
                break;
            case R.id.bt_submit:
                submit();
                break;
        }
    }

    /**
     * Does nothing while servicePhone is null or empty. With the permission granted it opens the
     * dialer on a "tel:" URI built from the number. Otherwise it asks for the permission and shows
     * a hint when the system reports that a rationale should be shown.
     */
    private void phone() {
        if (!TextUtils.isEmpty(servicePhone)) {
            //判断拨打电话权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Uri uri = Uri.parse("tel:" + servicePhone);
                startActivity(new Intent(Intent.ACTION_DIAL, uri));
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS_CALL);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(this, "授予相关权限，方可联系客服", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Request code 0, which onRequestPermissionsResult matches to tell this request apart.
     */
    private final int REQUEST_PERMISSIONS_CALL = 0;//拨打电话权限申请

    //申请权限结果返回处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_CALL) {
            // Stays false for an empty result array. Once a denial is seen it stays false. For
            // example, {GRANTED, DENIED} ends false, and so does {DENIED, GRANTED}, because the
            // !permissionAll test keeps it false.
            boolean permissionAll = false;
            if (grantResults.length > 0) {
                permissionAll = true;
                for (int grantResult : grantResults) {
                    if (!permissionAll || grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionAll = false;
                    } else {
                        permissionAll = true;
                    }
                }
            }
            if (permissionAll) {//判断是否通过拨打电话权限
                // Calling phone() again now passes the permission check and opens the dialer.
                phone();
            } else {
                Toast.makeText(this, "授予相关权限，方可联系客服", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Every success type only goes back, including the withdrawal case whose button reads "my
     * wallet".
     */
    private void submit() {
        onBackPressed();
    }

}
