/*
 * Starts another app's share activity directly with an explicit ACTION_SEND image intent instead
 * of going through its SDK. shareImageViaSystem first uses isPlatformInstalled to confirm the
 * target package exists. It then builds the intent from the chosen PLATFORM's package and share
 * activity, attaches the image as a FileProvider URI when the file exists, and launches it. It
 * returns true once startActivity returns, and false when the package is missing or any step
 * throws.
 */
package com.evsaria.android.share.impl.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;

import java.io.File;

public class SystemShareHelper {

    /**
     * Each constant holds a display label, a package, the activity that receives the share intent
     * and a main activity; only packageName and shareActivity are read here.
     */
    public enum PLATFORM {

        WeiXin("微信", "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "com.tencent.mm.ui.LauncherUI"),
        WxTimeline("微信", "com.tencent.mm",  "com.tencent.mm.ui.tools.ShareToTimeLineUI", "com.tencent.mm.ui.LauncherUI"),
        QQ("QQ", "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", "com.tencent.mobileqq.activity.SplashActivity"),
        QZone("QQ空间", "com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity", "com.tencent.sc.activity.SplashActivity");

        String toastName;
        String packageName;
        String shareActivity;
        String mainActivity;

        PLATFORM(String toastName, String packageName, String shareActivity, String mainActivity) {
            this.toastName = toastName;
            this.packageName = packageName;
            this.shareActivity = shareActivity;
            this.mainActivity = mainActivity;
        }
    }

    /**
     * @param context
     * @param imagePath 图片本地路径
     * @param description 分享时的内容描述
     * @return
     */
    public static boolean shareImageViaSystem(Context context, String imagePath, String description, PLATFORM platform) {

        boolean shareSuccess = false;

        // The Throwable catch below turns any failure, such as ActivityNotFoundException from an
        // absent activity or a FileProvider error, into a false result.
        try {
            if (isPlatformInstalled(context, platform)) {
                // The timeline branch differs from the other branch only in putting the
                // description under the "Kdescription" extra instead of EXTRA_TEXT.
                if (platform == PLATFORM.WxTimeline) {
                    Intent shareIntent = new Intent();
                    ComponentName comp = new ComponentName(platform.packageName, platform.shareActivity);
                    shareIntent.setComponent(comp);

                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra("Kdescription", description == null ? "" : description);
                    // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application
                    // context, start the activity, and CLEAR_TASK together with NEW_TASK clears
                    // the target's existing task first.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    File file = new File(imagePath);
                    // A missing file is not an error: the intent is still sent, carrying text but
                    // no image stream.
                    if (file.exists()) {
                        // The authority is the app's package name plus ".file_provider" and must
                        // match a FileProvider declared in the manifest. A file outside its
                        // configured paths makes getUriForFile throw, so startActivity is never
                        // reached. Without the read grant flag the receiver could not open the
                        // URI.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".file_provider", file));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    context.startActivity(shareIntent);
                    shareSuccess = true;
                } else {
                    Intent shareIntent = new Intent();
                    ComponentName comp = new ComponentName(platform.packageName, platform.shareActivity);
                    shareIntent.setComponent(comp);

                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, description == null ? "" : description);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    File file = new File(imagePath);
                    if (file.exists()) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".file_provider", file));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    context.startActivity(shareIntent);
                    shareSuccess = true;
                }

            }
        } catch (Throwable e) {}

        return shareSuccess;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false.
     */
    private static boolean isPlatformInstalled(Context context, PLATFORM platform) {
        if (context == null || platform == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            if(packageManager.getPackageInfo(platform.packageName, 0) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return false;
    }
}
