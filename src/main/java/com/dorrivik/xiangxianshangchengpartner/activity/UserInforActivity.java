/*
 * Shows the partner's profile and lets the user change the avatar, address and email, then save
 * them. On start, getData loads the profile with the "myInfo" command and fills the views, keeping
 * the icon, address, coordinates and ID-card image paths in fields. Each editable part sets its
 * own "added" flag: an avatar upload, an address arriving through an EventBus Bundle, or a
 * non-empty email. Any flag set enables the "save" button. right() sends only the flagged fields
 * with the "updateMyInfo" command and closes the screen on success. EventBus is registered while
 * loading and unregistered in onDestroy.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.entity.LocalMedia;
import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.bean.UploadFileBean;
import com.dorrivik.xiangxianshangchengpartner.bean.UserInforBean;
import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.GlideUtils;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.SelectPictureUtils;
import com.dorrivik.xiangxianshangchengpartner.util.ShowUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserInforActivity extends BaseActivity {
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.ll_icon)
    LinearLayout llIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.ll_name)
    LinearLayout llName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.ll_address)
    LinearLayout llAddress;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.ll_email)
    LinearLayout llEmail;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.ll_id)
    LinearLayout llId;
    @BindView(R.id.iv_front)
    ImageView ivFront;
    @BindView(R.id.ll_front)
    LinearLayout llFront;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.iv_hand)
    ImageView ivHand;
    @BindView(R.id.ll_hand)
    LinearLayout llHand;

    /**
     * Read from shared preferences under "uid" and sent with both the load request and the save
     * request.
     */
    private String userID;

    /**
     * The avatar path, either from the server or from the latest upload; the save request sends it
     * as "icon".
     */
    private String icon;
    private String address;
    private String longitude;
    private String latitude;
    private String IDFront;
    private String IDBack;
    private String IDHand;

    /**
     * These three flags decide the save button's state and which fields right() sends. Only
     * isEmailAdded can return to false, when the email box is cleared.
     */
    private boolean isIconAdded;
    private boolean isAddressAdded;
    private boolean isEmailAdded;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back, for example after the change-phone screen. The
        // stored account then shows in the phone row until a server response or event replaces it.
        String userAccount = (String) SPUtils.get(this, "userAccount", "");
        if (!TextUtils.isEmpty(userAccount)) {
            tvPhone.setText(userAccount);
        }
    }

    @Override
    protected void getData() {
        initTopBar();
        initUserInfor();
    }

    private void initUserInfor() {
        getUserInforFromLocal();
        getUserInforFromServer();
    }

    private void getUserInforFromServer() {
        getUserInforData();
    }

    private void getUserInforData() {
        Map<String, Object> map = new HashMap<>();
        // The profile request is a JSON post of {"cmd":"myInfo","uid":userID}; a null bean is
        // ignored and errors leave the views as they are.
        map.put("cmd", "myInfo");
        map.put("uid", userID);
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", map, new SpotsCallBack<UserInforBean>(this) {
            @Override
            public void onSuccess(Response response, UserInforBean userInforBean) {
                if (userInforBean != null) {
                    setUserInforData(userInforBean);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
            }
        });
    }

    private boolean isMerchantRight;//商家推广权利
    private boolean isLeaderRight;//团长推广权利

    private void setUserInforData(UserInforBean userInforBean) {
        icon = userInforBean.getIcon();
        if (!TextUtils.isEmpty(icon)) {
            GlideUtils.getInstance().glideLoad(this, icon.startsWith("http") ? icon : "https://203.0.113.10" + icon, ivIcon, new RequestOptions().circleCrop().autoClone());
        }

        String name = userInforBean.getUsername();
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
        }

        String phone = userInforBean.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            tvPhone.setText(phone);
        }

        address = userInforBean.getLocationDetail();
        if (!TextUtils.isEmpty(address)) {
            tvAddress.setText(address);
        }
        // The coordinates are stored even when empty, so a later save with an address change sends
        // whatever the latest event set.
        longitude = userInforBean.getLon();
        latitude = userInforBean.getLat();

        String email = userInforBean.getEmail();
        if (!TextUtils.isEmpty(email)) {
            // If the watcher from setListener is attached, filling the email here also marks it as
            // added and enables save. The cursor is moved to the end of the loaded text.
            etEmail.setText(email);
            etEmail.setSelection(email.length());
        }

        String idCardno = userInforBean.getIdCardno();
        if (!TextUtils.isEmpty(idCardno)) {
            tvId.setText(idCardno);
        }

        IDFront = userInforBean.getImage1();
        if (!TextUtils.isEmpty(IDFront)) {
            GlideUtils.getInstance().glideLoad(this, IDFront.startsWith("http") ? IDFront : "https://203.0.113.10" + IDFront, ivFront, new RequestOptions());
        }

        IDBack = userInforBean.getImage2();
        if (!TextUtils.isEmpty(IDBack)) {
            GlideUtils.getInstance().glideLoad(this, IDBack.startsWith("http") ? IDBack : "https://203.0.113.10" + IDBack, ivBack, new RequestOptions());
        }

        IDHand = userInforBean.getImage3();
        if (!TextUtils.isEmpty(IDHand)) {
            GlideUtils.getInstance().glideLoad(this, IDHand.startsWith("http") ? IDHand : "https://203.0.113.10" + IDHand, ivHand, new RequestOptions());
        }

        String popularizeshop = userInforBean.getPopularizeshop();
        // True only for the exact string "1"; null, empty or any other value gives false.
        isMerchantRight = !TextUtils.isEmpty(popularizeshop) && "1".equals(popularizeshop);

        String popularizegroup = userInforBean.getPopularizegroup();
        isLeaderRight = !TextUtils.isEmpty(popularizegroup) && "1".equals(popularizegroup);

    }

    private void getUserInforFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        // The isRegistered check is there because EventBus rejects a second registration of the
        // same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        WindowUtils.darkThemeBar(this);
    }

    private void getBundleData() {

    }

    private void getSharedPreferencesData() {
        userID = (String) SPUtils.get(this, "uid", "");//用户ID
    }

    private void initTopBar() {
        tvTitle.setText("用户详情");

        tvRight.setText("保存");
        // Save starts disabled; only enableHandIn turns it on.
        tvRight.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_infor);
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
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit recomputes the email flag from the current text, so clearing the box
                // takes the email out of the next save.
                isEmailAdded = !TextUtils.isEmpty(s);
                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void startService() {

    }

    private void enableHandIn() {
        // Enabled while at least one of avatar, address or email has been added since the screen
        // opened.
        tvRight.setEnabled(isIconAdded || isAddressAdded || isEmailAdded);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Receives Bundles posted on the default EventBus; the "requestCode" inside picks the action,
     * and a missing code (-1) or any other value is ignored.
     */
    @Subscribe
    public void onEvent(Bundle bundle) {
        int requestCode = bundle.getInt("requestCode", -1);
        switch (requestCode) {
            case 1014://选择地址
                // The three fields are overwritten before the check. The label and the address
                // flag change only when address, "lng" and "lat" are all non-empty.
                address = bundle.getString("address", null);
                longitude = bundle.getString("lng", null);
                latitude = bundle.getString("lat", null);
                if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(
                        latitude)) {
                    tvAddress.setText(address);

                    isAddressAdded = true;
                    enableHandIn();
                }
                break;
            case 1002://更换手机号
                // A phone change only updates the label; it sets no flag and is not part of the
                // save request.
                String userPhone = bundle.getString("userPhone", null);
                if (!TextUtils.isEmpty(userPhone)) {
                    tvPhone.setText(userPhone);
                }
                break;
        }
    }

    @OnClick({R.id.ll_left, R.id.tv_right, R.id.ll_icon, R.id.ll_address, R.id.ll_phone, R.id.iv_front, R.id.iv_back, R.id.iv_hand})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                onBackPressed();
                break;
            case R.id.tv_right:
                right();
                break;
            case R.id.ll_icon:
                icon();
                break;
            case R.id.ll_address:
                address();
                break;
            case R.id.ll_phone:
                phone();
                break;
            case R.id.iv_front:
                // For the ID images, the clicked view is passed along with the stored path of that
                // image.
                front((ImageView) view);
                break;
            case R.id.iv_back:
                back((ImageView) view);
                break;
            case R.id.iv_hand:
                hand((ImageView) view);
                break;
        }
    }

    private void hand(ImageView ivHand) {
        ShowUtils.showImage(this, IDHand, ivHand);
    }

    private void back(ImageView view) {
        ShowUtils.showImage(this, IDBack, view);
    }

    private void front(ImageView view) {
        ShowUtils.showImage(this, IDFront, view);
    }

    private void address() {
        Intent intent = new Intent(this, SelectAddressActivity.class);
        startActivity(intent);
    }

    private void phone() {
        Intent intent = new Intent(this, ChangePhoneActivity.class);
        startActivity(intent);
    }

    private static final int REQUEST_PERMISSIONS_SELECT_ICON = 0;//头像选取权限申请

    /**
     * Opens the picture selector only when storage read, storage write and camera are all granted.
     * Otherwise it requests all three under code 0, and the picker opens after the result grants
     * all of them.
     */
    private void icon() {
        //判断存储、相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
            SelectPictureUtils.INSTANCE.selectPicture(this, 1, 0, false);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, REQUEST_PERMISSIONS_SELECT_ICON);//申请存储、相机权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                Toast.makeText(this, "授予相关权限，方可选取头像", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //申请权限结果返回处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_SELECT_ICON) {//头像选取权限申请
            boolean permissionAll = false;
            if (grantResults.length > 0) {
                permissionAll = true;
                // A single denial keeps the result false for the rest of the loop. An empty array
                // also gives false, as in SuccessActivity.
                for (int grantResult : grantResults) {
                    if (!permissionAll || grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionAll = false;
                    } else {
                        permissionAll = true;
                    }
                }
            }
            if (permissionAll) {//判断是否通过存储、相机权限
                SelectPictureUtils.INSTANCE.selectPicture(this, 1, 0, false);
            } else {
                Toast.makeText(this, "授予相关权限，方可选取头像", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is handled, and only the first selected item's path
        // is uploaded; an empty or null selection does nothing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
            if (localMediaList != null && !localMediaList.isEmpty()) {
                String path = localMediaList.get(0).getPath();
                if (!TextUtils.isEmpty(path)) {
                    uploadImage(path);
                }
            }
        }

    }

    private void uploadImage(String imagePath) {
        List<String> path = new ArrayList<>();
        path.add(imagePath);

        List<File> files = new ArrayList<>();
        try {
            // Luban compresses the image with a blocking call. An IOException leaves the list
            // empty, which leads to the "upload failed, image empty" toast.
            files.addAll(Luban.with(this).load(path).get());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!files.isEmpty()) {
            Map<String, List<File>> map = new HashMap<>();
            // The compressed files are sent as multipart parts under the key "file"; the
            // response's url becomes the new avatar.
            map.put("file", files);
            OkHttpHelper.getInstance().post_file(this, "https://203.0.113.10/api/uploadFile", map, new SpotsCallBack<UploadFileBean>(this) {
                @Override
                public void onSuccess(Response response, UploadFileBean uploadFileBean) {
                    if (uploadFileBean != null) {
                        setUploadFilesData(uploadFileBean);
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {

                }
            });
        } else {
            Toast.makeText(this, "上传失败，图片为空", Toast.LENGTH_SHORT).show();
        }

    }

    private void setUploadFilesData(UploadFileBean uploadFileBean) {
        String url = uploadFileBean.getUrl();
        if (!TextUtils.isEmpty(url)) {
            icon = url;
            // The new avatar is loaded with the same host-prefix rule and circle crop used when
            // the profile loads.
            GlideUtils.getInstance().glideLoad(this, icon.startsWith("http") ? icon : "https://203.0.113.10" + icon, ivIcon, new RequestOptions().circleCrop().autoClone());

            isIconAdded = true;
            enableHandIn();
        }
    }

    private void right() {
        // Disabled first so repeated taps cannot send duplicate saves while the request is
        // pending; the error and failure callbacks enable it again.
        tvRight.setEnabled(false);

        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "updateMyInfo");
        map.put("uid", userID);
        // Only flagged fields are added, so a save after an avatar change alone sends just cmd,
        // uid and icon.
        if (isEmailAdded) {
            map.put("email", etEmail.getText().toString().trim());
        }
        if (isIconAdded) {
            map.put("icon", icon);
        }
        if (isAddressAdded) {
            // The address sent is the label's trimmed text, which only changes when a complete
            // address event arrives.
            map.put("locationDetail", tvAddress.getText().toString().trim());
            map.put("lon", longitude);
            map.put("lat", latitude);
        }

        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", map, new SpotsCallBack<BaseBean>(this) {
            @Override
            public void onSuccess(Response response, BaseBean modifyUserInforBean) {
                if (modifyUserInforBean != null) {
                    setChangeUserInforData(modifyUserInforBean);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                tvRight.setEnabled(true);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                tvRight.setEnabled(true);
            }
        });
    }

    /**
     * The response's contents are not read; any non-null response closes the screen.
     */
    private void setChangeUserInforData(BaseBean modifyUserInforBean) {
        onBackPressed();
    }
}
