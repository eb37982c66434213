package com.ss.android.socialbase.imagecropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.socialbase.i_imagecropper.ImageCropCallback;
import com.ss.android.socialbase.i_imagecropper.ImageCropService;

/**
 * Holds the callback of the latest crop for ImageCropActivity, which is started by intent, and
 * the ImageCropService the module registers.
 */
public class CropCallbackHolder {

    public static ImageCropCallback callback;

    private static final ImageCropService SERVICE = new ImageCropService() {
        @Override
        public void startCrop(Context context, Uri sourceUri, ImageCropCallback cropCallback) {
            callback = cropCallback;
            Intent intent = new Intent(context, ImageCropActivity.class);
            intent.putExtra("extra_uri", sourceUri);
            // Callers may pass the application context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    };

    public static ImageCropService getService() {
        return SERVICE;
    }
}
