/*
 * Stand-in for the common utility library's FileUtils: storage state, copies, saves and image
 * types read from a file's first bytes.
 */
package com.evsaria.common.utility.io;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public enum ImageType {
        JPG, PNG, GIF, UNKNOWN
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * The text after the last dot of the name; "" without one.
     */
    public static String getExtension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static ImageType getImageType(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(head) < 4) {
                return ImageType.UNKNOWN;
            }
        } catch (IOException e) {
            return ImageType.UNKNOWN;
        }
        if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8) {
            return ImageType.JPG;
        }
        if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return ImageType.PNG;
        }
        return head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8' ? ImageType.GIF : ImageType.UNKNOWN;
    }

    public static boolean isGif(File file) {
        return getImageType(file) == ImageType.GIF;
    }

    public static boolean copyFile(String srcPath, String destDir, String destName) {
        try (InputStream in = new FileInputStream(srcPath)) {
            return saveInputStream(in, destDir, destName);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the stream to destDir/name, making the folder; false when there is no stream or the
     * write fails. The stream is not closed.
     */
    public static boolean saveInputStream(InputStream in, String destDir, String name) {
        if (in == null) {
            return false;
        }
        File dir = new File(destDir);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
