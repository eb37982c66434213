/*
 * Stand-in for the AppLog SDK's UrlConfig: the report, device-register and settings URLs, in the
 * order AppLogServiceImpl passes them.
 */
package com.ss.android.common.applog;

public class UrlConfig {
    public final String appLogUrl;
    public final String realTimeLogUrl;
    public final String deviceRegisterUrl;
    public final String appAlertUrl;
    public final String logSettingsUrl;
    public final String appLogFallbackUrl;
    public final String deviceRegisterFallbackUrl;
    public final String logSettingsFallbackUrl;

    public UrlConfig(String appLogUrl, String realTimeLogUrl, String deviceRegisterUrl, String appAlertUrl,
                     String logSettingsUrl, String appLogFallbackUrl, String deviceRegisterFallbackUrl,
                     String logSettingsFallbackUrl) {
        this.appLogUrl = appLogUrl;
        this.realTimeLogUrl = realTimeLogUrl;
        this.deviceRegisterUrl = deviceRegisterUrl;
        this.appAlertUrl = appAlertUrl;
        this.logSettingsUrl = logSettingsUrl;
        this.appLogFallbackUrl = appLogFallbackUrl;
        this.deviceRegisterFallbackUrl = deviceRegisterFallbackUrl;
        this.logSettingsFallbackUrl = logSettingsFallbackUrl;
    }
}
