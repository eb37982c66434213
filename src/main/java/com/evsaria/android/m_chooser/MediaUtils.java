/*
 * Static helpers for the media chooser: tests on integer chooser type codes, a shared time window,
 * writing a new file into the media store and reporting it, and looking up media store rows by
 * file path. scanMedia either writes the row itself on a background thread or asks
 * MediaScannerConnection to scan, optionally rotating camera copies. dispatchResult then queries
 * the store and sends a MediaModel to the caller's Handler. The window values and the two app
 * paths live in static fields shared by every caller, and appDataPath and filesPath stay null
 * until initPaths runs.
 */
package com.evsaria.android.m_chooser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.socialbase.mediamanager.MediaModel;
import com.evsaria.common.utility.BitmapUtils;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.StringUtils;

import java.io.File;

/**
 * 多媒体工具类
 */

public class MediaUtils {

    /**
     * Defaults are 3000 and 300000, and setTimeWindow replaces both together;
     * openChooserWithParams passes the chooser's minimum and maximum durations here.
     */
    private static long scanDelay = 3 * 1000;
    private static long maxAge = 5 * 60 * 1000;

    /**
     * Computed once when the class loads and ends with the path separator, so a file name can be
     * appended directly.
     */
    public static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator;
    public static String appDataPath;
    public static String filesPath;

    public static boolean isCameraType(int type) {
        return 6 == type;
    }

    public static boolean isVideoMode(int type) {
        return 3 == type || 5 == type;
    }

    public static boolean isImageMode(int type) {
        return 2 == type || 4 == type;
    }

    public static boolean isPreviewType(int type) {
        return 7 == type || 8 == type;
    }

    /**
     * Chooser types 4 and 5 put a camera entry first in the grid.
     */
    public static boolean hasCameraItem(int type) {
        return 4 == type || 5 == type;
    }

    public static boolean isSupportedType(int type) {
        return 1 == type
                || 4 == type
                || 5 == type
                || 8 == type;
    }

    /**
     * Checks run in the order image, camera, video, preview; the four sets do not overlap, so the
     * order only matters for the fallback. For example, 4 gives 3, 6 gives 1, 5 gives 2, 8 gives
     * 4, and any other value such as 1 or 9 falls through to 2.
     */
    public static int toMediaKind(int type) {
        if (isImageMode(type))
            return 3;
        else if (isCameraType(type))
            return 1;
        else if (isVideoMode(type))
            return 2;
        else if (isPreviewType(type))
            return 4;
        else
            return 2;
    }


    public static void setTimeWindow(long delay, long max) {
        // Rejects a negative delay and any max not greater than delay, so (5000, 5000) throws
        // while (0, 1) is accepted; when it throws, both fields keep their earlier values.
        if (delay < 0 || max <= delay) {
            throw new RuntimeException("invalid argument");
        }

        MediaUtils.scanDelay = delay;
        MediaUtils.maxAge = max;
    }

    public static long getScanDelay() {
        return scanDelay;
    }

    public static long getMaxAge() {
        return maxAge;
    }

    public static void scanMedia(final Context context, final String scaledPath, final String srcPath, final Handler handler, final int what, final int type, final boolean cameraCopy) {
        // A null context or an empty source path returns at once, so no message reaches the
        // handler.
        if (context == null || StringUtils.isEmpty(srcPath)) {
            return;
        }
        // Type 1 is looked up as a video in dispatchResult and is never rotated in the scanner
        // branch.
        final boolean rotate = (1 == type);
        com.ss.android.socialbase.mediamanager.c.a().c();
        // On the four listed device models, any type but 1 skips MediaScannerConnection and writes
        // the media store row directly on a new thread; type 1 always takes the scanner branch.
        if (isUnsupportedDevice(Build.MODEL) && !rotate) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Camera copies are rotated before the row is written and before the result is
                    // dispatched.
                    if (cameraCopy) {
                        BitmapUtils.rotateImage(srcPath);
                    }
                    addToMediaStore(context, srcPath);
                    dispatchResult(context, scaledPath, srcPath, handler, what, type);
                }
            }).start();
        } else {
            // dispatchResult runs inside the scanner's completion callback, and the result goes
            // back through the Handler passed in.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{srcPath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                    Logger.d("mediachooser", Thread.currentThread().getName());
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Rotation runs after the first scan finishes, so the file is scanned again
                    // after rotation before the result is dispatched.
                    if (cameraCopy && !rotate) {
                        BitmapUtils.rotateImage(srcPath);
                        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{srcPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String rotatedPath, Uri rotatedUri) {
                                dispatchResult(context, scaledPath, srcPath, handler, what, type);
                            }
                        });
                        return;
                    }
                    // Without a camera copy, or for type 1, the first scan's completion dispatches
                    // the result directly.
                    dispatchResult(context, scaledPath, srcPath, handler, what, type);
                }
            });
        }
    }

    /**
     * Builds the MediaModel for a saved file and posts it as the message obj with the given what.
     * It looks up the store row for srcPath in the video table for type 1 and the image table
     * otherwise; a found row gets scaledPath as its edit path when scaledPath is non-empty.
     */
    private static void dispatchResult(Context context, String scaledPath, String srcPath, Handler handler, int what, int type) {
        MediaModel networkImage = null;
        if (1 == type)
            networkImage = queryVideoModel(context.getApplicationContext(), srcPath);
        else {
            networkImage = queryImageModel(context.getApplicationContext(), srcPath);
        }

        if (!TextUtils.isEmpty(scaledPath) && networkImage != null) {
            networkImage.setEditFilePath(scaledPath);
        } else if (networkImage == null) {
            File imageFile = new File(srcPath);
            networkImage = new MediaModel(-1L);
            networkImage.setFileSize(imageFile.length());
            networkImage.setFilePath(srcPath);
            networkImage.setThumbnail(srcPath);
            networkImage.setType(type);
            networkImage.setDate(System.currentTimeMillis());
        }

        // With a null handler the model is built but never delivered.
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = what;
            message.obj = networkImage;
            handler.sendMessage(message);
        }
    }

    /**
     * Every row is written as image/jpeg with date_modified in seconds, and the scan broadcast is
     * sent whether the row was updated or inserted.
     */
    public static void addToMediaStore(Context context, String srcPath) {
        File file = new File(srcPath);
        ContentValues localContentValues = new ContentValues(6);
        localContentValues.put("title", file.getName());
        localContentValues.put("_display_name", file.getName());
        localContentValues.put("_data", file.getPath());
        localContentValues.put("date_modified", System.currentTimeMillis() / 1000);
        localContentValues.put("_size", file.length());
        localContentValues.put("mime_type", "image/jpeg");

        ContentResolver resolver = context.getContentResolver();
        int ret = resolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues, "_data =?", new String[]{srcPath});
        // A new row is inserted only when the update matched zero rows, so a path that already has
        // a row is updated rather than added again.
        if (ret == 0) {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
        }

        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
    }

    /**
     * Exact, case-sensitive match against four model strings; any other value, including null,
     * returns false.
     */
    public static boolean isUnsupportedDevice(String deviceModel) {
        return "SM-N9002".equals(deviceModel)
                || "SM-G5308W".equals(deviceModel)
                || "SM-N7508V".equals(deviceModel)
                || "SM-C7000".equals(deviceModel);
    }

    /**
     * Returns null when no image row matches the path or when the query throws, since the
     * exception is caught and printed.
     */
    public static MediaModel queryImageModel(Context context, String path) {
        String[] projection = new String[]{
                "_id",
                "_data",
                "date_modified",
                "mime_type",
                "_size",
                "_data"
        };
        String selection = "_data= ?";
        String[] selectionArgs = new String[]{path};
        Cursor cursor = null;
        MediaModel result = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            // Only the first matching row is read; column indices follow the projection, so index
            // 5, the repeated _data column, fills the thumbnail with the file path.
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                String path1 = cursor.getString(1);
                long date = cursor.getLong(2);
                String mimeType = cursor.getString(3);
                long fileSize = cursor.getLong(4);
                String thumbData = cursor.getString(5);
                result = new MediaModel(id);
                // A null, empty or non-gif mime type gives type 0, and any mime containing gif
                // gives type 2.
                if (StringUtils.isEmpty(mimeType) || !mimeType.contains("gif")) {
                    result.setType(0);
                } else {
                    result.setType(2);
                }
                result.setFilePath(path1);
                result.setDate(date);
                result.setFileSize(fileSize);
                result.setMimeType(mimeType);
                result.setThumbnail(thumbData);
                // Width and height are set only when this call on the passed path returns a pair,
                // first as width and second as height; otherwise they are left unset.
                Pair<Integer, Integer> size = com.ss.android.socialbase.mediamanager.b.a(path);
                if (size != null) {
                    result.setWidth(size.first);
                    result.setHeight(size.second);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same lookup against the video table, returning null on no match or on an exception; a match
     * is always type 1 and also carries the duration column.
     */
    public static MediaModel queryVideoModel(Context context, String path) {
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION
        };
        String selection = "_data= ?";
        String[] selectionArgs = new String[]{path};
        Cursor cursor = null;
        MediaModel result = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                String path1 = cursor.getString(1);
                long date = cursor.getLong(2);
                String mimeType = cursor.getString(3);
                long fileSize = cursor.getLong(4);
                String thumbData = cursor.getString(5);
                long duration = cursor.getLong(6);
                result = new MediaModel(id);
                result.setType(1);
                result.setFilePath(path1);
                result.setDate(date);
                result.setFileSize(fileSize);
                result.setMimeType(mimeType);
                result.setThumbnail(thumbData);
                result.setDuration(duration);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Must run before appDataPath or filesPath are read, and ChooserImpl.registerMediaPreview
     * calls it; appDataPath is the external storage root plus /Android/data/ and the package name.
     */
    public static void initPaths(Context context) {
        appDataPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName();
        filesPath = context.getFilesDir().getPath();
    }
}
