/*
 * Loads the device id and version numbers once and keeps them in a process-wide instance.
 * getInstance creates it lazily with double-checked locking, so only the context from the first
 * call is used. Manifest metadata values take precedence, the package's own version name and code
 * serve as fallbacks, and any failed lookup leaves the field at its default.
 */
package com.evsaria.ies.common.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.android.ManifestData;

public class AppVersionInfo {

    protected String versionName;
    protected int versionCode = -1;
    protected String deviceId;
    protected int updateVersionCode = -1;
    protected int packageVersionCode = -1;
    protected String packageVersionName = "";
    
    
    /**
     * volatile keeps another thread from seeing a partly built instance through the unlocked null
     * check.
     */
    private volatile static AppVersionInfo instance = null;

    public static AppVersionInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (AppVersionInfo.class) {
                if (instance == null) {
                    instance = new AppVersionInfo(context);
                }
            }
        }
        return instance;
    }

    private AppVersionInfo(Context context) {
        this.loadVersionInfo(context);
    }

    private void loadVersionInfo(Context context) {
        try {
            TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // deviceId stays null if the service is missing or the call throws, for example a
            // SecurityException without permission.
            deviceId = teleManager.getDeviceId();
        } catch (Exception e) {
        }
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);//这个也就是AndroidManifest里面的内容
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            versionName = ManifestData.getString(context, "SS_VERSION_NAME");
        } catch (Exception e) {
        }

        if (StringUtils.isEmpty(versionName) && info != null) {
            versionName = info.versionName;
        }

        try {
            versionCode = ManifestData.getInt(context, "SS_VERSION_CODE");
        } catch (Exception e) {
        }

        // -1, left by a failed lookup, and 0 both count as unset; without package info the code
        // falls back to 1.
        if (versionCode == -1 || versionCode == 0) {
            versionCode = info != null ? info.versionCode : 1;
        }

        try {
            updateVersionCode = ManifestData.getInt(context, "UPDATE_VERSION_CODE");
        } catch (Exception e) {
        }

        // These fields always reflect the package itself, even when metadata overrode versionCode
        // or versionName. Without package info they keep -1 and an empty string.
        if (info != null) {
            packageVersionCode = info.versionCode;
            packageVersionName = info.versionName;
        }
    }

}
