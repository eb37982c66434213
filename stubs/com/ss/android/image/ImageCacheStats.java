/*
 * Stand-in for the image library's ImageCacheStats: the size of the image files it keeps (see
 * ImageDirHelper), and their removal.
 */
package com.ss.android.image;

import android.content.Context;

import java.io.File;

public class ImageCacheStats {
    private final File dir;

    public ImageCacheStats(Context context) {
        dir = new File(new ImageDirHelper(context).getImageDirPath());
    }

    public long getCacheSize() {
        return size(dir);
    }

    public void clear() {
        delete(dir);
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    /**
     * Deletes what the folder holds; the folder stays.
     */
    private static void delete(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }
}
