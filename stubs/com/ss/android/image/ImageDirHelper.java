/*
 * Stand-in for the image library's ImageDirHelper: the folder where images are kept as files
 * other apps can open.
 */
package com.ss.android.image;

import android.content.Context;

import java.io.File;

public class ImageDirHelper {
    private final Context context;

    public ImageDirHelper(Context context) {
        this.context = context;
    }

    /**
     * The app's external "images" folder, or its internal one without external storage; made
     * when missing.
     */
    public String getImageDirPath() {
        File dir = context.getExternalFilesDir("images");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
