package com.luck.picture.lib;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector (com.luck.picture.lib); the served versions don't fit the app's
 * calls. The picker screen is the device's own image picker (util.SelectPictureUtils opens it):
 * the host hands its result Intent back, and obtainMultipleResult reads the picked images from it
 * (getData(), or getClipData() for several). A file: Uri gives its file path, any other Uri its
 * string (Luban opens content: Uris through the ContentResolver).
 */
public final class PictureSelector {

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                result.add(toLocalMedia(clipData.getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            result.add(toLocalMedia(data.getData()));
        }
        return result;
    }

    private static LocalMedia toLocalMedia(Uri uri) {
        LocalMedia localMedia = new LocalMedia();
        localMedia.setPath("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
        return localMedia;
    }
}
