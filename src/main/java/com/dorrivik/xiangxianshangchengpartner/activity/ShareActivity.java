/*
 * Lets the user invite a leader or a merchant by saving or sharing a QR image or link through the
 * Umeng share SDK. getData fills the invite code, the leader image URL, the rights flags and the
 * service phone from intent extras. It also starts background Glide loads whose FutureTargets are
 * later awaited on worker threads. A click on a leader or merchant row checks the code and rights,
 * sets currentInviteType and opens a popup whose callbacks set currentShareType before calling
 * saveImage or shareImage. Both of those branch on these two fields, and a denied permission sends
 * the same action back through onRequestPermissionsResult.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.luck.picture.lib.compress.Luban;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.bean.UploadFileBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.AppUtils;
import com.dorrivik.xiangxianshangchengpartner.util.FileUtils;
import com.dorrivik.xiangxianshangchengpartner.util.LogUtils;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.view.ShareView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.Response;

/**
 * 功能描述：分享视图
 */
public class ShareActivity extends BaseActivity {
    /**
     * Request codes given to requestPermissions and matched in onRequestPermissionsResult to retry
     * the call, share or save action that asked for them; they must stay distinct from one
     * another.
     */
    private final int REQUEST_PERMISSIONS_CALL = 0;
    private final int REQUEST_PERMISSIONS_SHARE = 1;
    private final int REQUEST_PERMISSIONS_SAVE = 2;
    /**
     * Values of currentInviteType; saveImage and shareImage switch on them, so any other value
     * makes both do nothing.
     */
    private final int INVITE_LEADER = 0;//团长
    private final int INVITE_MERCHANT = 1;//商家

    /**
     * Read by shareLeaderImage and shareMerchantImage; the int default 0 selects QQ until a popup
     * callback sets it, and values outside 0 to 2 share nothing.
     */
    private int currentShareType;//当前分享类别:0 QQ、1 微信、2 朋友圈
    private int currentInviteType;//当前邀请类别
    private Bitmap inviteImageBitmap;//分享二维码

    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_leader)
    ImageView ivLeader;
    @BindView(R.id.ll_leader)
    LinearLayout llLeader;
    @BindView(R.id.iv_merchant)
    ImageView ivMerchant;
    @BindView(R.id.ll_merchant)
    LinearLayout llMerchant;

    @BindView(R.id.tv_phone)
    TextView tvPhone;
    /**
     * Holds the merchant QR bitmap after merchant() renders it; saveImage reads the bitmap back
     * from this view for the merchant case.
     */
    @BindView(R.id.iv_code)
    ImageView ivCode;

    private String userID;//用户id
    private String inviteCode;//邀请码
    /**
     * A URL from the extras; it is handed to Glide, to ShareView, to the gallery save and as the
     * share thumbnail fallback, and setUploadFilesData can replace it.
     */
    private String inviteImageLeader;//团长邀请二维码
    private String inviteImageLeaderFilePath;//团长邀请二维码文件的路径名
    private String inviteImageLeaderFileName;//团长邀请二维码文件的名称
    private String servicePhone;//客服电话
    private String userIcon;//用户头像
    private String inviteImageMerchant;//商家邀请二维码
    /**
     * Both default to false when the extra is absent, so a row without its right shows the "no
     * right" toast instead of a popup.
     */
    private boolean isMerchantRight = false;//是否拥有商家推广权限
    private boolean isLeaderRight = false;//是否拥有团长推广权限
    private Bitmap inviteLeaderImageBitmap;//分享的邀请二维码——团长
    /**
     * Started in getBundleData with submit(); get() blocks until the bitmap is ready, so these are
     * only read on worker threads.
     */
    private FutureTarget<Bitmap> inviteLeaderImageFutureTarget;//异步获取的图片——团长
    private FutureTarget<Bitmap> userIconFutureTarget;//异步获取的图片

    private UMShareAPI umShareAPI;
    private UMShareListener umShareListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Binding must happen before initView and before getBundleData writes tvPhone, or the
        // @BindView fields are still null.
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Empty hooks required by BaseActivity; this screen registers no receiver or service and finds
     * its views through ButterKnife.
     */
    @Override
    protected void registerReceiver() {

    }

    @Override
    protected void startService() {

    }

    @Override
    protected void findView() {

    }

    @Override
    protected void getData() {
        // The title is set before the extras are read; initShare then fills the fields that every
        // later click depends on.
        initTopBar();
        initShare();
    }

    /**
     * 功能描述：初始化分享
     */
    private void initShare() {
        //从本地获取分享、服务器数据
        getShareFromLocal();
        //从服务器端获取分享、服务器数据
        getShareFromServer();
    }

    /**
     * 功能描述：从本地获取分享内容数据
     */
    private void getShareFromLocal() {
        //获取intent中分享内容
        getBundleData();
        //获取SharedPreferences中 用户id
        getSharedPreferencesData();
        //初始化友盟相关
        initUM();
    }

    /**
     * 功能描述：初始化友盟相关
     */
    private void initUM() {
        // Keeps the share API instance for the activity; the listener built below is passed to
        // every ShareAction, and its callbacks do nothing.
        umShareAPI = UMShareAPI.get(this);

        umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        };

    }

    /**
     * 功能描述：获取SharedPreferences中 用户id
     */
    private void getSharedPreferencesData() {
        // Falls back to an empty string when no "uid" was stored, so userID is not null after this
        // call.
        userID = (String) SPUtils.get(this, "uid", "");
    }

    /**
     * 功能描述：获取intent中分享内容
     */
    private void getBundleData() {
        // getExtras returns null when the intent carries no extras; then every field stays null or
        // false and both rows answer with a toast.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userIcon = bundle.getString("userIcon", null);
            if (!TextUtils.isEmpty(userIcon)) {
                // submit() starts the download at once, so the icon is usually ready by the time
                // the merchant row is tapped.
                userIconFutureTarget = Glide.with(this).asBitmap().load(userIcon).submit();
            }
            inviteCode = bundle.getString("shareCode", null);
            inviteImageLeader = bundle.getString("shareImageLeader", null);
            if (!TextUtils.isEmpty(inviteImageLeader)) {
                // The leader image is preloaded the same way; shareLeaderImage awaits it later to
                // build the share thumbnail.
                inviteLeaderImageFutureTarget = Glide.with(this).asBitmap().load(inviteImageLeader).submit();
            }
            inviteImageMerchant = bundle.getString("shareImageMerchant", null);
            isMerchantRight = bundle.getBoolean("merchantRight", false);
            isLeaderRight = bundle.getBoolean("leaderRight", false);
            // The phone text is only replaced when a number is given, so tvPhone keeps its layout
            // text otherwise.
            servicePhone = bundle.getString("kefuTel", null);
            if (!TextUtils.isEmpty(servicePhone)) {
                tvPhone.setText(servicePhone);
            }
        }
    }

    /**
     * 功能描述：上传文件到服务器
     */
    private void uploadInviteImageLeader() {
        //压缩文件
        List<String> fileList = new ArrayList<>();
        // Compresses inviteImageLeader with Luban's blocking get(); an IOException leaves the list
        // empty, and the else branch then shows the "image empty" toast.
        fileList.add(inviteImageLeader);
        List<File> files = new ArrayList<>();
        try {
            files.addAll(Luban.with(this)
                    .load(fileList).get());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!files.isEmpty()) {
            //上传文件
            Map<String, List<File>> fileMap = new HashMap<>();
            fileMap.put("file", files);
            // Sends the compressed files as multipart parts under the key "file"; SpotsCallBack
            // delivers the parsed UploadFileBean to onSuccess.
            OkHttpHelper.getInstance().post_file(this, "https://203.0.113.10/api/uploadFile", fileMap, new SpotsCallBack<UploadFileBean>(this) {
                @Override
                public void onSuccess(Response response, UploadFileBean uploadFileBean) {
                    if (uploadFileBean != null) {
                        //上传结果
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


    /**
     * 功能描述：上传结果
     */
    private void setUploadFilesData(UploadFileBean uploadFileBean) {
        // Only a non-empty URL replaces inviteImageLeader, so a blank upload response keeps the
        // earlier value.
        String partnerInviteImageURLs = uploadFileBean.getUrl();
        if (!TextUtils.isEmpty(partnerInviteImageURLs)) {
            inviteImageLeader = partnerInviteImageURLs;
        }
    }

    /**
     * 功能描述 初始化标题
     */
    private void initTopBar() {
        tvTitle.setText("去赚钱");
    }

    /**
     * 功能描述：从服务器获取分享内容数据
     */
    private void getShareFromServer() {
    }


    @Override
    protected void setListener() {

    }

    /**
     * Each case retries the blocked action only when every requested permission was granted; an
     * unknown request code falls through and does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        //这里的requestCode就是申请时设置的requestCode。
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS_CALL:
                // Starts as false for an empty results array, which Android can deliver when the
                // request is interrupted; for example, [GRANTED, DENIED] ends false.
                boolean hasPermissionCall = (grantResults.length > 0);
                for (int result : grantResults) {
                    hasPermissionCall = hasPermissionCall && result == PackageManager.PERMISSION_GRANTED;
                }
                if (hasPermissionCall) {
                    //拨打客服电话
                    phone();
                } else {
                    //系统不再提示时，需要在设置权限页面中开启权限
                    Toast.makeText(this, "授予相关权限，方可联系客服", Toast.LENGTH_SHORT).show();
                }
                return;
            case REQUEST_PERMISSIONS_SHARE:
                boolean hasPermissionShare = (grantResults.length > 0);
                for (int result : grantResults) {
                    hasPermissionShare = hasPermissionShare && result == PackageManager.PERMISSION_GRANTED;
                }
                if (hasPermissionShare) {
                    //分享
                    shareImage();
                } else {
                    //系统不再提示时，需要在设置权限页面中开启权限
                    Toast.makeText(this, "授予相关权限，方可分享邀请码", Toast.LENGTH_SHORT).show();
                }
                return;
            case REQUEST_PERMISSIONS_SAVE:
                boolean hasPermissionSave = (grantResults.length > 0);
                for (int result : grantResults) {
                    hasPermissionSave = hasPermissionSave && result == PackageManager.PERMISSION_GRANTED;
                }
                if (hasPermissionSave) {
                    //保存
                    saveImage();
                } else {
                    //系统不再提示时，需要在设置权限页面中开启权限
                    Toast.makeText(this, "授予相关权限，方可保存二维码", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /**
     * Dispatches the bound clicks: back, the two invite rows and the phone number, which dials
     * directly or asks for permission first.
     */
    @OnClick({R.id.ll_left, R.id.ll_leader, R.id.ll_merchant, R.id.tv_phone

              })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                onBackPressed();
                break;
            case R.id.ll_leader:
                //点击邀请团长
                leader();
                break;
            case R.id.ll_merchant:
                //点击邀请商家
                merchant();
                break;
            case R.id.tv_phone:
                //点击客服电话
                phone();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Has no cases, so clicks that reach this handler are ignored; the bound views are handled
        // in onViewClicked.
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 功能描述：团长
     */
    private void leader() {

        LogUtils.e("[leader]", "[inviteImageLeader]" + inviteImageLeader);
        LogUtils.e("[leader]", "[inviteCode]" + inviteCode);

        // Missing data is checked before rights, so a user without both the image and the code
        // sees the "no QR code" toast even if they lack the right too.
        if (TextUtils.isEmpty(inviteImageLeader) || TextUtils.isEmpty(inviteCode)) {
            Toast.makeText(this, "暂无推广二维码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isLeaderRight) {
            Toast.makeText(this, "您尚未拥有团长推广权限\n请联系客服进行开通"
                    , Toast.LENGTH_SHORT).show();
            return;
        }
        // Must be set before the popup opens, because saveImage and shareImage choose the leader
        // branch from this field.
        currentInviteType = INVITE_LEADER;
        // The callbacks ignore the code and URL they receive and read the activity fields instead;
        // each sets currentShareType before shareImage.
        final ShareView shareView = new ShareView(this, inviteImageLeader, inviteCode, R.layout.pop_share, currentInviteType, new ShareView.Callback() {
            @Override
            public void onSave(String mInviteCode) {
                saveImage();
            }

            @Override
            public void onWX(String mInviteCode, String inviteImageURL) {
                currentShareType = 1;//微信
                shareImage();
            }

            @Override
            public void onQQ(String mInviteCode, String inviteImageURL) {
                currentShareType = 0;//QQ
                shareImage();
            }

            @Override
            public void onPYQ(String mInviteCode, String inviteImageURL) {
                currentShareType = 2;//朋友圈
                shareImage();
            }
        });
        // The popup closes on an outside touch or the back key, over a dimmed background.
        new XPopup.Builder(this).dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .hasShadowBg(true)//背景阴暗
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public boolean onBackPressed() {
                        return false;//默认会让弹窗消失，此处返回true表示我处理了，所以Activity不需要管了
                    }

                    @Override
                    public void onCreated() {

                    }
                }).asCustom(shareView).show();
    }

    /**
     * 功能描述：拨打电话
     */
    private void phone() {
        // Without a service number the tap does nothing.
        if (TextUtils.isEmpty(servicePhone)) {
            return;
        }
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
            startActivity(intent);
        } else {
            // 提示需要添加权限申请拨打客服电话
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS_CALL);
            // The rationale is true only after an earlier denial, so the toast explains the
            // request made just above.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                Toast.makeText(this, "授予相关权限，方可联系客服", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 功能描述：商家
     */
    private void merchant() {
        // The merchant link is built from inviteCode, so this string is never empty and the check
        // below in effect rests on inviteCode alone.
        inviteImageMerchant = "https://m.shop.example/dist_regist/#/index/" + inviteCode;//商家邀请二维码
        if (TextUtils.isEmpty(inviteImageMerchant) || TextUtils.isEmpty(inviteCode)) {
            Toast.makeText(this, "暂无推广二维码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isMerchantRight) {
            Toast.makeText(this, "您尚未拥有商家推广权限\n请联系客服进行开通"
                    , Toast.LENGTH_SHORT).show();
            return;
        }
        currentInviteType = INVITE_MERCHANT;
        // Starts the icon load here if getBundleData skipped it while an icon URL is known; the
        // toast covers the wait on get().
        if (userIconFutureTarget == null && !TextUtils.isEmpty(userIcon)) {
            Toast.makeText(this, "正在生成二维码", Toast.LENGTH_SHORT).show();
            userIconFutureTarget = Glide.with(this).asBitmap().load(userIcon).submit();
        }
        // Glide's get() refuses the main thread: wait for the icon on a worker, then build on the UI thread.
        new Thread(() -> {
        try {
            // With no icon URL the future stays null and the QR code is made without a logo.
            final Bitmap userIconBitmap = userIconFutureTarget != null ? userIconFutureTarget.get() : null;
            runOnUiThread(() -> {

            // Encodes the merchant link as a 400 by 400 QR bitmap, with the user icon passed as
            // the logo.
            Bitmap bitmap = CodeCreator.createQRCode(inviteImageMerchant, 400, 400, userIconBitmap);
            // Stored in ivCode because the merchant save reads its bitmap from there rather than
            // from a field.
            ivCode.setImageBitmap(bitmap);
            final ShareView shareView =
                    new ShareView(this, bitmap, inviteCode, R.layout.pop_share, currentInviteType, new ShareView.Callback() {
                        @Override
                        public void onSave(String mInviteCode) {
                            saveImage();
                        }

                        @Override
                        public void onWX(String mInviteCode, String inviteImageURL) {
                            currentShareType = 1;//微信
                            shareImage();
                        }

                        @Override
                        public void onQQ(String mInviteCode, String inviteImageURL) {
                            currentShareType = 0;//QQ
                            shareImage();
                        }

                        @Override
                        public void onPYQ(String mInviteCode, String inviteImageURL) {
                            currentShareType = 2;//朋友圈
                            shareImage();
                        }
                    });
            new XPopup.Builder(this).dismissOnTouchOutside(true)
                    .dismissOnBackPressed(true)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                    .hasShadowBg(true)//背景阴暗
                    .setPopupCallback(new XPopupCallback() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public boolean onBackPressed() {
                            return false;//默认会让弹窗消失，此处返回true表示我处理了，所以Activity不需要管了
                        }

                        @Override
                        public void onCreated() {

                        }
                    }).asCustom(shareView).show();
            });
        } catch (Exception e) {
            // If the icon load fails, get() throws before runOnUiThread, so no popup is shown and
            // the only trace is the stack trace.
            e.printStackTrace();
        }
        }).start();


    }

    /**
     * 功能描述：执行保存
     */
    private void saveImage() {
        // Saving and sharing both need read and write storage; if either one is missing, both are
        // requested together under one request code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            switch (currentInviteType) {
                case INVITE_LEADER:
                    // The leader image is saved from its URL and the merchant image from the
                    // rendered bitmap; a millisecond timestamp gives each save its own file name.
                    FileUtils.saveURLImageToGallery(this, inviteImageLeader, "/xiangxianshangcheng/partner/invite", "inviteCode_" + System.currentTimeMillis() + ".jpg");
                    break;
                case INVITE_MERCHANT:
                    // The cast holds because merchant() set the drawable with setImageBitmap, so
                    // saving as a merchant requires that a QR code has been rendered.
                    FileUtils.saveBitmapImageToGallery(this, ((BitmapDrawable) ivCode.getDrawable()).getBitmap(), "/xiangxianshangcheng/partner/invite", "inviteCode_" + System.currentTimeMillis() + ".jpg");
                    break;
            }

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_SAVE);
            // Shown only after an earlier denial of write storage; the retry happens in
            // onRequestPermissionsResult under REQUEST_PERMISSIONS_SAVE.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "授予相关权限，方可保存二维码", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * 功能描述：分享 邀请码图片
     */
    private void shareImage() {
        // Same permission rule as saveImage; when it is granted, currentInviteType picks between
        // the mini program share and the web link share.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //有权限，执行分享 邀请码图片
            switch (currentInviteType) {
                case INVITE_LEADER:
                    //团长
                    shareLeaderImage();
                    break;
                case INVITE_MERCHANT:
                    //商家
                    shareMerchantImage();
                    break;
            }

        } else {
            //没有权限，申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_SHARE);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "授予相关权限，方可分享邀请码", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 功能描述：商家
     */
    private void shareMerchantImage() {
        // Merchants share a web card for the same registration link the QR code encodes, with the
        // app name as title, the code in the description and the logo as thumbnail.
        UMWeb web = new UMWeb("https://m.shop.example/dist_regist/#/index/" + inviteCode);
        web.setTitle(getString(R.string.app_name));//标题
        web.setDescription("邀请码：" + inviteCode);//描述
        UMImage thumb = new UMImage(this, R.mipmap.logo5);
        web.setThumb(thumb);  //缩略图
        // Maps 1 to WEIXIN, 0 to QQ and 2 to WEIXIN_CIRCLE, which is the share type set by the
        // popup callback.
        switch (currentShareType) {
            case 1://微信
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web)
                        .setCallback(umShareListener).share();
                break;
            case 0://QQ
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(web)
                        .setCallback(umShareListener).share();
                break;
            case 2://朋友圈
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web)
                        .setCallback(umShareListener).share();
                break;
        }
    }

    /**
     * 功能描述：团长
     */
    private void shareLeaderImage() {

        // Leaders share a mini program card; the given web link is a fallback for clients that
        // cannot open the mini program.
        UMMin umMin = new UMMin("https://m.shop.example/dist_regist/?");//兼容低版本的网页链接
        umMin.setTitle(getString(R.string.app_name));
        umMin.setDescription("邀请码：" + inviteCode);// 小程序消息描述
        // Puts the invite code in both query keys, e.g. code AB12 gives the path
        // pages/my/tuanzhangcenter/restuanzhang?scene=AB12&code=AB12.
        umMin.setPath("pages/my/tuanzhangcenter/restuanzhang" + "?scene=" + inviteCode+"&code="+inviteCode);// 小程序页面路径
        LogUtils.e("[shareLeaderImage]","[UM_XCX_APP_PATH]pages/my/tuanzhangcenter/restuanzhang" + "?scene=" + inviteCode+"&code="+inviteCode);

        umMin.setUserName("gh_000000000000");// 小程序原始id
        // The same code also goes into the extras under the same two keys as the path query.
        umMin.setmExtra("scene", inviteCode);
        umMin.setmExtra("code", inviteCode);

        // Glide's get() refuses the main thread: wait on a worker, then share on the UI thread.
        new Thread(() -> {
        // With no preloaded leader image, the bitmap step is skipped and the thumbnail falls back
        // to the URL below.
        if (inviteLeaderImageFutureTarget != null) {
            try {
                // Blocks this worker until Glide finishes; on either exception the field keeps any
                // earlier value, which may be null.
                inviteLeaderImageBitmap = inviteLeaderImageFutureTarget.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The bitmap goes to AppUtils.mergeBitmap_Center with a blank ARGB_8888 canvas 1.5
            // times as wide and 1.2 times as tall, e.g. 400x400 gives 600x480.
            if (inviteLeaderImageBitmap != null) {
                //合成图片
                inviteLeaderImageBitmap = AppUtils.mergeBitmap_Center(inviteLeaderImageBitmap, Bitmap.createBitmap((int) (inviteLeaderImageBitmap.getWidth() * 1.5), (int) (inviteLeaderImageBitmap.getHeight() * 1.2), Bitmap.Config.ARGB_8888));//合成一张图片，包含背景和二维码
            }
        }
        // The share is started back on the UI thread; the lambda reads inviteLeaderImageBitmap,
        // which the worker has just written.
        runOnUiThread(() -> {
        //设置小程序消息封面图片
        if (inviteLeaderImageBitmap != null) {
            // The merged bitmap is preferred as the card cover; otherwise the share SDK gets the
            // image URL string.
            umMin.setThumb(new UMImage(this, inviteLeaderImageBitmap));
        } else {
            umMin.setThumb(new UMImage(this, inviteImageLeader));
        }
        // The same mapping of share types to platforms as for merchants, with the mini program
        // card as the media.
        switch (currentShareType) {
            case 1://微信
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(umMin)
                        .setCallback(umShareListener).share();
                break;
            case 0://QQ
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(umMin)
                        .setCallback(umShareListener).share();
                break;
            case 2://朋友圈
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(umMin)
                        .setCallback(umShareListener).share();
                break;
        }
        });
        }).start();
    }

    /**
     * More empty BaseActivity hooks; this screen adds no views, does no reload and has no adapter.
     */
    @Override
    protected void addView() {

    }

    @Override
    protected void reGetData() {

    }

    @Override
    protected void setAdapter() {

    }

}
