/*
 * Shows a centered confirm dialog whose layout resource is chosen by the caller, fills an optional
 * title and content into it, and connects cancel and confirm views to a Callback. The constructor
 * only stores values. onCreate runs after the base popup inflates the layout returned by
 * getImplLayoutId, then looks up the views by id and binds them. Every lookup is null-checked, so
 * a layout may leave out any of tv_title, tv_content, tv_cancel or tv_confirm.
 */
package com.dorrivik.xiangxianshangchengpartner.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.dorrivik.xiangxianshangchengpartner.R;

public class ConfirmTextView extends CenterPopupView {
    private Callback callback;
    /**
     * Layout resource id handed to the popup base class through getImplLayoutId; onCreate only
     * binds the ids it actually contains.
     */
    private int layout;
    private String title;
    private String content;

    public ConfirmTextView(@NonNull Context context, String title, String content, int layout, Callback callback) {
        super(context);
        this.title = title;
        this.content = content;
        this.layout = layout;
        this.callback = callback;
    }


    @Override
    protected int getImplLayoutId() {
        return layout;
    }


    @Override
    protected void onCreate() {
        super.onCreate();

        TextView tvTitle = findViewById(R.id.tv_title);
        // A null or empty title leaves the layout's own text in place; the same rule applies to
        // content below.
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        TextView tvContent = findViewById(R.id.tv_content);
        if (tvContent != null && !TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }

        TextView btCancel = findViewById(R.id.tv_cancel);
        if (btCancel != null) {
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the callback is notified; a null callback
                    // simply closes it.
                    dismiss();
                    if (callback != null) {
                        callback.onCancel();
                    }

                }
            });
        }

        TextView btConfirm = findViewById(R.id.tv_confirm);
        if (btConfirm != null) {
            btConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as cancel: dismiss first, then onConfirm if a callback was given.
                    dismiss();
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            });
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
        void onConfirm();

        void onCancel();

    }
}
