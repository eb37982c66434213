/*
 * Holds upload settings in static fields for the whole process. setConfig stores the app id, key
 * and secret, putHeader and getHeader share one header map, and all three domain getters return
 * the same upload host. Nothing is validated, so the getters return null until setConfig runs, and
 * a repeated header name keeps its last value.
 */
package com.ss.android.girls.upload;

import java.util.HashMap;
import java.util.Map;

public class UploadConfig {
    static String appId;
    static String appKey;
    static String appSecret;
    /**
     * Hosts the uploader sends files to: the app's upload host.
     */
    static String uploadDomain = "upload.app.example";


    static Map<String, String> headers = new HashMap<>();

    /**
     * 设置APP相关配置
     */
    public static void setConfig(String appId, String appKey, String appSecret) {
        UploadConfig.appId = appId;
        UploadConfig.appKey = appKey;
        UploadConfig.appSecret = appSecret;
    }

    public static void putHeader(String name, String value) {
        UploadConfig.headers.put(name, value);
    }

    public static String getHeader(String name) {
        return UploadConfig.headers.get(name);
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {

        return appSecret;
    }

    public static String getFileUploadDomain() {
        return uploadDomain;
    }

    public static String getImageUploadDomain() {
        return uploadDomain;
    }

    public static String getVideoUploadDomain() {
        return uploadDomain;
    }
}
