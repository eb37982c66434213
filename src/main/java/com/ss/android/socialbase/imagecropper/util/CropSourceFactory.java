package com.ss.android.socialbase.imagecropper.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * A new file in the app's cache folder for each crop.
 */
public class CropSourceFactory {

    public static Uri create(Context context) {
        File dir = new File(context.getCacheDir(), "crop");
        dir.mkdirs();
        return Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".png"));
    }
}
