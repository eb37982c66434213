/*
 * Helpers used by the share handlers for local files and system checks. getCachedFilePath copies a
 * source file into a cache directory under an MD5-derived name, going through copyFileToDir and
 * then writeStreamToFile. md5 hashes a string into lowercase hex via bytesToHex, and loadBitmap
 * and decodeBitmapFile turn an image path into a Bitmap. Every method is static and keeps no
 * state, and the file and bitmap methods report I/O or decode failures by returning null or false
 * instead of throwing.
 */
package com.evsaria.android.share.impl.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Share files 相关的工具类
 *
 */
public class ShareFileUtils {

    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Returns null when url or dir is empty, external storage is not mounted or the copy fails.
     * The cache file name is the MD5 of only the source's last path segment, so "/a/x.png" and
     * "/b/x.png" map to the same entry.
     */
    public static String getCachedFilePath(String url, String cacheDirPath) {
        String filePath = null;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cacheDirPath)) {
            String md5 = null;
            String name = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                File icon = new File(url);
                if (icon != null) {
                    name = icon.getName();
                    md5 = ShareFileUtils.md5(name);
                    File file = new File(cacheDirPath, md5);
                    // An existing cache entry is reused as is, so the source is copied only the
                    // first time its name is seen. If the copy fails, the method returns null
                    // rather than the path of a file that is not there.
                    if(!file.exists() && !copyFileToDir(icon.getAbsolutePath(), cacheDirPath, md5)) {
                        return null;
                    }
                    filePath = file.getAbsolutePath();
                }
            }
        }
        return filePath;
    }
    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of str. It returns null for
     * null or empty input, or if hashing throws, because every exception is swallowed.
     */
    public static String md5(String str) {
        String r = null;
        try {
            if ((str != null) && (str.length() != 0)) {
                MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                if (messagedigest != null) {
                    messagedigest.update(str.getBytes("UTF-8"));
                    byte[] arrayOfByte = messagedigest.digest();
                    if ((arrayOfByte != null) && (arrayOfByte.length >= 1))
                        r = bytesToHex(arrayOfByte, 0, arrayOfByte.length);
                }
            }
        } catch (Exception localException) {
        }
        return r;
    }

    static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Writes two hex characters per byte, high nibble first, reading count bytes from offset. For
     * example, byte -85 is masked to 171 (0xAB); 171 >> 4 = 10 gives 'a' and 171 & 0x0f = 11 gives
     * 'b', so the output is "ab".
     */
    public static String bytesToHex(byte[] bytes, int offset, int count) {
        char[] digits;

        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        if (offset < 0 || offset + count > bytes.length) {
            throw new IndexOutOfBoundsException();
        }
        digits = new char[count * 2];
        int c = 0;
        for (int i = 0; i < count; ++i) {
            int byt = (int) bytes[offset++] & 0xFF;
            digits[c++] = HEX_DIGITS[byt >> 4];
            digits[c++] = HEX_DIGITS[byt & 0x0f];
        }
        return new String(digits, 0, count * 2);
    }

    /**
     * Collects the interfaces that each class in the superclass chain declares directly, stopping
     * before Object, then checks membership. Interfaces that those interfaces extend are not
     * added, so only a direct declaration somewhere in the chain makes this true.
     */
    public static boolean implementsInterface(Class<?> clazz, Class<?> interfaceClazz) {
        Set<Class<?>> interfaces = new HashSet<Class<?>>();
        while (clazz != Object.class) {
            interfaces.addAll(Arrays.asList(clazz.getInterfaces()));
            clazz = clazz.getSuperclass();
        }
        return interfaces.contains(interfaceClazz);
    }

    public static boolean copyFileToDir(String src, String dirPath, String fileName) {

        boolean ret = false;
        FileInputStream fis = null;

        // Copying a file onto its own path is refused, because opening the output stream truncates
        // the target before the source is read, which would empty the file.
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)
                || src.equals(new File(dirPath, fileName).getAbsolutePath())) {
            return ret;
        }

        try {
            fis = new FileInputStream(src);
            ret = writeStreamToFile(fis, dirPath, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    /**
     * Copies the whole stream into dirPath/fileName, creating missing directories and replacing
     * any existing file. It returns true only after every byte is written and both streams are
     * closed. After the null check, the input stream is closed on every path, so callers must not
     * reuse it; a failure partway can leave a partial file behind.
     */
    public static boolean writeStreamToFile(InputStream is, String dirPath, String fileName) {
        boolean ret = false;

        if (is == null) {
            return ret;
        }

        FileOutputStream fos = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.mkdirs()) {
                return ret;
            }

            File f = new File(dir, fileName);
            fos = new FileOutputStream(f);

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
            ret = true;
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * Returns null when the file does not exist or cannot be decoded; decode errors are logged
     * rather than thrown.
     */
    public static Bitmap loadBitmap(String filePath) {
        Bitmap bitmap = null;
        File f = new File(filePath);
        if (f.exists()) {
            try {
                bitmap = decodeBitmapFile(f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }


    /**
     * BitmapFactory.decodeStream returns null for data it cannot decode, so a null result can also
     * mean the file is not an image.
     */
    public static Bitmap decodeBitmapFile(File f) {
        Bitmap b = null;
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                b = BitmapFactory.decodeStream(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return b;
    }


    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept the default category, the ones
     * startActivity can reach with an implicit intent. A null intent returns false without
     * querying.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        if (intent != null) {
            List<ResolveInfo> resolveInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return resolveInfoList != null && resolveInfoList.size() > 0;
        } else {
            return false;
        }
    }
}
