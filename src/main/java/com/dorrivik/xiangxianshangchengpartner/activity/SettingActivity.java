/*
 * The settings screen. On load it shows the local cache size, reads the saved user id and asks the
 * server for version data, which it keeps in fields for later use. onViewClicked sends each row's
 * click to one action: clearing the cache, logging out, opening another screen, or upgrading. An
 * upgrade passes a confirm dialog and a storage permission check, then registers a
 * DownloadReceiver and starts DownloadService. The receiver turns progress, success and fail
 * broadcasts into UI changes, and on success it opens the installer only if isSignedLikeThisApp
 * accepts the file.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.bean.AgreementBean;
import com.dorrivik.xiangxianshangchengpartner.bean.VersionBean;
import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.manager.MyActivityManager;
import com.dorrivik.xiangxianshangchengpartner.service.DownloadService;
import com.dorrivik.xiangxianshangchengpartner.util.AppUtils;
import com.dorrivik.xiangxianshangchengpartner.util.MemoryUtils;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.ShowUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;
import com.dorrivik.xiangxianshangchengpartner.view.ConfirmTextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 设置
 **/
public class SettingActivity extends BaseActivity {
    /**
     * DownloadReceiver is registered for only these three actions, so broadcasts under any other
     * action never reach it.
     */
    public static final String ACTION_DOWNLOAD_PROGRESS = "my_download_progress";
    public static final String ACTION_DOWNLOAD_SUCCESS = "my_download_success";
    public static final String ACTION_DOWNLOAD_FAIL = "my_download_fail";
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_data)
    TextView tvData;
    @BindView(R.id.ll_clear)
    LinearLayout llClear;
    @BindView(R.id.tv_update)
    TextView tvUpdate;
    @BindView(R.id.ll_feedback)
    LinearLayout llFeedback;
    @BindView(R.id.bt_submit)
    Button btSubmit;
    /**
     * Read from the "uid" preference with an empty-string default, and sent as the uid of the
     * logout request.
     */
    private String userID;
    //更新相关
    private DownloadReceiver receiver;//广播接收者
    /**
     * These four fields stay null until the version request succeeds; upgrade treats an empty
     * number, version or url as "already up to date".
     */
    private String number;//版本号
    private String version;//版本名称
    private String content;//描述
    private String url;//App下载链接
    /**
     * Set by startDownload once both storage permissions are granted, and cleared by the success
     * or fail broadcast; while it is true, upgrade shows the up-to-date toast instead of starting
     * a second download.
     */
    private boolean isDownloading;//标记是否正在下载
    private static final int REQUEST_PERMISSIONS_UPDATE_VERSION = 1;//授权返回码
    @BindView(R.id.ll_password)
    LinearLayout llPassword;
    @BindView(R.id.ll_service)
    LinearLayout llService;
    @BindView(R.id.ll_private)
    LinearLayout llPrivate;
    @BindView(R.id.ll_upgrade)
    LinearLayout llUpgrade;
    @BindView(R.id.pb_download)
    ProgressBar pbDownload;
    @BindView(R.id.ll_remove)
    LinearLayout llRemove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Binding comes before initView so the annotated view fields are non-null for any code
        // initView reaches.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The receiver is created only in startDownload, so it is null and not unregistered when
        // no download was started on this screen.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getData() {
        // The title and local values are set first; the version reply is handled later in its
        // callback and changes tvUpdate only when it carries a version name.
        initTopBar();
        initSetting();
    }

    /**
     * 初始化设置
     */
    private void initSetting() {
        getSettingFromLocal();
        getSettingFromServer();
    }

    /**
     * 从服务器获取设置
     */
    private void getSettingFromServer() {
        getVersionData();
    }

    /**
     * 获取版本数据
     */
    private void getVersionData() {
        Map<String, Object> maps = new HashMap<>();
        maps.put("cmd", "versionUpdate");
        // Posts a JSON body with cmd versionUpdate; on failure or error the version fields stay
        // null, so upgrade later reports the app as current.
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.1/api/partner/services", maps, new SpotsCallBack<VersionBean>(this) {
            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
            }

            @Override
            public void onSuccess(Response response, VersionBean versionBean) {
                // Only a non-null parsed reply updates the stored version fields.
                if (null != versionBean) {
                    setVersionData(versionBean);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {

            }
        });
    }

    /**
     * 设置版本数据
     */
    private void setVersionData(VersionBean versionBean) {
        // number is only checked for emptiness in upgrade; when version is empty, tvUpdate keeps
        // its previous text, but the other fields are still overwritten.
        number = versionBean.getNumber();
        version = versionBean.getVersion();
        if (!TextUtils.isEmpty(version)) {
            tvUpdate.setText(version);
        }
        content = versionBean.getContent();
        url = versionBean.getUrl();
    }

    /**
     * 从本地获取设置
     */
    private void getSettingFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        //设置状态栏样式
        WindowUtils.darkThemeBar(this);
        try {
            // If computing the size throws, the label keeps its layout text; this string is what
            // gotoClear compares against "0.00K".
            tvData.setText(MemoryUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getBundleData() {

    }

    @Override
    protected void reGetData() {

    }

    /**
     * 获取SharedPreferences保存的数据
     */
    private void getSharedPreferencesData() {
        // Because of the empty-string default, a missing uid is sent as an empty uid on logout.
        userID = (String) SPUtils.get(this, "uid", "");
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void startService() {

    }

    @Override
    protected void addView() {

    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void registerReceiver() {

    }

    /**
     * 初始化标题
     */
    private void initTopBar() {
        tvTitle.setText("我的设置");
    }

    @Override
    public void onClick(View v) {

    }

    @OnClick({R.id.ll_left, R.id.ll_clear, R.id.bt_submit, R.id.ll_feedback, R.id.ll_remove, R.id.ll_password, R.id.ll_service, R.id.ll_private, R.id.ll_upgrade})
    public void onViewClicked(View view) {
        // ll_remove and bt_submit both lead to the logout confirmation, and ll_service and
        // ll_private both open the agreement list.
        switch (view.getId()) {
            case R.id.ll_left:
                onBackPressed();
                break;
            case R.id.ll_remove:
            case R.id.bt_submit:
                gotoSubmit();
                break;
            case R.id.ll_clear:
                gotoClear();
                break;
            case R.id.ll_upgrade:
                upgrade();
                break;
            case R.id.ll_service:
            case R.id.ll_private:
                agreement();
                break;
            case R.id.ll_password:
                password();
                break;
            case R.id.ll_feedback:
                feedback();
                break;
            default:
                break;
        }
    }

    /**
     * 服务条款
     */
    private void agreement() {
        startActivity(new Intent(this, AgreementListActivity.class));
    }

    /**
     * 清除缓存
     */
    private void gotoClear() {
        // The check uses the displayed label, not a fresh size: only the exact trimmed text
        // "0.00K" skips the dialog, and any other text opens it.
        if ("0.00K".equals(tvData.getText().toString().trim())) {
            Toast.makeText(this, "暂无缓存", Toast.LENGTH_SHORT).show();
            return;
        }
        ShowUtils.showText(this, "清除缓存", "是否清除应用缓存？", true, true, true, new ConfirmTextView.Callback() {
            @Override
            public void onConfirm() {
                clear();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 清除
     */
    private void clear() {
        try {
            MemoryUtils.clearAllCache(this);
            // The size is measured again after clearing so the label shows what remains; if
            // clearing throws, neither the label nor the toast is updated.
            tvData.setText(MemoryUtils.getTotalCacheSize(this));
            Toast.makeText(this, "缓存已清理", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录
     */
    private void gotoSubmit() {
        ShowUtils.showText(this, "温馨提示", "是否安全退出当前账号？", true, true, true, new ConfirmTextView.Callback() {
            @Override
            public void onConfirm() {
                submit();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 提交退出
     */
    private void submit() {
        // The button is disabled to block repeat logout requests while one is running; failure and
        // error enable it again, while success moves on through setLogoutData.
        btSubmit.setEnabled(false);
        Map<String, Object> maps = new HashMap<>();
        maps.put("cmd", "logout");
        maps.put("uid", userID);
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.1/api/partner/services", maps, new SpotsCallBack<BaseBean>(this) {
            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                btSubmit.setEnabled(true);
            }

            @Override
            public void onSuccess(Response response, BaseBean baseBean) {
                // Only a non-null parsed reply triggers setLogoutData; the reply's content is not
                // inspected.
                if (null != baseBean) {
                    setLogoutData(baseBean);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                btSubmit.setEnabled(true);
            }
        });
    }

    /**
     * 退出登录操作
     */
    private void setLogoutData(BaseBean baseBean) {
        //清除数据
        SPUtils.put(this, "uid", "");
        // Both preferences are reset (uid to "" and loginTimestamp to -1) before the activity
        // stack is finished and the login screen is started.
        SPUtils.put(this, "loginTimestamp", -1L);

        //清除任务栈缓存
        MyActivityManager.getInstance().finishAllActivity();

        //跳转登录
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * 版本更新
     */
    private void upgrade() {
        // Example: if the server version is "1.3.0", the installed name is "1.2.0", and number and
        // url are set, the dialog opens; if both names are "1.2.0", the toast shows. The check is
        // plain string equality, so any name that differs counts as new.
        if (isDownloading || TextUtils.isEmpty(number) || TextUtils.isEmpty(version) || TextUtils.isEmpty(url) || version.equals(AppUtils.getVersionName(this))) {
            Toast.makeText(this, "当前已为最新版本", Toast.LENGTH_SHORT).show();
            return;
        }
        ShowUtils.showText(this, "版本更新", "发现新版本：V" + version + "\n\n" + content, true, true, true, new ConfirmTextView.Callback() {
            @Override
            public void onConfirm() {
                startDownload();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * app下载
     */
    private void startDownload() {
        //授权
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            //授权判断
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_PERMISSIONS_UPDATE_VERSION);
            // The rationale toast shows only when Android reports that the user denied the read
            // permission before; either way this call returns without downloading.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "授予相关权限，方可更新版本", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        //授权成功
        isDownloading = true;
        //注册广播，上一次下载的接收者先注销
        if (receiver != null) {
            // The previous receiver is unregistered before it is replaced, so only one receiver
            // handles each broadcast and the old one is not left registered.
            unregisterReceiver(receiver);
        }
        receiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(ACTION_DOWNLOAD_SUCCESS);
        intentFilter.addAction(ACTION_DOWNLOAD_FAIL);
        // A new receiver replaces the last one for each download and listens only for the three
        // download actions; it is unregistered in onDestroy.
        registerReceiver(receiver, intentFilter);
        //界面
        tvUpdate.setText("0%");
        // The label and progress bar start at 0%, and the receiver resets them on success or
        // failure.
        pbDownload.setVisibility(View.VISIBLE);
        //服务
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("fag", "splash");
        String baseUrl = "http://203.0.113.1";
        // A url that starts with "http" (https included) is used as is; a relative one such as
        // "/apk/app.apk" is appended to baseUrl.
        intent.putExtra("url", url.startsWith("http") ? url : baseUrl + url);
        startService(intent);
    }

    /**
     * 版本下载广播接收器
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no action is ignored.
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(ACTION_DOWNLOAD_PROGRESS)) { //下载进度
                // The same integer drives both the percent text and the bar; for example, 42 gives
                // "42%" and setProgress(42).
                int progress = intent.getExtras().getInt("progress");
                tvUpdate.setText(progress + "%");
                pbDownload.setProgress(progress);
            } else if (action.equals(ACTION_DOWNLOAD_SUCCESS)) { //下载完成
                // Clearing the flag first lets upgrade be tapped again even if the checks below
                // reject the file.
                isDownloading = false;
                //界面
                tvUpdate.setText(AppUtils.getVersionName(SettingActivity.this));
                pbDownload.setVisibility(View.GONE);
                // The downloaded file comes from the success broadcast as a Serializable extra and
                // is checked before any install intent is built.
                File apk = (File) intent.getExtras().getSerializable("file");
                // A null, missing or mismatched file is reported as a download failure, and no
                // installer is launched.
                if (!isSignedLikeThisApp(apk)) {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                //安装应用
                Intent installIntent = new Intent();
                installIntent.setAction(Intent.ACTION_VIEW);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //安装app
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本是否在7.0以上
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(SettingActivity.this, "com.dorrivik.shengxianshangcheng.FileProvider", apk);
                } else {
                    uri = Uri.fromFile(apk);
                }
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(installIntent);
            } else if (action.equals(ACTION_DOWNLOAD_FAIL)) { //下载失败
                isDownloading = false;
                //界面
                tvUpdate.setText(AppUtils.getVersionName(SettingActivity.this));
                pbDownload.setVisibility(View.GONE);
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 校验安装包与当前应用的包名及签名是否一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        // A null path, a directory or a missing file is rejected before PackageManager is asked.
        if (apk == null || !apk.isFile()) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            // Signatures are read from both the archive and the installed app. The file is
            // accepted only when its package name equals this app's and both signature arrays are
            // equal element by element in the same order.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // An archive that cannot be parsed or has no signatures is rejected rather than
            // compared.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0 || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName) && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 意见反馈
     */
    private void feedback() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    /**
     * 服务条款
     */
    private void service() {
        // Both agreement rows are disabled for the whole request and enabled again in each
        // callback path, including success.
        llService.setEnabled(false);
        llPrivate.setEnabled(false);
        Map<String, Object> maps = new HashMap<>();
        maps.put("cmd", "serviceRule");
        maps.put("type", "1");
        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.1/api/partner/services", maps, new SpotsCallBack<AgreementBean>(this) {
            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                llService.setEnabled(true);
                llPrivate.setEnabled(true);
            }

            @Override
            public void onSuccess(Response response, AgreementBean agreementBean) {
                llService.setEnabled(true);
                llPrivate.setEnabled(true);
                // Only a non-null parsed reply opens the web page.
                if (null != agreementBean) {
                    setAgreementData(agreementBean);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                llService.setEnabled(true);
                llPrivate.setEnabled(true);
            }
        });
    }

    /**
     * 设置服务条文数据
     */
    private void setAgreementData(AgreementBean agreementBean) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "服务条文");
        // The page address comes from the server reply and is shown under a fixed title.
        intent.putExtra("url", agreementBean.getUrl());
        startActivity(intent);
    }

    /**
     * 修改密码
     */
    private void password() {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }
}
