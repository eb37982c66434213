/*
 * Keeps a process-wide last known server time, builds URL-encoded query strings, and answers
 * connectivity questions through the system ConnectivityManager. syncServerTime takes the time
 * from a pluggable ServerTimeSource when timeSource is set, or else from the "now" field under
 * "extra" in a JSON text. Both paths store the parsed time together with the local clock at that
 * moment. Every connectivity check catches any exception and then reports false.
 */
package com.ss.android.socialbase.basenetwork.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class NetworkUtils {

    private static String cachedValue = null;
    /**
     * Written together with lastSyncTime as a pair: the server time, and the local wall clock when
     * it arrived; -1 in both means no sync has happened yet.
     */
    private static volatile long lastServerTime = -1;
    private static volatile long lastSyncTime = -1;

    /**
     * 根据网络返回内容更新服务器时间
     */
    public static void syncServerTime(String cachedValue) {
        // A null or empty input leaves both stored times unchanged.
        if (!TextUtils.isEmpty(cachedValue)) {
            if (timeSource != null) {
                // Only a positive result from the custom parser is kept, while the JSON path below
                // also accepts zero.
                long now = timeSource.parseServerTime(cachedValue);
                if (now > 0) {
                    lastServerTime = now;
                    lastSyncTime = System.currentTimeMillis();
                }
            } else {
                try {
                    JSONObject resultObject = null;
                    resultObject = new JSONObject(cachedValue);

                    // A missing "extra" key, a non-object value or malformed JSON all throw, and
                    // the empty catch turns each into a no-op. Example: {"extra":{"now":1500}}
                    // stores 1500, while {"extra":{}} yields -1 from optLong and stores nothing.
                    JSONObject extra = (JSONObject) resultObject.get("extra");
                    if (extra != null) {
                        long now = extra.optLong("now", -1);
                        if (now >= 0) {
                            lastServerTime = now;
                            lastSyncTime = System.currentTimeMillis();
                        }
                    }
                } catch (Exception ignored) {
                }

            }
        }
    }

    /**
     * Joins name=value pairs with "&" in the map's iteration order. A null value becomes empty, so
     * {a: null} gives "a=", and an empty map gives "". URLEncoder turns spaces into "+", so "a
     * b&c" in UTF-8 becomes "a+b%26c".
     */
    public static String buildQuery(Map<String, String> parameters, String charset) {
        StringBuilder query = new StringBuilder();
        Set<String> keys = parameters.keySet();
        if (keys != null && keys.size() > 0) {
            for (String key : keys) {
                String name = encode(key, charset);
                String value = parameters.get(key);
                // 这里编码可能导致变化
                if (value != null){
                    value = encode(value, charset);
                } else {
                    value = "";
                }
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(name).append("=").append(value);
            }
        }
        return query.toString();
    }

    /**
     * A null charset falls back to the name ISO_8859_1, and the name "null_encoding" returns the
     * text as is. An unsupported charset name is rethrown as an IllegalArgumentException.
     */
    private static String encode(String value, String charset) {
        try {
            // charset为null时的默认编码
            if (charset == null) {
                value = URLEncoder.encode(value, "ISO_8859_1");
            } else if(!charset.equals("null_encoding")){
                value = URLEncoder.encode(value, charset);
            }
            return value;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String getCachedValue() {
        return cachedValue;
    }

    /**
     * 网络状态
     */
    public enum NetworkType {

        NONE(0),

        MOBILE(1),

        MOBILE_2G(2),

        MOBILE_3G(3),

        WIFI(4),

        MOBILE_4G(5);

        /**
         * The fixed int for each constant, returned by getValue; callers that store or compare
         * this number depend on these values staying the same.
         */
        final int nativeInt;

        NetworkType(int value) {
            this.nativeInt = value;
        }

        public int getValue() {
            return nativeInt;
        }
    }

    /**
     * 压缩格式
     */
    public enum CompressType {

        NONE(0),

        GZIP(1),

        DEFLATER(2);

        /**
         * Has no getter, so only code in this package can read it.
         */
        final int nativeInt;

        CompressType(int value) {
            this.nativeInt = value;
        }

    }

    /**
     * Parses a server time from the string given to syncServerTime; only results above zero are
     * stored.
     */
    public interface ServerTimeSource {

        public long parseServerTime(String serverHeader);
    }

    /**
     * When non-null, syncServerTime uses this parser instead of reading JSON.
     */
    private static volatile ServerTimeSource timeSource;

    /**
     * 当前是否连接WiFi
     */
    public static boolean isWifiConnected(Context ctx) {
        // The result is true only when an active network exists, is available and has type
        // TYPE_WIFI; no active network or any exception gives false.
        boolean isWifiConnected = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                isWifiConnected = ConnectivityManager.TYPE_WIFI == networkInfo.getType();
            }
        } catch (Exception e) {
        }
        return isWifiConnected;

    }

    /**
     * 当前网络是否可用
     */
    public static boolean isNetworkAvailable(Context ctx) {
        // Any available active network counts, whatever its type.
        boolean isNetworkAvailable = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                isNetworkAvailable = true;
            }
        } catch (Exception e) {
        }
        return isNetworkAvailable;

    }

    /**
     * 当前是否使用移动网络
     */
    public static boolean isMobileConnected(Context ctx) {
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Only TYPE_MOBILE counts here, so an available Wi-Fi network gives false.
            return networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (Exception e) {
            return false;
        }
    }
}
