/*
 * Reads build identifiers. The channel and the update version code come from manifest meta-data
 * through ManifestData; the installed versionCode comes from PackageManager for the app's own
 * package.
 */
package com.evsaria.android.shell.appinfo;

import android.app.Application;
import android.content.pm.PackageManager;

import com.evsaria.common.utility.android.ManifestData;

/**
 * Channel and version codes as the manifest gives them.
 */
public class AppMetaUtils {

    public static String getChannel(Application application) {
        return ManifestData.getString(application, "meta_umeng_channel");
    }

    public static int getBuildVersionCode(Application application) {
        return ManifestData.getInt(application, "UPDATE_VERSION_CODE");
    }

    public static int getManifestVersionCode(Application application) {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 instead of throwing, so 0 means the package info could not be read.
            return 0;
        }
    }
}
