/*
 * Static helpers for the chooser. They cover duration and size math, launching the system camera
 * for a photo or video written through a FileProvider URI, and reading a video's displayed
 * dimensions. getEditCacheDir resolves a working directory for edits. It tries an external path
 * first, then the app's internal files directory, and keeps the result in the static cacheDir
 * shared by every caller.
 */
package com.evsaria.android.m_chooser.impl.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.evsaria.android.m_chooser.R;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.common.utility.io.FileUtils;

import java.io.File;
import java.util.List;

public class MediaUtils {
    private static String cacheDir;
    private static String legacyDir;

    /**
     * Integer division truncates, so 2999 ms gives 2.
     */
    public static long toSeconds(long mSecondDuration) {
        return mSecondDuration / 1000;
    }

    /**
     * Fits to maxWidth first and switches to maxHeight when the scaled height would exceed it:
     * 1920x1080 into 300x300 gives 300x168, while 1080x1920 gives 168x300.
     */
    public static int[] computeSize(int width, int height, int maxWidth, int maxHeight) {
        int scaleHeight = (int) (((double) height / (double) width) * maxWidth);
        if (scaleHeight > maxHeight) {
            int scaleWidth = (int) (((double) width / (double) height) * maxHeight);
            return new int[]{scaleWidth, maxHeight};
        }
        return new int[]{maxWidth, scaleHeight};
    }

    /**
     * Needs mounted external storage, otherwise it shows a toast. A non-null fragment receives the
     * result instead of the activity. The output is a FileProvider URI for the given authority.
     */
    public static void startImageCapture(Activity activity, Fragment fragment, int requestCode, String path, String fileName, String authority) {
        String status = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            UIUtils.displayToast(activity, R.string.chooser_error_no_sdcard);
        } else {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Uri uri = FileProvider.getUriForFile(activity, authority, new File(dir, fileName));
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
            try {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            } catch (Exception exception) {
                UIUtils.displayToast(activity, R.string.chooser_error_no_camera);
            }
        }
    }

    public static void startVideoCapture(Activity activity, Fragment context, int requestCode, String path, String fileName, int maxDuration, String authority) {
        String status = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            UIUtils.displayToast(activity, R.string.chooser_error_no_sdcard);
        } else {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Uri uri = FileProvider.getUriForFile(activity, authority, new File(dir, fileName));
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
            // The platform reads this extra as a limit in seconds.
            intent.putExtra(android.provider.MediaStore.EXTRA_DURATION_LIMIT, maxDuration);

            // Every activity that can handle the capture is granted read and write access to the
            // URI, so it can write the output file.
            List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            try {
                // The fragment parameter named context receives the result when non-null;
                // otherwise the activity does.
                if (context != null) {
                    context.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            } catch (Exception exception) {
                UIUtils.displayToast(activity, R.string.chooser_error_no_camera);
            }
        }
    }

    public static String getSubDir(String name) {
        // Built from dcimPath of the com.evsaria.android.m_chooser.MediaUtils class, with a
        // trailing separator added.
        return com.evsaria.android.m_chooser.MediaUtils.dcimPath + name + File.separator;
    }

    /**
     * Returns {1, 1} for an empty path, a missing or non-regular file, or absent width or height
     * metadata.
     */
    public static int[] getVideoSize(final String path) {
        if (TextUtils.isEmpty(path)) {
            return new int[]{1, 1};
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            // 文件不存在
            return new int[]{1, 1};
        }

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(path);
            String rotate = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String widthText = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightText = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (widthText == null || heightText == null) {
                return new int[]{1, 1};
            }
            int width = Integer.valueOf(widthText);
            int height = Integer.valueOf(heightText);

            int rotate2 = rotate == null ? 0 : Integer.valueOf(rotate);
            // A rotation of 90 or 270 swaps the sides to the displayed orientation, so 1920x1080
            // at 90 returns {1080, 1920}.
            if (rotate2 == 90 || rotate2 == 270) {
                int tmp = width;
                width = height;
                height = tmp;
            }

            return new int[]{width, height};
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void createDirectory(String path) {
        if (path == null) {
            return;
        }
        ensureDirectory(new File(path));
    }

    /**
     * True only if the directory exists afterwards, whether it was just created or already there.
     */
    public static boolean ensureDirectory(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.exists();
    }

    public static boolean fileExists(String path) {
        return TextUtils.isEmpty(path) ? false : new File(path).exists();
    }

    /**
     * Null when the files directory cannot be made.
     */
    public static File getAppFilesDir(Context context) {
        File file = new File(context.getFilesDir().getPath());
        return ensureDirectory(file) ? file : null;
    }

    /**
     * The result is also kept in static cacheDir, and is null when both the external and the
     * internal attempts fail.
     */
    public static String getEditCacheDir(Context context) {
        initCacheDir(context);
        if (!isCacheReady()) {
            initFallbackDir(context);
            return cacheDir;
        }
        return cacheDir;
    }

    /**
     * If getExternalCacheDir returns null, the resulting exception is caught and cacheDir becomes
     * null.
     */
    private static void initCacheDir(Context context) {
        try {
            File file = getExternalCacheDir(context);
            cacheDir = file.getAbsolutePath() + "/";
        } catch (Exception e) {
            e.printStackTrace();
            cacheDir = null;
        }
    }

    /**
     * Ready only when external storage is readable and writable and cacheDir names an existing,
     * non-empty path.
     */
    private static boolean isCacheReady() {
        return FileUtils.isExternalStorageWritable() &&
            FileUtils.isExternalStorageReadable() &&
            !TextUtils.isEmpty(cacheDir) &&
            MediaUtils.fileExists(cacheDir);
    }

    /**
     * Runs only when the external attempt left cacheDir null or empty; createDirectory skips a
     * null legacyDir.
     */
    private static void initFallbackDir(Context context) {
        if (TextUtils.isEmpty(cacheDir)) {
            try {
                cacheDir = MediaUtils.getAppFilesDir(context).toString() + "/video_edit/";
                MediaUtils.createDirectory(cacheDir);
                MediaUtils.createDirectory(legacyDir);
            } catch (Exception e) {
                e.printStackTrace();
                cacheDir = null;
            }
        }
    }

    /**
     * Null unless external storage is both readable and writable; whether the directory exists is
     * checked later by isCacheReady.
     */
    private static File getExternalCacheDir(Context context) {
        File file = null;
        if (FileUtils.isExternalStorageWritable() && FileUtils.isExternalStorageReadable()) {
            file = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName() + "/video_edit/");
            MediaUtils.ensureDirectory(file);
        }
        return file;
    }

}
