/*
 * Collects one playback's timestamps, stall count, errors and network details into a JSON event,
 * then hands it to a background thread that adds diagnostics and passes it to AppLog.a under
 * "video_playq". initParams starts an event and registers a connectivity receiver; player
 * callbacks write keys such as "pt", "vt", "lt", "et" and "bc"; finishPlayback, onPlayStart and
 * retryPlay end in reportAndReset. reportAndReset unregisters the receiver, gives the JSON object
 * to StatisticsReportThread and clears instance state, so most put helpers do nothing until
 * initParams runs again. clientIp and localDnsIp are a static cache shared by all instances,
 * DnsParseThread and the report thread.
 */
package com.evsaria.android.base.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.evsaria.android.base.app.settings.SettingsProvider;
import com.evsaria.android.utils.UrlUtils;
import com.evsaria.android.utils.settings.Settings2;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.concurrent.ThreadPlus;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放统计
 */
public class VideoStatistics {

    /**
     * Created lazily in registerConnectivityReceiver and set back to null in
     * unregisterConnectivityReceiver, so each reporting cycle gets a fresh receiver instance.
     */
    private ConnectivityReceiver connectivityReceiver;// 网络状态监听

    /**
     * Event for the current playback; null between reportAndReset and the next initParams, and the
     * helpers treat null as nothing to record, except putExParam, which creates a new object.
     */
    private JSONObject eventData;
    private String videoUrl;
    /**
     * Incremented on each buffering start; reportAndReset sets it to 0 and retryPlay to -1.
     */
    private int stallCount = 0;
    // api level >= 17
    private boolean isAndroid42Plus = false;
    // 每次播放都需要检测网络异常状态
    private boolean networkError = false;
    // 首次启动监听不需要检测Dns
    private boolean connectivityReady = false;

    /**
     * Application context, used for receiver registration and passed to the report thread.
     */
    private Context appContext;

    /**
     * Once localDnsIp is non-empty, the report thread skips its own lookup and reuses both values;
     * a DnsParseThread started by a connectivity change overwrites them.
     */
    private static String clientIp;
    private static String localDnsIp;

    /**
     * appContext must be set before initParams, which reads it for the network fields and receiver
     * registration.
     */
    public VideoStatistics(Context context, String statisticsVersion, boolean isPrivate) {
        appContext = context.getApplicationContext();
        initParams(statisticsVersion, isPrivate);
        isAndroid42Plus = Build.VERSION.SDK_INT >= 17;
    }

    /**
     * Replaces eventData outright, so unreported data from an earlier event is dropped; "sv" is
     * "1.0" when isPrivate and "3.0" otherwise, and a null statisticsVersion leaves "v" unset.
     */
    public void initParams(String statisticsVersion, boolean isPrivate) {
        eventData = new JSONObject();

        putStringParam("sv", isPrivate ? "1.0" : "3.0");
        putStringParam("v", statisticsVersion);
        putStringParam("n", NetworkUtils.d(appContext));
        putStringParam("m", NetworkUtils.e(appContext));

        // Both toggles land in the "ex" sub-object, e.g.
        // {"ex":{"enable_ttplayer":false,"enable_ttplayer_ip":false}}.
        putExParam("enable_ttplayer", SettingsProvider.getProxy().getValue(Settings2.enableTtplayerKey, false));
        putExParam("enable_ttplayer_ip", SettingsProvider.getProxy().getValue(Settings2.enableTtplayerIpKey, false));

        registerConnectivityReceiver();
    }

    public void recordPlayTime() {
        recordTime("pt");
    }

    /**
     * 结束本次播放统计并上报
     *
     * @param finished 播放结束是否为自然结束
     */
    public void finishPlayback(boolean finished) {
        // Only an interrupted playback gets a closing time: "et" once "vt" exists, otherwise "lt"
        // unless one was already recorded, so an earlier "lt" is kept; a natural end is reported
        // unchanged.
        if (!finished) {
            if (hasParam("vt")) {
                // if it's playing normally
                recordTime("et");
            } else if (!hasParam("lt")) {
                // when it's stop loading the video
                recordTime("lt");
            }
        }
        reportAndReset();
    }

    /** 重试播放*/
    public void retryPlay(String statisticsVersion, String videoUrl, boolean isPrivate) {
        // 重新获取上次播放点
        long playTime = eventData == null ? 0 : (eventData.optLong("pt"));
        // 停止上次播放
        recordLoadingState();
        // Read "pt" before this call, because it clears eventData; optLong gives 0 when the
        // previous event has no "pt".
        reportAndReset();
        // 重置
        stallCount = -1;
        eventData = null;
        // Makes the first broadcast after the new registration only set the flag instead of
        // starting a DnsParseThread.
        connectivityReady = false;
        // 初始化本次统计
        initParams(statisticsVersion, isPrivate);
        // setVideoUrl ignores a URL that fails UrlUtils.isValidUrl, leaving "vu" unset and the
        // report thread's server probe without a target.
        setVideoUrl(videoUrl);
        recordPlayTime();
        // 回填上次播放点
        if (eventData != null && playTime > 0) {
            // Stores the earlier attempt's start time under ex.retry_pt, next to the new attempt's
            // own "pt".
            putExValue(eventData, "retry_pt", Long.valueOf(playTime));
        }
    }

    /**
     * Overwrites any existing "lt" or "et" with the current time; "lt" while "vt" is absent, "et"
     * after it.
     */
    public void recordLoadingState() {
        if (!hasParam("vt")) {
            // when it's stop loading the video
            recordTime("lt");
        } else {
            // when it's playing normally
            recordTime("et");
        }
    }

    public void onNetworkTimeout() {
        // Passed to the report thread as forceCheck, which runs the CDN check without an ex.error
        // entry; the flag is set even when eventData is null and the ex value is dropped.
        networkError = true;
        putExValue(eventData, "network_error", "timeout");
    }

    public void onPlayStart(boolean start) {
        // Without "vt", recordLoadingState writes "lt", so the event reports a playback that never
        // rendered.
        if (hasParam("vt")) {
            recordTime("et");
        } else {
            recordLoadingState();
        }
        // "bc" needs the video to have rendered, an "et" and at least one stall; a count of 0 or
        // -1 leaves it out.
        if (hasParam("vt") && hasParam("et") && stallCount > 0) {
            putLongParam("bc", stallCount);
        }

        // The event is reported at once, so initParams must run before the next playback is
        // recorded.
        reportAndReset();
    }

    public void recordError(String key, Object value) {
        try {
            // Written to ex.error.<key>; hasErrorParam in the report thread checks for this entry
            // to start the CDN check.
            putNestedExValue(eventData, "error", key, value);
        } catch (Exception e) {
        }
    }

    public void recordErrorCode(int errorCode) {
        // Listed codes map to 2001-2012 and any other code to 1000. Example: -110 gives 2006,
        // which becomes 7006 with "br" = 1 when "vt" is already set.
        int errt = 1000;
        switch (errorCode) {
            case 48:
                errt = 2011;
                break;
            case -3648:
                errt = 2007;
                break;
            case -1007:
                errt = 2012;
                break;
            case -1106:
                errt = 2008;
                break;
            case -1008:
                errt = 2009;
                break;
            case -1011:
                errt = 2004;
                break;
            case -19:
                errt = 2002;
                break;
            case -1004:
                errt = 2003;
                break;
            case -101:
                errt = 2005;
                break;
            case -110:
                errt = 2006;
                break;
            case -38:
                errt = 2001;
                break;
            case -1:
                errt = 2010;
                break;
        }
        if (eventData != null) {
            try {
                if (hasParam("vt")) {
                    // An error after the video rendered is offset by 5000 and flagged with "br".
                    errt = errt + 5000;
                    eventData.put("br", 1);
                }
                eventData.put("errt", errt);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates "ex" and ex[nest] on demand and merges into existing ones, e.g. DNS_ERR and SIP_ERR
     * calls both end in {"ex":{"error":{...}}}. If "ex" or the nested key holds a non-object,
     * getJSONObject throws, the exception is printed and the value is dropped.
     */
    public static void putNestedExValue(JSONObject jsonObject, String nest, String key, Object value) {
        if (jsonObject == null || StringUtils.isEmpty(nest) || StringUtils.isEmpty(key)) {
            return;
        }

        try {
            JSONObject ex = jsonObject.has("ex") ? jsonObject.getJSONObject("ex") : null;
            if (ex == null) {
                ex = new JSONObject();
                jsonObject.put("ex", ex);
            }
            JSONObject nestJson = ex.has(nest) ? ex.getJSONObject(nest) : null;
            if (nestJson == null) {
                nestJson = new JSONObject();
                ex.put(nest, nestJson);
            }

            nestJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other put helpers, it creates eventData when null, so a call after reportAndReset
     * starts an event holding only "ex".
     */
    public void putExParam(String key, Object value) {
        if (eventData == null) {
            eventData = new JSONObject();
        }

        putExValue(eventData, key, value);
    }

    /**
     * Same on-demand "ex" handling as putNestedExValue, one level shallower.
     */
    public static void putExValue(JSONObject jsonObject, String key, Object value) {
        if (jsonObject == null || StringUtils.isEmpty(key)) {
            return;
        }

        try {
            JSONObject ex = jsonObject.has("ex") ? jsonObject.getJSONObject("ex") : null;
            if (ex == null) {
                ex = new JSONObject();
                jsonObject.put("ex", ex);
            }

            ex.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onPlayerInfo(int what, int extra) {
        // Each buffering start counts as one stall, whatever the API level.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            stallCount++;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // On API 17+ a buffering end marks the video ready only when "vt" is missing, while a
            // rendering start sets "vt" every time, overwriting an earlier value.
            if (isAndroid42Plus && !hasParam("vt")) {
                onVideoReady();
            }
        } else if (isAndroid42Plus &&
                (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)) {
            onVideoReady();
        }
    }

    public void onStartPlaying() {
        // Below API 17 the rendering-start info constant is not available, so the caller's start
        // of playback stands in for it.
        if (!isAndroid42Plus) {
            onVideoReady();
        }
    }

    public void onVideoReady() {
        // Removes "lt" so a rendered playback does not also carry the loading-phase time.
        if (hasParam("lt")) {
            removeParam("lt");
        }
        recordTime("vt");
    }

    private void removeParam(String key) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        if (eventData != null) {
            try {
                eventData.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void recordTime(String key) {
        // Values are absolute wall-clock milliseconds, not durations.
        putLongParam(key, System.currentTimeMillis());
    }

    public void putStringParam(String key, String value) {
        // A null value is skipped instead of being passed to JSONObject.put, which removes the key
        // when given null.
        if (StringUtils.isEmpty(key) || value == null) {
            return;
        }
        if (eventData != null) {
            try {
                eventData.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void putLongParam(String key, long value) {
        // Negative values are dropped, e.g. putLongParam("bc", -1) leaves the event unchanged.
        if (StringUtils.isEmpty(key) || value < 0) {
            return;
        }
        if (eventData != null) {
            try {
                eventData.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasParam(String key) {
        return eventData != null && !StringUtils.isEmpty(key) && eventData.has(key);
    }

    public void setVideoUrl(String url) {
        // networkError is cleared only when the URL is accepted and an event exists.
        if (UrlUtils.isValidUrl(url) && eventData != null) {
            networkError = false;// 重置
            videoUrl = url;
            putStringParam("vu", url);
        }
    }

    /**
     * Writes each top-level key:value pair on its own line at debug level; nested "ex" prints as
     * JSON text, and any exception discards the whole log.
     */
    private static void logStatistics(JSONObject eventData) {
        if (eventData != null) {
            Iterator<String> keys = eventData.keys();
            StringBuffer logBuilder = new StringBuffer();
            try {
                String key;
                while (keys.hasNext()) {
                    if ((key = keys.next()) != null) {
                        logBuilder.append(key).append(':').append(String.valueOf(eventData.get(key))).append("\n");
                    }
                }
            } catch (Exception e) {
                logBuilder = null;
            }
            if (logBuilder != null) {
                Logger.d("VideoStatistics", "video statistics: \n" + logBuilder.toString());
            }
        }
    }

    public void reportAndReset() {
        // Unregistering first means connectivity changes after the report no longer start DNS
        // threads.
        unregisterConnectivityReceiver();
        if (eventData != null) {
            // The thread owns the JSON object from here and keeps writing to it; this instance
            // drops its reference so later calls cannot touch the reported data. With no event,
            // nothing starts and the fields are left as they are.
            new StatisticsReportThread(appContext, eventData, videoUrl, stallCount, networkError).start();
            networkError = false;// 重置
            eventData = null;
            stallCount = 0;
            videoUrl = null;
        }
    }

    private void registerConnectivityReceiver() {
        Logger.d("VideoStatistics", "registerConnectivityReceiver");
        // Bit 1 of the statistics flag gates this receiver and the report thread's DNS lookup;
        // e.g. a flag of 3 also enables the server-IP probe (bit 2).
        boolean enableConnectivityCheck = (SettingsProvider.getProxy().getValue(Settings2.videoStatisticsFlagKey, Settings2.videoStatisticsFlag) & 1) > 0;
        if (enableConnectivityCheck) {
            if (connectivityReceiver == null) {
                connectivityReceiver = new ConnectivityReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivityReceiver.register(appContext, filter);
        }
    }

    private void unregisterConnectivityReceiver() {
        Logger.d("VideoStatistics", "unregisterConnectivityReceiver");
        if (connectivityReceiver != null) {
            connectivityReceiver.unregister(appContext);
            connectivityReceiver = null;
        }
    }

    /**
     * Inner, non-static class, so onReceive can read and set the outer connectivityReady flag.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * Lets unregister call unregisterReceiver only once per registration.
         */
        public boolean registered;

        public Intent register(Context context, IntentFilter filter) {
            Intent intent = context.registerReceiver(this, filter);
            registered = true;
            return intent;
        }

        /**
         * Returns true only when the receiver was registered; any Throwable from
         * unregisterReceiver is swallowed and the state is cleared anyway, so reportAndReset
         * cannot fail here.
         */
        public boolean unregister(Context context) {
            boolean unregistered = false;
            if (registered) {
                try {
                    context.unregisterReceiver(this);
                } catch (Throwable ignoredThrowable) {
                    // ignored
                }

                registered = false;
                unregistered = true;
            }
            return unregistered;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Until connectivityReady is set, a broadcast only sets it; later connectivity changes
            // start a DnsParseThread to refresh the cached IPs.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && connectivityReady) {
                new DnsParseThread().start();
            }
            connectivityReady = true;
        }
    }

    /**
     * Overwrites the static cache with whatever the lookups return, including null or empty, and
     * ignores the error slot result[2].
     */
    public static class DnsParseThread extends ThreadPlus {
        @Override
        public void run() {
            Logger.d("VideoStatistics", "parse new DNSIP");
            String[] result = new String[3];
            fetchDnsIps(result);
            clientIp = result[0];
            localDnsIp = result[1];
        }
    }

    /**
     * Runs after reportAndReset with its own copies of the URL, stall count and error flag; flag
     * bits and event contents decide which lookups run before the event goes to AppLog.a.
     */
    public static class StatisticsReportThread extends ThreadPlus {
        private Context appContext;
        private JSONObject eventData;
        private String probeUrl;
        private int stallCount;
        /**
         * The instance's networkError at report time; when true, the CDN check runs even without
         * an ex.error entry.
         */
        private boolean forceCheck = false;

        public StatisticsReportThread(Context context, JSONObject eventData, String probeUrl, int stallCount, boolean forceCheck) {
            this.appContext = context;
            this.eventData = eventData;
            this.probeUrl = probeUrl;
            this.stallCount = stallCount;
            this.forceCheck = forceCheck;
        }

        @Override
        public void run() {
            // dnsip
            boolean fetchDNSIP = (SettingsProvider.getProxy().getValue(Settings2.videoStatisticsFlagKey, Settings2.videoStatisticsFlag) & 1) > 0 && (stallCount > 0 || hasParam("lt"));
            // fetchDNSIP needs flag bit 1 and either a stall or an "lt", meaning playback never
            // rendered.
            String[] resultArray = new String[3];
            // Looks up only when nothing is cached; otherwise values from an earlier report or a
            // DnsParseThread are reused.
            if (fetchDNSIP && TextUtils.isEmpty(localDnsIp)) {
                Logger.d("VideoStatistics", "fetchDNSIP");
                fetchDnsIps(resultArray);
                clientIp = resultArray[0];
                localDnsIp = resultArray[1];
                try {
                    if (eventData != null && !StringUtils.isEmpty(resultArray[2])) {
                        putNestedExValue(eventData, "error", "DNS_ERR", resultArray[2]);
                    }
                } catch (Exception e) {
                    Logger.e("VideoStatistics", "error when fetch DNSIP : " + e.toString());
                }
            }
            try {
                // Cached IPs are attached to every report when present, even when this report did
                // not fetch them.
                if (eventData != null && !StringUtils.isEmpty(clientIp)) {
                    eventData.put("ip", clientIp);
                }
                if (eventData != null && !StringUtils.isEmpty(localDnsIp)) {
                    eventData.put("dns", localDnsIp);
                }
            } catch (Exception e) {
                // Nothing
            }


            // serverip
            boolean fetchSIP = (SettingsProvider.getProxy().getValue(Settings2.videoStatisticsFlagKey, Settings2.videoStatisticsFlag) & 2) > 0 && (stallCount > 0 || hasParam("lt"));
            // Fresh array, so resultArray[1] holds a probed URL only when fetchSIP ran; otherwise
            // it is null and the CDN check below ends with errt 1000.
            resultArray = new String[3];
            try {
                if (fetchSIP) {
                    Logger.d("VideoStatistics", "fetch ServerIP");
                    fetchServerIp(probeUrl, resultArray);
                    if (eventData != null && !StringUtils.isEmpty(resultArray[0])) {
                        eventData.put("si", resultArray[0]);
                    }
                    if (eventData != null && !StringUtils.isEmpty(resultArray[1])) {
                        // Replaced by the redirect location in GET mode or the original URL in
                        // HEAD mode.
                        eventData.put("vu", resultArray[1]);// 更新为跳转后的vu
                    }
                    if (eventData != null && !StringUtils.isEmpty(resultArray[2])) {
                        putNestedExValue(eventData, "error", "SIP_ERR", resultArray[2]);
                    }
                }
            } catch (Exception e) {
                // Nothing
            }

            // on error
            boolean needCheckCDN = forceCheck || hasErrorParam();
            // The diagnosis flag must equal 1 exactly; other values disable the check.
            needCheckCDN = needCheckCDN && SettingsProvider.getProxy().getValue(Settings2.videoDiagnosisFlagKey, Settings2.videoDiagnosisFlag) == 1;
            if (needCheckCDN) {
                // errt ends as 1 when resolving the CDN host throws or returns null, 2 when the
                // HEAD probe throws or answers other than 200, and 1000 otherwise; e.g. a 404
                // gives 2. It overwrites any errt from recordErrorCode.
                int errCode = 1000; // 默认错误码 1000
                @SuppressWarnings("UnusedAssignment")
                HttpURLConnection conn = null;
                try {
                    if (!TextUtils.isEmpty(resultArray[1])) {
                        Uri uri = Uri.parse(resultArray[1]);
                        String cdnHost = uri != null ? uri.getHost() : null;

                        // resolve the CDN host
                        if (!StringUtils.isEmpty(cdnHost)) {
                            if (eventData != null && !TextUtils.isEmpty(cdnHost)) {
                                putNestedExValue(eventData, "cdn_info", "cdn_host", cdnHost);
                            }
                            InetAddress inetAddress = InetAddress.getByName(cdnHost);
                            if (inetAddress != null) {
                                String cdnAddress = inetAddress.getHostAddress();
                                if (eventData != null && !TextUtils.isEmpty(cdnAddress)) {
                                    putNestedExValue(eventData, "cdn_info", "cdn_address", cdnAddress);
                                }
                            } else {
                                errCode = 1; // DNS resolve failed
                            }
                        }
                    }

                } catch (Exception e) {
                    errCode = 1; // DNS resolve failed
                }

                // The HEAD probe runs only when host resolution did not fail.
                if (errCode != 1) {
                    try {
                        if (!TextUtils.isEmpty(resultArray[1])) {
                            URL url = new URL(resultArray[1]);
                            // 通过head请求测试CDN异常
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("HEAD");
                            conn.connect();
                            int resCode = conn.getResponseCode();
                            if (resCode != 200) {
                                errCode = 2; // CDN error
                            }
                        }
                    } catch (Exception e) {
                        errCode = 2;
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }

                try {
                    eventData.put("errt", errCode);
                } catch (JSONException e) {
                    // Nothing
                }
            }

            // Logged and reported even when no diagnostics ran.
            logStatistics(eventData);
            if (eventData != null) {
                AppLog.a(appContext, "video_playq", eventData);
            }
        }

        private boolean hasParam(String key) {
            return eventData != null && !StringUtils.isEmpty(key) && eventData.has(key);
        }

        private boolean hasErrorParam() {
            // True only when "ex" is a JSONObject with an "error" entry, as written by recordError
            // or the DNS_ERR and SIP_ERR paths.
            return hasParam("ex")
                    && eventData.optJSONObject("ex") != null
                    && eventData.optJSONObject("ex").has("error");
        }
    }

    /**
     * Fills results[0] with the server IPv4 or "", results[1] with the URL to report and
     * results[2] with "ERR:<code>" only on an exception for which AppLog.a returns a positive
     * code. An invalid URL leaves the array untouched.
     */
    private static void fetchServerIp(String videoUrl, String[] results) {
        if (UrlUtils.isValidUrl(videoUrl)) {
            HttpURLConnection conn = null;
            String serverIp = "";
            String realVideoUrl = videoUrl;
            int errCode = -1;
            try {
                URL url = new URL(videoUrl);

                // 通过302的location以及Fw-Via响应头，获得服务器ip
                conn = (HttpURLConnection) url.openConnection();
                // Redirects are not followed, so the 3xx response's location header can be read.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(5000);
                // HEAD mode needs flag bit 4 and a URL containing the fixed host substring; it
                // takes the first IPv4 in the Fw-Via header.
                boolean fetchSIPByHead = (SettingsProvider.getProxy().getValue(Settings2.videoStatisticsFlagKey, Settings2.videoStatisticsFlag) & 4) > 0 && videoUrl.contains("v2.video-cdn.example");
                if (fetchSIPByHead) {
                    Logger.d("VideoStatistics", "Get SI by HEAD");
                    conn.setRequestMethod("HEAD");
                    conn.connect();
                    String fwVia = conn.getHeaderField("Fw-Via");
                    if (!StringUtils.isEmpty(fwVia)) {
                        Matcher matcher = matchIpAddress(fwVia);
                        if (matcher != null && matcher.find()) {
                            serverIp = matcher.group();
                        } else {
                            serverIp = "";
                        }
                    } else {
                        serverIp = "";
                    }
                } else {
                    Logger.d("VideoStatistics", "Get SI by GET");
                    conn.setRequestMethod("GET");
                    conn.connect();
                    String urlResult = conn.getHeaderField("location");
                    Matcher matcher = matchIpAddress(urlResult);
                    if (matcher != null && matcher.find()) {
                        serverIp = matcher.group();
                    }
                    // A response without a location sets this to null; the caller then keeps the
                    // existing "vu" because its empty check fails.
                    realVideoUrl = urlResult;
                }
                conn.disconnect();
                errCode = -1;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                errCode = AppLog.a(e, null);
            } catch (ProtocolException e) {
                e.printStackTrace();
                errCode = AppLog.a(e, null);
            } catch (Exception e) {
                e.printStackTrace();
                errCode = AppLog.a(e, null);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // update result
            results[0] = serverIp;
            results[1] = realVideoUrl;
            // errCode stays -1 on success, so no error is written.
            if (errCode > 0) {
                results[2] = "ERR:" + errCode;
            }
        }
    }

    private static Matcher matchIpAddress(String url) {
        Matcher matcher = null;
        if (!StringUtils.isEmpty(url)) {
            Pattern pattern = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
            if (pattern != null) {
                matcher = pattern.matcher(url);
            }
        }

        return matcher;
    }

    public static void fetchDnsIps(String[] result) {
        // Needs room for three slots: client IP, DNS IP and error text.
        if (result == null || result.length < 3) {
            return;
        }

        // The JSON lookup runs first; the page chain below runs only if it leaves either IP empty.
        fetchLocalDnsInfo(result);
        if (TextUtils.isEmpty(result[0]) || TextUtils.isEmpty(result[1])) {
            try {
                String urlDiag = NetworkUtils.a(1024 * 200, "http://tools.fastweb.com.cn/Index/Diag", false, false);
                if (!StringUtils.isEmpty(urlDiag)) {
                    int startTag = urlDiag.indexOf("<iframe");
                    // The next URL is the first quoted string after "<iframe"; without "<iframe"
                    // the search starts at 0, and without a closing quote substring throws into
                    // the catch below.
                    int startIndex = urlDiag.indexOf("\"", startTag) + 1;
                    int endIndex = urlDiag.indexOf("\"", startIndex);
                    urlDiag = urlDiag.substring(startIndex, endIndex);

                    if (UrlUtils.isValidUrl(urlDiag)) {
                        urlDiag = NetworkUtils.a(1024 * 200, urlDiag, false, false);
                        if (!StringUtils.isEmpty(urlDiag)) {
                            startTag = urlDiag.indexOf("<iframe");
                            startIndex = urlDiag.indexOf("\"", startTag) + 1;
                            endIndex = urlDiag.indexOf("\"", startIndex);
                            urlDiag = urlDiag.substring(startIndex, endIndex);

                            if (UrlUtils.isValidUrl(urlDiag)) {
                                urlDiag = NetworkUtils.a(1024 * 200, urlDiag, false, false);
                                if (!StringUtils.isEmpty(urlDiag)) {
                                    Matcher m = matchIpAddress(urlDiag);
                                    if (m != null) {
                                        // Order matters: the first match is the client IP, the
                                        // second the DNS IP; a page with only one address leaves
                                        // result[1] as it was.
                                        if (m.find()) {
                                            result[0] = m.group();// client ip
                                        }
                                        if (m.find()) {
                                            result[1] = m.group();// local dns ip
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("VideoStatistics", "error fetch DNSIP : " + e.toString());
                // Only a positive code is written, so result[2] stays null otherwise.
                int errCode = AppLog.a(e, null);
                if (errCode > 0) {
                    result[2] = "ERR:" + errCode;
                }
            }
        }
    }

    /**
     * optString gives "" for missing keys, which sends fetchDnsIps to its fallback; parse and
     * network errors are swallowed and leave the array as it was.
     */
    private static void fetchLocalDnsInfo(String[] result) {
        if (result == null || result.length < 2) {
            return;
        }
        try {
            String urlInfo = NetworkUtils.a(1024 * 200, "http://trace-ldns.ksyun.com/getlocaldns", false, false);
            if (!TextUtils.isEmpty(urlInfo)) {
                JSONObject json = new JSONObject(urlInfo);
                if (json != null) {
                    result[0] = json.optString("ClientIP");
                    result[1] = json.optString("LocalDnsIP");
                }
            }
        } catch (Exception e) {
        }
    }
}
