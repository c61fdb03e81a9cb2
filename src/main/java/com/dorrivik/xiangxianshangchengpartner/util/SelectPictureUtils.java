/*
 * Starts the system image picker for a result: ACTION_PICK over external image content, asking for
 * multi-select when more than one image is allowed. The caller receives the selection under
 * requestCode.
 */
package com.dorrivik.xiangxianshangchengpartner.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 图片选择：打开设备自带的图片选择器，结果通过 onActivityResult 返回，
 * 由 PictureSelector.obtainMultipleResult(Intent) 读取。
 */
public class SelectPictureUtils {
    /**
     * Eager singleton created at class load; the private constructor below keeps it the only
     * instance.
     */
    public static final SelectPictureUtils INSTANCE = new SelectPictureUtils();

    private SelectPictureUtils() {
    }

    /**
     * @param maxCount    最多可选张数，大于 1 时允许多选
     * @param requestCode onActivityResult 的请求码
     * @param isCrop      是否裁剪；设备自带的选择器不裁剪，此参数不起作用
     */
    public void selectPicture(Activity activity, int maxCount, int requestCode, boolean isCrop) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (maxCount > 1) {
            // This extra only asks the picker to allow several images; maxCount itself is not
            // passed, so 2 and 9 send the same intent.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
