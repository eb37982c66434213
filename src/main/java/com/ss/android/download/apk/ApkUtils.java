/*
 * Checks whether an APK file on disk is already covered by an installed app. It reads the
 * archive's package name and version code through PackageManager, then looks up the installed
 * package with that name and compares the two version codes. A missing input, missing file,
 * unreadable archive, absent installed package or any thrown exception gives false.
 */
package com.ss.android.download.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evsaria.common.utility.StringUtils;

import java.io.File;

public class ApkUtils {

    public static boolean isInstalledVersionNotOlder(Context context, String signUpdatePath) {
        boolean isNotOlder = false;

        if (context != null && signUpdatePath != null && !StringUtils.isEmpty(signUpdatePath)) {
            try {

                File file = new File(signUpdatePath);
                if (file.exists()) {

                    PackageManager pm = context.getPackageManager();
                    PackageInfo downloadPkgInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    if (downloadPkgInfo != null) {
                        String downloadFileName = downloadPkgInfo.packageName;
                        int downloadVersion = downloadPkgInfo.versionCode;
                        PackageInfo installPkgInfo = null;

                        try {
                            installPkgInfo = pm.getPackageInfo(downloadFileName, PackageManager.GET_ACTIVITIES);
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }

                        // Equal versions count as not older: an archive with versionCode 5 against
                        // an installed 5 returns true, and against an installed 4 returns false.
                        if (installPkgInfo != null && downloadVersion <= installPkgInfo.versionCode) {
                            isNotOlder = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isNotOlder;

    }
}
