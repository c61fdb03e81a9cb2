/*
 * Shows a centered share popup with a code image and a code number, and forwards taps on a save
 * button and three share rows to a Callback. Each of the three constructors stores one image
 * source: a URL or path string, a Bitmap, or a File. onCreate shows whichever source is set in
 * iv_code. The type value decides which share rows stay visible. Every view is looked up by id and
 * null-checked, so a layout may omit any of them.
 */
package com.dorrivik.xiangxianshangchengpartner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.util.FileUtils;
import com.dorrivik.xiangxianshangchengpartner.util.GlideUtils;

import java.io.File;

/**
 * Description: <弹窗分享>
 */
public class ShareView extends CenterPopupView {

    /**
     * Compared against type in onCreate: 0 leaves only ll_wx visible, and 1 shows ll_wx, ll_qq and
     * ll_pyq.
     */
    private final int INVITE_LEADER = 0;
    private final int INVITE_MERCHANT = 1;

    private int type;
    private Callback callback;
    private int layout;
    /**
     * Only the String constructor sets codeImg, yet codeImg is what onSave and the share callbacks
     * receive, so instances built from a Bitmap or File pass null.
     */
    private String codeImg;
    private String codeNum;
    private Bitmap codeImgBitmap;
    private File codeImgFile;
    /**
     * Kept for the Glide load and the FileUtils decode in onCreate.
     */
    private Context context;

    public ShareView(@NonNull Context context, Bitmap codeImgBitmap, String codeNum, int layout, int type, Callback callback) {
        super(context);
        this.context = context;
        this.codeImgBitmap = codeImgBitmap;
        this.codeNum = codeNum;
        this.layout = layout;
        this.type = type;
        this.callback = callback;
    }

    public ShareView(@NonNull Context context, File codeImgFile, String codeNum, int layout, int type, Callback callback) {
        super(context);
        this.context = context;
        this.codeImgFile = codeImgFile;
        this.codeNum = codeNum;
        this.layout = layout;
        this.type = type;
        this.callback = callback;
    }

    public ShareView(@NonNull Context context, String codeImg, String codeNum, int layout, int type, Callback callback) {
        super(context);
        this.context = context;
        this.codeImg = codeImg;
        this.codeNum = codeNum;
        this.layout = layout;
        this.callback = callback;
        this.type = type;
    }


    @Override
    protected int getImplLayoutId() {
        return layout;
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        ImageView ivCode = findViewById(R.id.iv_code);
        if (null != ivCode && !TextUtils.isEmpty(codeImg)) {
            // A codeImg starting with http (which also covers https) is loaded as is; anything
            // else is treated as a path and appended to a fixed host prefix, for example
            // "/img/a.png" becomes that prefix followed by "/img/a.png".
            GlideUtils.getInstance().glideLoad(context, codeImg.startsWith("http") ? codeImg : "https://203.0.113.10" + codeImg, ivCode, new RequestOptions());
        }

        // Each constructor sets just one of codeImg, codeImgBitmap and codeImgFile, so at most one
        // of these three branches fills iv_code.
        if (null != ivCode && null != codeImgBitmap) {
            ivCode.setImageBitmap(codeImgBitmap);
        }

        if (null != ivCode && null != codeImgFile) {
            // The File is turned into a Bitmap through FileUtils before it is shown.
            ivCode.setImageBitmap(FileUtils.getBitmapFromFile(context, codeImgFile));
        }


        TextView tvCode = findViewById(R.id.tv_code);
        if (null != tvCode && !TextUtils.isEmpty(codeNum)) {
            tvCode.setText(codeNum);
        }

        Button btSubmit = findViewById(R.id.bt_submit);
        if (null != btSubmit) {
            btSubmit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != callback) {
                        // Unlike the share rows, save notifies the callback first and dismisses
                        // afterwards.
                        callback.onSave(codeImg);
                    }
                    dismiss();
                }
            });
        }

        //==========================保存，微信，朋友圈，QQ========================================================

        //微信
        LinearLayout llWx = findViewById(R.id.ll_wx);
        if (null != llWx) {
            llWx.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then passes codeImg and codeNum to the callback; a null
                    // callback only closes the popup. The QQ and pyq rows below follow the same
                    // order.
                    dismiss();
                    if (null != callback) {
                        callback.onWX(codeImg, codeNum);
                    }
                }
            });
        }


        //QQ
        LinearLayout llQQ = findViewById(R.id.ll_qq);
        if (null != llQQ) {
            llQQ.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (null != callback) {
                        callback.onQQ(codeImg, codeNum);
                    }
                }
            });
        }


        //朋友圈
        LinearLayout llPYQ = findViewById(R.id.ll_pyq);
        if (null != llPYQ) {
            llPYQ.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Log.e("[shareImage]", "[朋友圈]");
                    if (null != callback) {
                        callback.onPYQ(codeImg, codeNum);
                    }
                }
            });
        }
        //==========================保存，微信，朋友圈，QQ========================================================


        switch (type) {
            // Any type other than 0 or 1 matches neither case, so the three rows keep the
            // visibility set in the layout XML. Type 0 hides ll_qq and ll_pyq.
            case INVITE_LEADER:
                //团长
                if (null != llWx) {
                    llWx.setVisibility(View.VISIBLE);
                }

                if (null != llQQ) {
                    llQQ.setVisibility(View.GONE);
                }

                if (null != llPYQ) {
                    llPYQ.setVisibility(View.GONE);
                }

                break;

            // Type 1 forces all three rows visible, even if the layout hid some of them.
            case INVITE_MERCHANT:
                //商家入驻
                if (null != llWx) {
                    llWx.setVisibility(View.VISIBLE);
                }

                if (null != llQQ) {
                    llQQ.setVisibility(View.VISIBLE);
                }

                if (null != llPYQ) {
                    llPYQ.setVisibility(View.VISIBLE);
                }
                break;

        }


    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupHeight() {
        // Height and width return 0 instead of deferring to the base class like the max size
        // overrides above.
        return 0;
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }


    /**
     * 回调监听
     */
    public interface Callback {
        void onSave(String codeImg);

        void onWX(String codeImg, String codeNum);

        void onQQ(String codeImg, String codeNum);

        void onPYQ(String codeImg, String codeNum);


    }
}
