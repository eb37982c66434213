/*
 * Stand-in for the media manager library's short-named image helper: a(path) reads an image
 * file's pixel size from its header, without decoding it; null when the file is no image.
 */
package com.ss.android.socialbase.mediamanager;

import android.graphics.BitmapFactory;
import android.util.Pair;

public class b {

    public static Pair<Integer, Integer> a(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new Pair<>(options.outWidth, options.outHeight);
    }
}
