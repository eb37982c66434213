/*
 * Holds the application and answers the AppConfig questions: app name, version, channel and ids.
 * getInstance returns null until create has run, and every getter reads the application stored
 * there. getCommonParams gathers these answers, plus network type, device model, OS version and
 * the ids from DeviceIdUtils, into one string map.
 */
package com.evsaria.android.shell.appinfo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ss.android.common.AppConfig;
import com.ss.android.common.util.DeviceIdUtils;
import com.ss.android.common.util.NetworkUtils;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.android.ManifestData;

import java.util.HashMap;
import java.util.Map;

public class AppInfo implements AppConfig {

    private static volatile AppInfo instance;
    /**
     * Static and set only inside create, together with the instance.
     */
    private static Application application;

    private AppInfo() {
    }

    /**
     * Only the first call stores its builder's application; later calls return the existing
     * instance and ignore their builder.
     */
    public static AppInfo create(Builder builder) {
        if (instance == null) {
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo();
                    application = builder.application;
                }
            }
        }

        return instance;
    }

    public static AppInfo getInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    @Override
    public Context getContext() {
        return application;
    }

    @Override
    public String getAppName() {
        // APP_NAME
        return "super";
    }

    @Override
    public String getVersionName() {
        return ManifestData.getString(application, "SS_VERSION_NAME");
    }

    @Override
    public String getChannel() {
        return AppMetaUtils.getChannel(application);
    }

    /**
     * Read the same way as getChannel, so the two always match.
     */
    @Override
    public String getReleaseChannel() {
        return AppMetaUtils.getChannel(application);
    }

    /**
     * Reads SS_VERSION_CODE from the manifest; an exception, -1 or 0 falls back to the installed
     * package's versionCode, and to 1 if the package can't be found. E.g. a manifest value of 0
     * with an installed versionCode of 250 yields 250.
     */
    @Override
    public int getVersionCode() {
        int num = -1;
        try {
            num = ManifestData.getInt(application, "SS_VERSION_CODE");
        } catch (Exception ignored) {
        }

        if (num == -1 || num == 0) {
            PackageInfo pi = null;
            try {
                PackageManager pm = application.getPackageManager();
                pi = pm.getPackageInfo(application.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pi != null) {
                num = pi.versionCode;
            } else {
                num = 1;
            }
        }

        return num;
    }

    /**
     * Returns "" when the telephony call throws, e.g. a SecurityException without the phone
     * permission, but can return null when the manager itself gives null.
     */
    @Override
    public String getDeviceId() {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception ignored) {
        }

        return deviceId;
    }

    @Override
    public int getBuildVersionCode() {
        return AppMetaUtils.getBuildVersionCode(application);
    }

    @Override
    public int getManifestVersionCode() {
        return AppMetaUtils.getManifestVersionCode(application);
    }

    @Override
    public int getAid() {
        return 1319;
    }

    @Override
    public String getClientTag() {
        return null;
    }

    @Override
    public long getFeatureFlags() {
        return 0;
    }

    @Override
    public String getExtraVersion() {
        return null;
    }

    @Override
    public String getGroupName() {
        return null;
    }

    @Override
    public String getFeatureName() {
        return null;
    }

    /**
     * Builds a new map on each call. Keys ac, iid and openudid are left out when their value is
     * empty; the other keys are put even when their value is null, as device_id may be.
     */
    public Map<String, String> getCommonParams() {
        Map<String, String> rets = new HashMap<>();

        rets.put("app_name", getInstance().getAppName());
        rets.put("version_name", getInstance().getVersionName());
        rets.put("version_code", getInstance().getVersionCode() + "");
        rets.put("aid", getInstance().getAid() + "");
        rets.put("device_id", getInstance().getDeviceId());
        String netType = NetworkUtils.getNetworkAccessType(getContext());
        if (!StringUtils.isEmpty(netType)) {
            rets.put("ac", netType);
        }
        rets.put("channel", getInstance().getChannel());
        rets.put("device_platform", "android");
        rets.put("device_type", Build.MODEL);
        rets.put("os_api", String.valueOf(Build.VERSION.SDK_INT));

        String osVer = Build.VERSION.RELEASE;
        // Keeps at most 10 characters: a 12-character release string keeps only its first 10.
        if (osVer != null && osVer.length() > 10) {
            osVer = osVer.substring(0, 10);
        }

        rets.put("os_version", osVer);

        Map<String, String> did_iid = new HashMap<>();
        // DeviceIdUtils fills this map; only install_id and openudid are read back from it.
        DeviceIdUtils.putDeviceIds(getContext(), did_iid);

        String iid = did_iid.get("install_id");

        //同一换成iid
        if (!StringUtils.isEmpty(iid)) {
            rets.put("iid", iid);
        }

        String openUDID = did_iid.get("openudid");

        if (!StringUtils.isEmpty(openUDID)) {
            rets.put("openudid", openUDID);
        }

        return rets;
    }

    /**
     * Carries the application into create; nothing checks it for null.
     */
    public static class Builder {

        private Application application;

        public Builder setApplication(Application application) {

            this.application = application;

            return this;
        }
    }
}
