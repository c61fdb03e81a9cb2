/*
 * Runs a partner sign-up form that gathers a name, phone and SMS code, password, email, ID number,
 * three uploaded ID photos, a map address, an agency area and agreement consent, then posts them
 * in one register request. Each input updates its own boolean flag, and every change calls
 * enableHandIn, which enables the submit button only when all thirteen flags are true. Each photo
 * goes through a permission check, the picture selector, compression and upload, and the server
 * URL that comes back is what gets submitted. The SMS button drives a shared Timer countdown, the
 * address arrives as an EventBus Bundle, and the agency area is chosen level by level in a bottom
 * popup that reads a local area table.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.adapter.AreaAdapter;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.bean.AgreementBean;
import com.dorrivik.xiangxianshangchengpartner.bean.RegisterBean;
import com.dorrivik.xiangxianshangchengpartner.bean.UploadFileBean;
import com.dorrivik.xiangxianshangchengpartner.bean.VerifyCodeBean;
import com.dorrivik.xiangxianshangchengpartner.dao.Area;
import com.dorrivik.xiangxianshangchengpartner.dao.AreaDAO;
import com.dorrivik.xiangxianshangchengpartner.http.OkHttpHelper;
import com.dorrivik.xiangxianshangchengpartner.http.SpotsCallBack;
import com.dorrivik.xiangxianshangchengpartner.util.GlideUtils;
import com.dorrivik.xiangxianshangchengpartner.util.MD5Utils;
import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;
import com.dorrivik.xiangxianshangchengpartner.util.SelectPictureUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Screen for registering a partner account; ButterKnife binds the views and routes clicks, and the
 * lifecycle hooks of BaseActivity drive loading.
 */
public class RegisterActivity extends BaseActivity {

    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_id)
    EditText etId;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_email)
    EditText etEmail;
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
    @BindView(R.id.bt_submit)
    Button btSubmit;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;
    @BindView(R.id.ll_address)
    LinearLayout llAddress;
    @BindView(R.id.iv_agreement)
    ImageView ivAgreement;
    @BindView(R.id.ll_agreement)
    LinearLayout llAgreement;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_agency)
    TextView tvAgency;
    @BindView(R.id.ll_agency)
    LinearLayout llAgency;

    /**
     * Read from shared preferences under "uid", with an empty string when the key is missing; no
     * other method here reads it.
     */
    private String userID;

    /**
     * Server-side URL or path returned by the upload call for each ID photo; null until that
     * upload succeeds, and sent as image1, image2 and image3 on submit.
     */
    private String frontIDImage;
    private String backIDImage;
    private String handIDImage;

    /**
     * Filled from the send-message response in setVerifyCodeData.
     */
    private String code;
    /**
     * Set by onEvent from the address-selection Bundle; longitude and latitude are sent as lon and
     * lat on submit.
     */
    private String longitude;
    private String latitude;
    private String address;

    /**
     * Each value is used twice, as the permission request code and as the picture-selector request
     * code, so the two result callbacks can tell front, back and hand-held photos apart.
     */
    private final int REQUEST_PERMISSIONS_SELECT_ID_FRONT = 0;
    private final int REQUEST_PERMISSIONS_SELECT_ID_BACK = 1;
    private final int REQUEST_PERMISSIONS_SELECT_ID_HAND = 2;

    /**
     * Seconds in the countdown before the code button can be pressed again; gotoCode copies it
     * into getVerifyCodeTimerCount.
     */
    private static final int RE_GET_VERIFY_CODE_TIME = 60;//重新获取验证码时间
    /**
     * True only after the send-message call succeeds; editing the phone number clears it, so a new
     * code must be requested for each number.
     */
    private boolean isGotVerifyCode;
    private int getVerifyCodeTimerCount;//计数器
    /**
     * One Timer serves the whole screen and is cancelled in onDestroy; only the current task is
     * swapped out, and a null task means no countdown is running.
     */
    private Timer getVerifyCodeTimer;
    private TimerTask getVerifyCodeTimerTask;

    /**
     * Readiness flags, one per form requirement, combined in enableHandIn.
     */
    private boolean isAccountAdded;
    private boolean isVerifyCodeAdded;
    private boolean isPasswordAdded;
    private boolean isIDAdded;
    private boolean isEmailAdded;
    private boolean isIDFrontAdded;
    private boolean isIDBackAdded;
    private boolean isIDHandAdded;
    private boolean isAddressAdded;
    private boolean isAgreementAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The bound fields stay null until this call, so it has to come before anything that
        // touches the views.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void setListener() {
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNameAdded = !TextUtils.isEmpty(s);

                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the phone number drops the pending code and the countdown, because a
                // code sent to the old number no longer counts.
                reSetGetVerifyCode();

                if (TextUtils.isEmpty(s)) {
                    isAccountAdded = false;
                } else {
                    isAccountAdded = true;
                    // reSetGetVerifyCode has just set the task to null, so a non-empty number here
                    // turns the code button back on.
                    if (getVerifyCodeTimerTask == null) {
                        tvCode.setEnabled(true);
                    }
                }

                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isVerifyCodeAdded = !TextUtils.isEmpty(s);

                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isPasswordAdded = !TextUtils.isEmpty(s);

                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEmailAdded = !TextUtils.isEmpty(s);

                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isIDAdded = !TextUtils.isEmpty(s);

                enableHandIn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void getData() {
        initTopBar();
        initRegister();
    }

    @Override
    protected void reGetData() {
    }

    /**
     * Local state comes first, so the timer exists and EventBus is registered before any click can
     * need them; the agreement URL is then fetched in the background.
     */
    private void initRegister() {
        getRegisterFromLocal();
        getRegisterFromServer();
        WindowUtils.darkThemeBar(this);
    }

    private void getRegisterFromServer() {
        getAgreement();
    }

    /**
     * Asks the partner service for the service rule of type "2"; only the URL in the reply is
     * kept, for the agreement link.
     */
    private void getAgreement() {
        Map<String, Object> params = new HashMap<>();

        params.put("cmd", "serviceRule");
        params.put("type", "2");

        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", params, new SpotsCallBack<AgreementBean>(this) {
            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
            }

            @Override
            public void onSuccess(Response response, AgreementBean agreementBean) {
                // On an empty reply or an error registerAgreement stays null, and the agreement
                // page then opens with a null URL extra.
                if (agreementBean != null) {
                    setAgreementData(agreementBean);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
            }
        });
    }

    private String registerAgreement;

    private void setAgreementData(AgreementBean agreementBean) {
        registerAgreement = agreementBean.getUrl();
    }

    /**
     * The null check and the isRegistered check keep a second call from making another Timer or
     * registering twice, which EventBus rejects with an exception.
     */
    private void getRegisterFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        if (getVerifyCodeTimer == null) {
            getVerifyCodeTimer = new Timer();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void getBundleData() {
    }

    private void getSharedPreferencesData() {
        // SPUtils.get returns Object, so the cast relies on "uid" being stored as a String.
        userID = (String) SPUtils.get(this, "uid", "");
    }

    private void initTopBar() {
        tvTitle.setText("注册");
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

    @Override
    protected void startService() {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * One handler for every clickable view; the view id decides which action runs.
     */
    @OnClick({R.id.bt_submit, R.id.ll_agreement, R.id.tv_agreement, R.id.ll_hand,
            R.id.ll_back, R.id.ll_front, R.id.tv_code, R.id.ll_left, R.id.ll_address, R.id.ll_agency})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_agency:
                agency();
                break;
            case R.id.ll_left:
                onBackPressed();
                break;
            case R.id.tv_code:
                gotoCode();
                break;
            case R.id.ll_address:
                address();
                break;
            case R.id.bt_submit:
                submit();
                break;
            case R.id.ll_front:
                front();
                break;
            case R.id.ll_back:
                back();
                break;
            case R.id.ll_hand:
                hand();
                break;
            case R.id.ll_agreement:
                agreeAgreement();
                break;
            case R.id.tv_agreement:
                agreement();
                break;
        }
    }

    /**
     * Sends every form value in one register request; the checks in enableHandIn are the only
     * validation, so this assumes the button was enabled.
     */
    private void submit() {
        // Disabling first blocks repeated taps while the request is in flight; failure and error
        // turn the button back on through enableHandIn.
        btSubmit.setEnabled(false);

        Map<String, Object> params = new HashMap<>();

        params.put("cmd", "register");
        params.put("username", etName.getText().toString().trim());
        params.put("lon", longitude);
        params.put("lat", latitude);
        params.put("locationDetail", tvAddress.getText().toString().trim());
        params.put("agentAddress", tvAgency.getText().toString().trim());
        params.put("phone", etPhone.getText().toString().trim());
        params.put("identifyCode", etCode.getText().toString().trim());
        // The trimmed password is sent only as the MD5Utils digest, never as plain text.
        params.put("password", MD5Utils.getMD5Code(etPassword.getText().toString().trim()));
        params.put("email", etEmail.getText().toString().trim());
        params.put("idCardno", etId.getText().toString().trim());
        // These are the upload results, not local file paths, so each photo must have finished
        // uploading before submit.
        params.put("image1", frontIDImage);
        params.put("image2", backIDImage);
        params.put("image3", handIDImage);

        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/partner/services", params, new SpotsCallBack<RegisterBean>(this) {
            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                // Recomputes the button state rather than just enabling it, so it comes back only
                // if every field is still valid.
                enableHandIn();
            }

            @Override
            public void onSuccess(Response response, RegisterBean registerBean) {
                if (registerBean != null) {
                    setRegisterData(registerBean);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                enableHandIn();
            }
        });
    }

    /**
     * On success, opens SuccessActivity with successType 0 and the customer contact from the
     * reply, then finishes, so back does not return to this form.
     */
    private void setRegisterData(RegisterBean registerBean) {
        Intent intent = new Intent(this,SuccessActivity.class);
        intent.putExtra("successType",0);
        intent.putExtra("kefuTel",registerBean.getCustomer());
        startActivity(intent);
        finish();
    }

    /**
     * Submission needs all thirteen flags, the SMS code having been sent as well as typed; any one
     * false value keeps the button disabled.
     */
    private void enableHandIn() {
        btSubmit.setEnabled(isNameAdded
                && isAddressAdded
                && isAgencyAdded
                && isPasswordAdded
                && isEmailAdded
                && isIDAdded
                && isIDFrontAdded
                && isIDBackAdded
                && isIDHandAdded
                && isAgreementAdded
                && isAccountAdded
                && isGotVerifyCode
                && isVerifyCodeAdded);
    }

    /**
     * The checkbox image's selected state is the only place consent is stored; each tap flips it
     * and copies it into the flag.
     */
    private void agreeAgreement() {
        ivAgreement.setSelected(!ivAgreement.isSelected());

        isAgreementAdded = ivAgreement.isSelected();

        enableHandIn();
    }

    /**
     * Opens the agreement in WebActivity using the URL fetched by getAgreement.
     */
    private void agreement() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", registerAgreement);
        startActivity(intent);
    }

    /**
     * Opens the single-photo selector for the hand-held ID photo when storage and camera
     * permissions are all granted; otherwise asks for all three under this photo's request code,
     * and onRequestPermissionsResult resumes the selection.
     */
    private void hand() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            //已获取存储权限
            SelectPictureUtils.INSTANCE.selectPicture(this, 1, REQUEST_PERMISSIONS_SELECT_ID_HAND, false);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    },
                    REQUEST_PERMISSIONS_SELECT_ID_HAND);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            } else {
                Toast.makeText(this, "授予相关权限，方可选取图片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as hand(), for the back of the ID card under REQUEST_PERMISSIONS_SELECT_ID_BACK.
     */
    private void back() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            //已获取存储权限
            SelectPictureUtils.INSTANCE.selectPicture(this, 1, REQUEST_PERMISSIONS_SELECT_ID_BACK, false);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    },
                    REQUEST_PERMISSIONS_SELECT_ID_BACK);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            } else {
                Toast.makeText(this, "授予相关权限，方可选取图片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as hand(), for the front of the ID card under REQUEST_PERMISSIONS_SELECT_ID_FRONT.
     */
    private void front() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            //已获取存储权限
            SelectPictureUtils.INSTANCE.selectPicture(this, 1, REQUEST_PERMISSIONS_SELECT_ID_FRONT, false);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    },
                    REQUEST_PERMISSIONS_SELECT_ID_FRONT);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            } else {
                Toast.makeText(this, "授予相关权限，方可选取图片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Once the system answers, it reopens the selector for the photo that started the request, but
     * only if every permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS_SELECT_ID_FRONT:
                // An empty result array, which happens when the request is interrupted, leaves
                // isGranted false; otherwise a single denied entry, say {GRANTED, DENIED,
                // GRANTED}, turns it false and it stays false.
                boolean isGranted = false;
                if (grantResults.length > 0) {
                    isGranted = true;
                    for (int grantResult : grantResults) {
                        if (!isGranted || grantResult != PackageManager.PERMISSION_GRANTED) {
                            isGranted = false;
                        }
                    }
                }
                if (isGranted) {
                    SelectPictureUtils.INSTANCE.selectPicture(this, 1, REQUEST_PERMISSIONS_SELECT_ID_FRONT, false);
                } else {
                    Toast.makeText(this, "授予相关权限，方可选取图片", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PERMISSIONS_SELECT_ID_BACK:
                isGranted = false;
                if (grantResults.length > 0) {
                    isGranted = true;
                    for (int grantResult : grantResults) {
                        if (!isGranted || grantResult != PackageManager.PERMISSION_GRANTED) {
                            isGranted = false;
                        }
                    }
                }
                if (isGranted) {
                    SelectPictureUtils.INSTANCE.selectPicture(this, 1, REQUEST_PERMISSIONS_SELECT_ID_BACK, false);
                } else {
                    Toast.makeText(this, "授予相关权限，方可选取图片", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PERMISSIONS_SELECT_ID_HAND:
                isGranted = false;
                if (grantResults.length > 0) {
                    isGranted = true;
                    for (int grantResult : grantResults) {
                        if (!isGranted || grantResult != PackageManager.PERMISSION_GRANTED) {
                            isGranted = false;
                        }
                    }
                }
                if (isGranted) {
                    SelectPictureUtils.INSTANCE.selectPicture(this, 1, REQUEST_PERMISSIONS_SELECT_ID_HAND, false);
                } else {
                    Toast.makeText(this, "授予相关权限，方可选取图片", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Only RESULT_OK with at least one selected item and a non-empty path leads to an upload; a
     * cancelled selection changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PERMISSIONS_SELECT_ID_FRONT:
                if (resultCode == RESULT_OK) {
                    // The selector was opened with a count of 1, so only the first item is used.
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    if (result != null && !result.isEmpty()) {
                        LocalMedia localMedia = result.get(0);
                        String frontIDPath = localMedia.getPath();
                        if (!TextUtils.isEmpty(frontIDPath)) {
                            uploadIDFrontImage(frontIDPath);
                        }
                    }
                }
                break;
            case REQUEST_PERMISSIONS_SELECT_ID_BACK:
                if (resultCode == RESULT_OK) {
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    if (result != null && !result.isEmpty()) {
                        LocalMedia localMedia = result.get(0);
                        String backIDPath = localMedia.getPath();
                        if (!TextUtils.isEmpty(backIDPath)) {
                            uploadIDBackImage(backIDPath);
                        }
                    }
                }
                break;
            case REQUEST_PERMISSIONS_SELECT_ID_HAND:
                if (resultCode == RESULT_OK) {
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    if (result != null && !result.isEmpty()) {
                        LocalMedia localMedia = result.get(0);
                        String handIDPath = localMedia.getPath();
                        if (!TextUtils.isEmpty(handIDPath)) {
                            uploadIDHandImage(handIDPath);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Compresses the chosen image with Luban and uploads the result under the "file" key; get() is
     * called directly, so compression finishes before the upload starts.
     */
    private void uploadIDHandImage(String path) {
        List<String> list = new ArrayList<>();
        list.add(path);
        List<File> listFiles = new ArrayList<>();
        try {
            // If compression throws, the list stays empty and the toast below runs instead of an
            // upload.
            listFiles.addAll(Luban.with(this).load(list).get());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty list means nothing was compressed, so the upload is skipped.
        if (!listFiles.isEmpty()) {
            Map<String, List<File>> params = new HashMap<>();
            params.put("file", listFiles);
            OkHttpHelper.getInstance().post_file(this, "https://203.0.113.10/api/uploadFile", params, new SpotsCallBack<UploadFileBean>(this) {
                @Override
                public void onSuccess(Response response, UploadFileBean uploadFileBean) {
                    if (uploadFileBean != null) {
                        setIDHandImage(uploadFileBean);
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
     * Keeps the returned URL for submit, shows it in the preview and marks the photo as added; an
     * empty URL leaves the photo not added.
     */
    private void setIDHandImage(UploadFileBean uploadIDHandImageBean) {
        String handIDImageUrl = uploadIDHandImageBean.getUrl();
        if (!TextUtils.isEmpty(handIDImageUrl)) {
            handIDImage = handIDImageUrl;
            Log.e("[setIDHandImage]", "[handIDImage]" + handIDImage);
            // The server may return a relative path; anything not starting with "http" gets the
            // service host prepended for display, while the stored value stays as returned.
            GlideUtils.getInstance().glideLoad(this, handIDImage.startsWith("http") ? handIDImage : "https://203.0.113.10" + handIDImage, ivHand, new RequestOptions());
            isIDHandAdded = true;

            enableHandIn();
        }
    }

    /**
     * Same compress-and-upload flow as uploadIDHandImage, ending in setIDBackImage.
     */
    private void uploadIDBackImage(String path) {
        List<String> list = new ArrayList<>();
        list.add(path);
        List<File> listFiles = new ArrayList<>();
        try {
            listFiles.addAll(Luban.with(this).load(list).get());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!listFiles.isEmpty()) {
            Map<String, List<File>> params = new HashMap<>();
            params.put("file", listFiles);
            OkHttpHelper.getInstance().post_file(this, "https://203.0.113.10/api/uploadFile", params, new SpotsCallBack<UploadFileBean>(this) {
                @Override
                public void onSuccess(Response response, UploadFileBean uploadFileBean) {
                    if (uploadFileBean != null) {
                        setIDBackImage(uploadFileBean);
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
     * Same handling as setIDHandImage, for the back photo and ivBack.
     */
    private void setIDBackImage(UploadFileBean uploadIDBackImageBean) {
        String backIDImageUrl = uploadIDBackImageBean.getUrl();
        if (!TextUtils.isEmpty(backIDImageUrl)) {
            backIDImage = backIDImageUrl;
            Log.e("[setIDBackImage]", "[backIDImage]" + backIDImage);
            GlideUtils.getInstance().glideLoad(this, backIDImage.startsWith("http") ? backIDImage : "https://203.0.113.10" + backIDImage, ivBack, new RequestOptions());
            isIDBackAdded = true;

            enableHandIn();
        }
    }

    /**
     * Same compress-and-upload flow as uploadIDHandImage, ending in setIDFrontImage.
     */
    private void uploadIDFrontImage(String path) {
        List<String> list = new ArrayList<>();
        list.add(path);
        List<File> listFiles = new ArrayList<>();
        try {
            listFiles.addAll(Luban.with(this).load(list).get());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!listFiles.isEmpty()) {
            Map<String, List<File>> params = new HashMap<>();
            params.put("file", listFiles);
            OkHttpHelper.getInstance().post_file(this, "https://203.0.113.10/api/uploadFile", params, new SpotsCallBack<UploadFileBean>(this) {
                @Override
                public void onSuccess(Response response, UploadFileBean uploadFileBean) {
                    if (uploadFileBean != null) {
                        setIDFrontImage(uploadFileBean);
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
     * Same handling as setIDHandImage, for the front photo and ivFront.
     */
    private void setIDFrontImage(UploadFileBean uploadIDFrontImageBean) {
        String frontIDImageUrl = uploadIDFrontImageBean.getUrl();
        if (!TextUtils.isEmpty(frontIDImageUrl)) {
            frontIDImage = frontIDImageUrl;
            Log.e("[setIDFrontImage]", "[frontIDImage]" + frontIDImage);
            GlideUtils.getInstance().glideLoad(this, frontIDImage.startsWith("http") ? frontIDImage : "https://203.0.113.10" + frontIDImage, ivFront, new RequestOptions());
            isIDFrontAdded = true;

            enableHandIn();
        }
    }

    /**
     * Starts a fresh 60-second countdown and requests an SMS code; the code field is cleared so an
     * old code can't be submitted with a new request.
     */
    private void gotoCode() {
        tvCode.setEnabled(false);
        etCode.setText("");
        etCode.requestFocus();
        // Cancelling any running task first means two countdowns never decrement the same counter.
        if (getVerifyCodeTimerTask != null) {
            getVerifyCodeTimerTask.cancel();
            getVerifyCodeTimerTask = null;
        }
        getVerifyCodeTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The ticks run on the Timer thread, so view updates are posted to the UI
                        // thread; the post-decrement means a counter of 60 shows "59s" on the
                        // first tick and "0s" on the 61st, and the next tick finds 0, restores the
                        // button and stops the task.
                        if (getVerifyCodeTimerCount-- > 0) {
                            tvCode.setText("已发送(" + getVerifyCodeTimerCount + "s)");
                        } else {
                            reGetVerifyCode();
                        }
                    }
                });
            }
        };
        // The counter is reset before scheduling because the first tick runs with no delay.
        getVerifyCodeTimerCount = RE_GET_VERIFY_CODE_TIME;
        // A delay of 0 and a period of 1000 ms give one tick per second, starting at once.
        getVerifyCodeTimer.schedule(getVerifyCodeTimerTask, 0, 1000);
        getVerifyCode();
    }

    /**
     * Asks the common service to send a code to the trimmed phone number; the countdown is already
     * running while the request is in flight.
     */
    private void getVerifyCode() {
        Map<String, Object> params = new HashMap<>();

        params.put("cmd", "sendMessage");
        params.put("mobile", etPhone.getText().toString().trim());

        OkHttpHelper.getInstance().post_json(this, "https://203.0.113.10/api/common/services", params, new SpotsCallBack<VerifyCodeBean>(this) {
            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
            }

            @Override
            public void onSuccess(Response response, VerifyCodeBean verifyCodeBean) {
                if (verifyCodeBean != null) {
                    setVerifyCodeData(verifyCodeBean);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                // On error the countdown is cut short and the button reads resend, so the user can
                // try again at once.
                reGetVerifyCode();
            }
        });
    }

    /**
     * Marks the code as sent, which is one of the conditions for submit.
     */
    private void setVerifyCodeData(VerifyCodeBean verifyCodeBean) {
        Toast.makeText(this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();

        code = verifyCodeBean.getCode();

        isGotVerifyCode = true;

        enableHandIn();
    }

    /**
     * Used when the phone number changes: clears the sent state, disables the button and cancels
     * the countdown; the phone watcher re-enables the button if the number is non-empty.
     */
    private void reSetGetVerifyCode() {
        isGotVerifyCode = false;

        tvCode.setEnabled(false);
        tvCode.setText("获取验证码");

        if (getVerifyCodeTimerTask != null) {
            getVerifyCodeTimerTask.cancel();
            getVerifyCodeTimerTask = null;
        }
    }

    /**
     * Ends the countdown from inside a tick or after a failed send, leaving the button enabled
     * with the resend label.
     */
    private void reGetVerifyCode() {
        tvCode.setEnabled(true);
        tvCode.setText("重新发送");
        getVerifyCodeTimerTask.cancel();
        getVerifyCodeTimerTask = null;
    }

    /**
     * The partial agency selection, filled from the top level down by popup clicks and cleared
     * each time the popup closes.
     */
    private String province, city, area, street;
    private ArrayList<Area> areaArrayList;
    private AreaAdapter areaAdapter;
    private BasePopupView basePopupView;
    @BindView(R.id.et_name)
    EditText etName;
    /**
     * isAgencyAdded is decided in the popup's onDismiss, from how deep the selection went.
     */
    private boolean isNameAdded;
    private boolean isAgencyAdded;

    /**
     * Each open starts again from the province list.
     */
    private void agency() {
        getAreaList(null);
    }

    /**
     * A null or empty id loads provinces into a new list and adapter and opens the popup; any
     * other id replaces the list with that area's children in place, so the open popup's adapter
     * shows the next level.
     */
    private void getAreaList(String fatherId) {
        if (TextUtils.isEmpty(fatherId)) {
            areaArrayList = new AreaDAO(this).fetchProvince();

            areaAdapter = new AreaAdapter(this, R.layout.item_area, areaArrayList);

            showAreaList();
        } else {
            // The popup's adapter is bound to this same list object, so it is changed in place and
            // notified instead of being replaced.
            areaArrayList.clear();
            areaArrayList.addAll(new AreaDAO(this).fetchSubAreaByFatherId(fatherId));
            areaAdapter.notifyDataSetChanged();

            // An area with no children is the deepest level, so the popup closes and onDismiss
            // accepts the selection as it stands.
            if (areaArrayList.isEmpty()) {
                basePopupView.dismiss();
            }
        }
    }

    /**
     * Builds the bottom popup that lists areas; selection and the final result depend on the
     * shared fields province, city, area, street, areaArrayList and areaAdapter.
     */
    private void showAreaList() {
        basePopupView = new XPopup.Builder(this)
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .hasShadowBg(true)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onCreated() {
                    }

                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onDismiss() {
                        // A list that still has entries means the user could have gone deeper, so
                        // only a full four-level choice counts; for example closing after a
                        // province and a city leaves street empty and the agency stays unset.
                        if (areaArrayList != null && !areaArrayList.isEmpty()) {
                            isAgencyAdded = !TextUtils.isEmpty(street);

                            if (isAgencyAdded) {
                                tvAgency.setText(province + " " + city + " " + area + " " + street);
                            }
                        } else {
                            // An empty list means the last chosen level had no children, so any
                            // selection counts; empty levels are left out of the label, so a
                            // province and a city with no children show as "province city".
                            isAgencyAdded = !TextUtils.isEmpty(province);

                            if (isAgencyAdded) {
                                tvAgency.setText(province + (TextUtils.isEmpty(city) ? "" : " " + city) + (TextUtils.isEmpty(area) ? "" : " " + area) + (TextUtils.isEmpty(street) ? "" : " " + street));
                            }
                        }

                        // Clearing the selection and the list here ensures the next open starts
                        // from nothing rather than appending to an old path.
                        province = null;
                        city = null;
                        area = null;
                        street = null;
                        if (areaArrayList != null) {
                            areaArrayList.clear();
                        }
                        if (areaAdapter != null) {
                            areaAdapter.clear();
                        }
                        enableHandIn();
                    }

                    @Override
                    public boolean onBackPressed() {
                        return false;
                    }
                })
                .asCustom(new BottomPopupView(this) {
                    @Override
                    protected int getImplLayoutId() {
                        return R.layout.pop_area;
                    }

                    @Override
                    protected void onCreate() {
                        super.onCreate();

                        TextView tvTitle = findViewById(R.id.tv_title);
                        TextView tvArea = findViewById(R.id.tv_area);
                        ListView lvArea = findViewById(R.id.lv_area);
                        if (lvArea != null) {
                            lvArea.setAdapter(areaAdapter);
                            lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // This local variable hides the field named area, so the field
                                    // is reached through RegisterActivity.this below.
                                    Area area = areaArrayList.get(position);
                                    // The click fills the first empty level, so the popup moves
                                    // from province to city to area to street in order; a street
                                    // click also closes the popup.
                                    if (TextUtils.isEmpty(province)) {
                                        province = area.getName();
                                    } else if (TextUtils.isEmpty(city)) {
                                        city = area.getName();
                                    } else if (TextUtils.isEmpty(RegisterActivity.this.area)) {
                                        RegisterActivity.this.area = area.getName();
                                    } else {
                                        street = area.getName();
                                        dismiss();
                                    }
                                    TextView tvArea = findViewById(R.id.tv_area);
                                    if (tvArea != null) {
                                        tvArea.setText(tvArea.getText().toString().trim() + " " + area.getName());
                                    }
                                    // Loads the clicked area's children by its info id, which
                                    // moves the list to the next level or closes the popup when
                                    // there are none.
                                    getAreaList(String.valueOf(area.getInfoId()));
                                }
                            });
                        }
                    }

                    @Override
                    protected int getPopupWidth() {
                        return 0;
                    }

                    @Override
                    protected int getPopupHeight() {
                        return 0;
                    }
                });
        basePopupView.show();
    }

    /**
     * The shared Timer is cancelled so no countdown tick runs after the screen is gone, and the
     * EventBus registration from getRegisterFromLocal is removed.
     */
    @Override
    public void onDestroy() {
        getVerifyCodeTimer.cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Opens the address picker; the chosen address comes back through onEvent.
     */
    private void address() {
        startActivity(new Intent(this, SelectAddressActivity.class));
    }

    /**
     * Accepts only Bundles whose requestCode is 1014; the address counts as added only when the
     * address, lng and lat strings are all non-empty.
     */
    @Subscribe
    public void onEvent(Bundle event) {
        int requestCode = event.getInt("requestCode", -1);
        if (requestCode == 1014) {
            // The three fields are assigned before the check, so they hold the latest event's
            // values even when the check fails and the label keeps its earlier text.
            address = event.getString("address", null);
            longitude = event.getString("lng", null);
            latitude = event.getString("lat", null);
            if (!TextUtils.isEmpty(address)
                    && !TextUtils.isEmpty(longitude)
                    && !TextUtils.isEmpty(latitude)) {
                tvAddress.setText(address);
                isAddressAdded = true;
                enableHandIn();
            }
        }
    }
}
