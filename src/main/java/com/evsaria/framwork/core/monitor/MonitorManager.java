/*
 * Collects app health data (API timings and errors, memory, CPU, storage and traffic samples) and
 * hands it to a MonitorReporter, which sends batches through this class's post method. A remote
 * JSON configuration, cached in shared preferences and refreshed in the background, sets the allow
 * and block lists, intervals, switches and report hosts. A single instance is built by init, which
 * loads the cached config first and then fetches a fresh one. getInstance returns null until a
 * config has been loaded or a fetch attempt has finished. Each reporter flush calls onFlushed,
 * which drives the periodic sampling, the registered tasks and the config refresh, and a 503 or
 * 509 answer pauses reporting with a stepped back-off.
 */
package com.evsaria.framwork.core.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.evsaria.article.common.fileupload.FileUploader;
import com.evsaria.article.common.lagmonitor.LagMonitor;
import com.evsaria.frameworks.baselib.network.NetworkUtils;
import com.evsaria.frameworks.core.monitor.HttpResponse;
import com.evsaria.frameworks.core.monitor.LogUploader;
import com.evsaria.frameworks.core.monitor.MonitorConfig;
import com.evsaria.frameworks.core.monitor.MonitorReporter;
import com.evsaria.frameworks.core.thread.TaskExecutor;
import com.evsaria.frameworks.core.thread.ThreadTask;
import com.evsaria.framwork.core.trace.TraceDataManager;
import com.evsaria.framwork.core.trace.TraceLog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the config source, the HTTP client for LogUploader and the listener that sets the
 * MonitorReporter's batching and timing, so a single object owns all monitor state.
 */
public class MonitorManager implements
        MonitorConfig.ConfigSource,
        LogUploader.HttpClient,
        MonitorReporter.ReportListener {
    /**
     * Fallback report hosts, returned by getTags whenever the remote config supplies no valid
     * host; only replaceable before init.
     */
    private static final List<String> defaultReportHosts = new ArrayList<>(
            Arrays.asList(
                    "http://mon.alpha.example/monitor/collect/",
                    "http://mon.beta.example/monitor/collect/",
                    "http://mon.gamma.example/monitor/collect/",
                    "http://mon.delta.example/monitor/collect/"
            )
    );
    /**
     * The singleton built once under the class lock in init; read without the lock through
     * getInstance.
     */
    private static volatile MonitorManager instance;
    private static volatile boolean initialized = false;//是否初始化。
    /**
     * Static flag set once a cached config was applied or a fetch attempt finished; until then
     * getInstance returns null and onConfigReady has not yet been sent.
     */
    private static volatile boolean configReady = false;
    /**
     * Wall-clock millis of the last settings fetch attempt, loaded from preferences and compared
     * against settingInterval in isSettingsExpired.
     */
    private volatile long configRefreshTime = 0;
    //用于上报日志时用通用参数
    private static ParamProvider paramProvider;
    private Context appContext;
    private JSONObject commonParams;
    //监控接口总开关，默认为1
    private volatile int commonMonitorSwitch = 1;
    private volatile int debugRealSwitch;//日志上报开关
    private volatile long memMonitorInterval;//内存监控间隔，单位：秒
    private volatile long memMonitorLastTime;//上次内存监控时间
    private volatile long cpuMonitorInterval = 300;//cpu监控时间间隔，单位：秒
    /**
     * Running CPU aggregate for the current reporting window; null between windows.
     */
    private CpuStats cpuStats;
    /**
     * Millis of the last CPU sample, used to space samples at least cpuSampleInterval seconds
     * apart.
     */
    private volatile long lastCpuSampleTime;
    private volatile long cpuSampleInterval = 60;//cpu监控估值采样间隔，单位：秒
    private static volatile int logSendSwitch = 1;//日志发送开关,等于1才打开
    private volatile boolean storageReported;//是否上报存储消耗
    /**
     * Seconds, converted to millis in getRetryDelayMillis, with 30 minutes used when it is zero.
     */
    private volatile long moreChannelStopInterval;//指数退避时间
    private volatile boolean logRemoveSwitch;//发送成功后，是否继续快速发送本地日志
    /**
     * Set on a 503 or 509 response and cleared in onFlushed once rateLimitDuration has passed
     * since rateLimitStartTime.
     */
    private volatile boolean rateLimited;//是否流量控制
    private volatile boolean trafficBackgroundReported;//是否后台流量信息已经上报
    private volatile boolean inBackground;
    private volatile long rateLimitStartTime = 0;//流量控制开始时间
    /**
     * Pause length in millis chosen by rateLimitStep in post; zero means any flush lifts the
     * pause.
     */
    private volatile long rateLimitDuration = 0;//流量控制时间段
    /**
     * Counts back-to-back throttling responses; reset to zero on every successful post so the next
     * pause starts at 5 minutes again.
     */
    private volatile int rateLimitStep = 0;

    private volatile List<String> apiBlackList;//接口上报黑名单
    /**
     * Regexes compiled from the same "api_black_list" entries as apiBlackList; they are tested
     * against the URL path only.
     */
    private volatile List<Pattern> apiBlackPatterns;
    private volatile List<String> apiAllowList;//白名单
    private volatile List<Pattern> apiAllowPatterns;
    private volatile JSONObject allowLogType;//日志上报类型白名单
    private volatile JSONObject allowMetricType;//指标上报类型白名单
    private volatile JSONObject allowServiceName;//服务名白名单
    /**
     * Seconds between settings fetches; raised to at least 600 each time fetchSettings runs.
     */
    private volatile long settingInterval = 0;//接口更新时间
    /**
     * Seconds between reporter sends; zero or negative falls back to 120 in getSendInterval.
     */
    private volatile int pollingInterval;
    private volatile int onceMaxCount;
    private volatile int maxRetryCount;
    private volatile int reportFailBaseTime;
    private volatile int disableReportError;
    private volatile int enableNetStats;//全量上报网络库错误率
    private volatile boolean uploadDebugSwitch;//debug说明是否继续上报
    private volatile com.evsaria.article.common.logupload.LogUploader debugSettingsHandler;
    private volatile FileUploader fileSettingsHandler;
    private MonitorReporter monitorReporter;
    /**
     * Settings endpoints tried in order on each fetch; the first one that returns parseable JSON
     * wins. Replaceable only before init.
     */
    private static List<String> settingsUrls = new ArrayList<>(Arrays.asList(
            "http://mon.alpha.example/monitor/appmonitor/v2/settings"
            , "http://monsetting.beta.example/monitor/appmonitor/v2/settings"
    ));
    /**
     * Callbacks run on every onFlushed, shared by all instances as a static list.
     */
    private static volatile List<PeriodicTask> tasks = new ArrayList<>();

    private volatile boolean uploadFileSwitch;//是否继续上报文件
    private volatile String fileUploadUrl;
    private volatile long catonInterval; //卡顿检测时间间隔，单位：毫秒
    private volatile List<String> reportHosts;//上报域名
    private volatile List<String> imageAllowList;//图片白名单
    private volatile int traceModuleSwitch;//是否初始化数据监控模块 0不初始化 1初始化
    private volatile boolean collectTrafficSwitch = true;//是否开启流量统计总开关，默认开
    private volatile boolean encryptSwitch = true;//上报是否加密
    private volatile long everyFileLimitedSize = 0;//每个文件大小限制
    private volatile long imageSampleInterval = 0;//图片上报采样间隔
    private volatile int uploadTraceLogSwitch = 0;//是否需要调用上传接口，
    private volatile int storeTraceLog;//是否将日志数据落库
    /**
     * Total app traffic reading taken at the last network switch or traffic report; deltas from it
     * are added to the wifi or mobile bucket.
     */
    private long lastTotalTraffic;//上次流量统计
    private long wifiTraffic;//wifi流量
    private long mobileTraffic;//移动流量
    /**
     * Written as 1 after every traffic save; reportTraffic only reports when the stored value is
     * 1.
     */
    private int trafficUploadSwitch;//是否上报流量信息


    /**
     * Splits app traffic into wifi and mobile buckets: each time the network type changes, the
     * traffic since the last baseline is added to the bucket of the network being left, then the
     * new baseline is stored.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also passes the background and foreground actions, but only connectivity
            // changes are acted on, and only while traffic collection is switched on.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")
                    && collectTrafficSwitch) {
                String type = MonitorNetUtil.getNetworkTypeName(context);
                // No readable network type means no connection; the event is ignored and the
                // buckets stay as they are.
                if (TextUtils.isEmpty(type))
                    return;
                // First event since startup (or since reportTraffic was not yet run): start fresh
                // buckets with the current total as baseline.
                if (TextUtils.isEmpty(netType)) {
                    netType = type;
                    mobileTraffic = 0;
                    wifiTraffic = 0;
                    lastTotalTraffic = SystemStatsUtil.getAppTotalTraffic(context);
                    saveTrafficInfo(context, netType, mobileTraffic, wifiTraffic, lastTotalTraffic, 1);
                } else if (!type.equals(netType)) {
                    // Any type other than "WIFI" is counted as mobile here. Example: baseline
                    // 10000, total now 13000 while on WIFI gives wifiTraffic += 3000.
                    if (netType.equals("WIFI")) {
                        wifiTraffic += (SystemStatsUtil.getAppTotalTraffic(context) - lastTotalTraffic);
                    } else {
                        mobileTraffic += (SystemStatsUtil.getAppTotalTraffic(context) - lastTotalTraffic);
                    }
                    netType = type;
                    lastTotalTraffic = SystemStatsUtil.getAppTotalTraffic(context);
                    saveTrafficInfo(context, netType, mobileTraffic, wifiTraffic, lastTotalTraffic, 1);
                }
            }
        }
    };
    /**
     * Network type name the current traffic bucket belongs to; set by the receiver and by
     * reportTraffic.
     */
    private String netType;


    /**
     * The order matters: initialized is set first so the static URL and host setters stop taking
     * effect, and the reporter and upload handlers are created before loadLocalConfig because
     * applySettings flushes the reporter and fetchSettings may start at once.
     */
    private MonitorManager(Context appContext, JSONObject commonParams, ParamProvider provider) {
        initialized = true;
        this.appContext = appContext.getApplicationContext();
        this.commonParams = commonParams;
        paramProvider = provider;
        MonitorConfig.setConfigSource(this);
        LogUploader.setHttpClient(this);

        registerNetworkCheck();
        monitorReporter = new MonitorReporter(appContext.getApplicationContext(), this);
        debugSettingsHandler = new com.evsaria.article.common.logupload.LogUploader(appContext);
        fileSettingsHandler = new FileUploader(appContext);
        loadLocalConfig();
        registerConnectivityReceiver(this.appContext);
    }

    /**
     * Adds a task to the shared list run on every flush; null and already-listed tasks (by equals)
     * are skipped.
     */
    public static void registerTask(PeriodicTask task) {
        try {
            if (task != null && !tasks.contains(task)) {
                tasks.add(task);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Takes effect only before init and only for a non-empty list; the entries are copied into the
     * existing list.
     */
    public static void setSettingsUrls(List<String> urls) {
        try {
            if (!initialized && urls != null && urls.size() > 0) {
                settingsUrls.clear();
                for (String url : urls) {
                    settingsUrls.add(url);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Ignored after init or for an empty list; a null list throws inside the try and is silently
     * dropped.
     */
    public static void setDefaultReportHosts(List<String> urls) {
        try {
            if (!initialized && !urls.isEmpty()) {
                defaultReportHosts.clear();
                defaultReportHosts.addAll(urls);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns null until configReady, so callers can't use the manager before some configuration
     * has been applied.
     */
    public static MonitorManager getInstance() {
        return configReady ? instance : null;
    }

    /**
     * Returns false only when the first call has a null context, null or empty common params, or a
     * null provider; later calls return true without checking their arguments.
     */
    public static boolean init(
            final Context appContext,
            final JSONObject commonParam,
            final MonitorManager.ParamProvider provider) {
        if (instance == null) {
            synchronized (MonitorManager.class) {
                if (instance == null) {
                    if (appContext == null
                            || commonParam == null
                            || commonParam.length() <= 0
                            ||provider ==null){
                        return false;
                    }
                    instance = new MonitorManager(appContext, commonParam, provider);

                }
            }
        }

        // If the cached config already set configReady during construction, the dispatcher is told
        // here; otherwise the fetch thread sends the notice when it finishes.
        if (configReady) {
            MonitorDispatcher.getInstance().onConfigReady();
        }
        // Runs on every init call; it starts the lag monitor only when "caton_monitor" is in the
        // allowed log types.
        instance.startCatonMonitor();

        return true;
    }

    /**
     * 加载本地配置
     */
    private void loadLocalConfig() {
        // Reads the config saved by saveConfig; the refresh time stored with it decides whether
        // the fetch below actually goes to the network.
        SharedPreferences preferences = appContext
                .getSharedPreferences("monitor_config", 0);
        String configOld = preferences.getString("monitor_net_config", null);
        configRefreshTime = preferences.getLong("monitor_configure_refresh_time", 0);
        if (configOld != null && !TextUtils.isEmpty(configOld)) {
            try {
                // configReady is set before parsing, so it stays true even when the stored text
                // fails to parse and the defaults remain in effect.
                configReady = true;
                applySettings(new JSONObject(configOld));
            } catch (Exception e) {
                Log.e("monitor_config", "配置信息读取失败");
            }
        }

        //初始化痕迹数据模块
        if (traceModuleSwitch == 1) {
            // Sizes of 10 or less use the trace module's own default limit instead of the
            // configured one.
            if (everyFileLimitedSize <= 10) {
                TraceDataManager.init(appContext);
            } else {
                TraceDataManager.init(appContext, everyFileLimitedSize);
            }
            TraceDataManager.getInstance().setCommonParams(commonParams);
            startTraceUpload();
        }

        fetchSettings(false);
    }

    /**
     * Fetches only when forced by isBackground or when the last attempt is older than
     * settingInterval seconds; a missing network skips the fetch without updating the refresh
     * time.
     */
    void fetchSettings(final boolean isBackground) {
        // Enforces a 600-second minimum. Example: configRefreshTime 700 s ago with interval 600
        // gives 700 > 600, so a fetch runs.
        if (settingInterval < 600) {
            settingInterval = 600;
        }
        if (isBackground || isSettingsExpired()) {
            if (!isNetOpen()) {
                return;
            }
            //更新时间

            synchronized (MonitorManager.class) {
                // The attempt time is recorded before the request starts, so a failed fetch also
                // waits a full interval before the next try.
                configRefreshTime = System.currentTimeMillis();
            }
            try {
                TaskExecutor.getInstance().execute(new ThreadTask() {
                    @Override
                    public void run() {
                        try {
                            if (paramProvider != null) {
                                // Tries each endpoint in turn and stops at the first one whose
                                // response parses and is saved; a failure moves on to the next
                                // URL.
                                for (String s : settingsUrls) {
                                    String url = buildUrl(s);
                                    // buildUrl always leaves a query string, so this parameter is
                                    // appended with '&'.
                                    url += "&encrypt=close";
                                    try {
                                        byte[] response = MonitorNetUtil.doGet(url, null, encryptSwitch);
                                        saveConfig(new JSONObject(new String(response)));
                                        break;
                                    } catch (Throwable th) {
                                        th.printStackTrace();
                                    }
                                }
                                // Whether or not any URL worked, configReady is raised once so
                                // waiting components get onConfigReady after the first attempt.
                                if (!configReady) {
                                    configReady = true;
                                    MonitorDispatcher.getInstance().onConfigReady();
                                }
                            }
                        } catch (Throwable th) {
                            if (!configReady) {
                                configReady = true;
                                MonitorDispatcher.getInstance().onConfigReady();
                            }
                            th.printStackTrace();
                        }
                    }
                });
            } catch (Throwable th) {

            }
        }
    }

    private boolean isNetOpen() {
        return MonitorNetUtil.isNetworkAvailable(appContext);

    }

    private boolean isSettingsExpired() {
        long now = System.currentTimeMillis();
        // Integer division drops partial seconds, and the comparison is strict, so exactly
        // settingInterval seconds is not yet expired.
        return (now - configRefreshTime) / 1000 > settingInterval;
    }

    /**
     * Expects the settings under a "data" object; that object is applied, then saved with the
     * current time so the next start can use it and skip an early refetch.
     */
    private void saveConfig(JSONObject settings) {
        if (settings != null && settings.length() > 0) {
            try {
                applySettings(settings.getJSONObject("data"));
                //更新时间
                SharedPreferences prefs = appContext.getSharedPreferences("monitor_config", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("monitor_configure_refresh_time", System.currentTimeMillis());
                editor.putString("monitor_net_config", settings.getJSONObject("data").toString());
                editor.apply();
                // Reached only when the "data" object was found; a response without it throws into
                // the silent catch and leaves configReady to the fetch thread.
                if (!configReady) {
                    configReady = true;
                    MonitorDispatcher.getInstance().onConfigReady();
                }
            } catch (Throwable th) {

            }
        }
    }

    /**
     * Synchronized so a fetch thread and a post response can't interleave field updates; every key
     * missing from the settings resets its field to the listed default.
     */
    synchronized void applySettings(JSONObject settings) {
        if (settings != null && settings.length() > 0) {
            // The same array feeds both the substring list and the regex list, so each entry is
            // checked both ways in matchesRule.
            apiBlackList = parseStringList(settings, "api_black_list");
            apiBlackPatterns = parsePatternList(settings, "api_black_list");
            apiAllowList = parseStringList(settings, "api_allow_list");
            apiAllowPatterns = parsePatternList(settings, "api_allow_list");
            imageAllowList = parseStringList(settings, "image_allow_list");
            List<String> tmpHosts = new ArrayList<>();
            try {
                JSONArray jsonArray = settings.optJSONArray("report_host_new");
                if (jsonArray != null && jsonArray.length() > 0) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        String host = jsonArray.getString(i);
                        // A host is kept only when it has a '.' after its first character; if none
                        // pass, reportHosts becomes null and getTags falls back to the default
                        // hosts.
                        if (!TextUtils.isEmpty(host) && host.indexOf('.') > 0) {
                            tmpHosts.add(host);
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (!tmpHosts.isEmpty()) {
                reportHosts = tmpHosts;
            } else {
                reportHosts = null;
            }
            settingInterval = settings.optLong("fetch_setting_interval", 1200);
            pollingInterval = settings.optInt("polling_interval", 120);
            onceMaxCount = settings.optInt("once_max_count", 100);//单次上报最大数量
            maxRetryCount = settings.optInt("max_retry_count", 4);//最大重试次数
            reportFailBaseTime = settings.optInt("report_fail_base_time", 15);//上报失败指数退避时间
            disableReportError = settings.optInt("disable_report_error", 0);//是否禁止上报error
            enableNetStats = settings.optInt("enable_net_stats", 0);//是否全量上报api_all
            commonMonitorSwitch = settings.optInt("common_monitor_switch", 1);//接口监控开关
            debugRealSwitch = settings.optInt("debug_real_switch", 1);
            memMonitorInterval = settings.optLong("mem_monitor_interval", 30);//内存检测频率
            cpuMonitorInterval = settings.optLong("cpu_monitor_interval", 300);//cpu采样和估值间隔
            cpuSampleInterval = settings.optLong("cpu_sample_interval", 60);//cpu采样间隔
            logSendSwitch = settings.optInt("log_send_switch", 1);//等于1才可上报
            moreChannelStopInterval = settings.optLong("more_channel_stop_interval", 1800);
            logRemoveSwitch = settings.optBoolean("log_remvove_switch", false);
            collectTrafficSwitch = settings.optBoolean("android_collect_traffic_switch", true);
            allowLogType = settings.optJSONObject("allow_log_type");
            allowMetricType = settings.optJSONObject("allow_metric_type");
            allowServiceName = settings.optJSONObject("allow_service_name");
            traceModuleSwitch = settings.optInt("is_init_trace_module_switch", 1);//初始化数据监控模块
            everyFileLimitedSize = settings.optLong("every_file_limited_size", 0);
            uploadTraceLogSwitch = settings.optInt("upload_trace_log_switch", 0);//是否进入调动后台接口采样上报，默认0不上报
            storeTraceLog = settings.optInt("store_trace_log", 1);//是否落库，默认1落库
            encryptSwitch = settings.optBoolean("monitor_encrypt_switch", true);

            imageSampleInterval = settings.optLong("image_sample_interval", 120);//图片上报采样间隔
            uploadDebugSwitch = settings.optBoolean("upload_debug_switch", true);//true表示需要上报debugLog
            uploadFileSwitch = settings.optBoolean("upload_file_switch", true);//true表示需要上报fileLog
            fileUploadUrl = settings.optString("file_upload_url", null);//上传文件的url
            catonInterval = settings.optLong("caton_interval", 500);//卡顿检测间隔时间
            // Flushing lets the reporter pick up the new intervals, thresholds and hosts at once.
            if (monitorReporter != null) {
                monitorReporter.flush();
            }
            //开启调用内部接口
            startTraceUpload();
        } else {
            apiBlackList = null;
            apiAllowList = null;
            reportHosts = null;
        }
    }

    /**
     * Returns null for a missing or empty array, and also when any element fails to read, so a
     * single bad entry drops the whole list; empty strings are skipped.
     */
    private List<String> parseStringList(JSONObject obj, String name) {
        try {
            JSONArray jsonArray = obj.optJSONArray(name);
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                List<String> list = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    String str = jsonArray.getString(i);
                    if (!TextUtils.isEmpty(str)) {
                        list.add(str);
                    }
                }
                return list;
            }
        } catch (Exception e) {
            //ignore
        }

        return null;
    }

    /**
     * A string that is not a valid regex throws while compiling and makes the whole list null,
     * which disables regex matching for that key.
     */
    private List<Pattern> parsePatternList(JSONObject obj, String name) {
        try {
            JSONArray jsonArray = obj.optJSONArray(name);
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                List<Pattern> list = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    String str = jsonArray.getString(i);
                    if (!TextUtils.isEmpty(str)) {
                        list.add(Pattern.compile(str));
                    }
                }
                return list;
            }
        } catch (Exception e) {
            //ignore
        }

        return null;
    }


    /**
     * Milliseconds between lag checks, 500 unless the config says otherwise.
     */
    public long getCatonInterval() {
        return catonInterval;
    }


    /**
     * 开启LagMonitor
     */
    void startCatonMonitor() {
        try {
            // A log type counts as allowed only when the config's allow_log_type object has that
            // key.
            if (!isLogTypeAllowed("caton_monitor")) {
                return;//不需要卡顿流程不用起线程
            }
            // The lag monitor is started only on API level 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LagMonitor.getInstance().startMonitoring();
            }
        } catch (Throwable th) {
        }
    }


    MonitorReporter getMonitorReporter() {
        return monitorReporter;
    }

    private boolean matchesRule(String url, List<String> stringRules, List<Pattern> patternRules) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            if (!CollectionUtils2.isListEmpty(stringRules)) {
                Iterator stringIterator = stringRules.iterator();

                while (stringIterator.hasNext()) {
                    String allow = (String) stringIterator.next();
                    if (url.contains(allow)) {
                        return true;
                    }
                }
            }

            // A URL that java.net.URI can't parse gives false, even though the plain rules were
            // already tried.
            try {
                URI uri = new URI(url);
                String path = uri.getPath();
                if (!CollectionUtils2.isListEmpty(patternRules)) {
                    Iterator patternIterator = patternRules.iterator();

                    while (patternIterator.hasNext()) {
                        Pattern rule = (Pattern) patternIterator.next();
                        if (rule.matcher(path).matches()) {
                            return true;
                        }
                    }
                }
            } catch (Throwable th) {
                return false;
            }

            return false;
        }
    }

    boolean isInAllowList(String url) {
        return this.matchesRule(url, this.apiAllowList, this.apiAllowPatterns);
    }

    boolean isInBlackList(String url) {
        return this.matchesRule(url, this.apiBlackList, this.apiBlackPatterns);
    }

    /**
     * Allow checks are key lookups in the config objects; with no object configured every type is
     * rejected.
     */
    public boolean isLogTypeAllowed(String logType) {
        return allowLogType != null && !TextUtils.isEmpty(logType) && allowLogType.opt(logType) != null;
    }

    boolean isMetricTypeAllowed(String type) {
        return allowMetricType != null && !TextUtils.isEmpty(type) &&
                allowMetricType.opt(type) != null;
    }

    boolean isServiceAllowed(String service) {
        return allowServiceName != null && !TextUtils.isEmpty(service) && allowServiceName.opt(service) != null;
    }

    boolean isLogSendEnabled() {
        return logSendSwitch == 1;
    }

    public int getNetworkType() {
        return MonitorNetUtil.getNetworkType(appContext.getApplicationContext()).getValue();
    }

    /**
     * Samples data, cache and total storage at most once per instance lifetime, and only when
     * "storageUsed" is an allowed metric; the flag is set before sampling so a later failure
     * doesn't cause a retry.
     */
    void reportStorageUsage() {
        if (!storageReported && monitorReporter != null) {
            if (isMetricTypeAllowed("storageUsed")) {
                storageReported = true;
                float dataSize = SystemStatsUtil.getAppDataSize(this.appContext);
                float cacheSize = SystemStatsUtil.getAppCacheSize(this.appContext);
                float total = SystemStatsUtil.getTotalStorageSize();
                if (dataSize > 0.0F) {
                    monitorReporter.recordSample("storageUsed", "data", dataSize);
                }
                if (cacheSize > 0.0F) {
                    monitorReporter.recordSample("storageUsed", "cache", cacheSize);
                }
                if (total > 0.0F) {
                    monitorReporter.recordSample("storageUsed", "total", total);
                }
            }
        }
    }

    /**
     * Called by the reporter after each flush and drives all periodic work, so sampling frequency
     * is bounded by the flush rate as well as by each metric's own interval.
     */
    @Override
    public void onFlushed() {
        //流量控制
        if (System.currentTimeMillis() - rateLimitStartTime > rateLimitDuration) {
            rateLimited = false;
            if (monitorReporter != null) {
                monitorReporter.setEnabled(true);
            }
        }
        reportMemory();
        reportCpu();
        // The catch sits outside the loop, so a task that throws stops the tasks after it for this
        // flush.
        try {
            for (PeriodicTask task : tasks) {
                task.onTick();
            }
        } catch (Throwable ignored) {
        }
        reportStorageUsage();
        // settingInterval is raised to at least 600 by any earlier fetch, so this check refreshes
        // settings on every flush once expired.
        if (settingInterval > 0) {
            fetchSettings(false);
        }
    }

    /**
     * 以下是实现ReportListener接口方法
     */
    @Override
    public int getSendInterval() {
        // Each getter below supplies a config value to the reporter and falls back to a fixed
        // default when the value is zero or negative.
        return pollingInterval > 0 ? pollingInterval : 120;
    }

    @Override
    public int getCountThreshold() {
        return onceMaxCount > 0 ? onceMaxCount : 100;
    }

    @Override
    public List<String> getTags() {
        if (reportHosts != null && !reportHosts.isEmpty()) {
            return reportHosts;
        } else {
            return defaultReportHosts;
        }
    }

    @Override
    public JSONObject getHeader() {
        return this.commonParams;
    }

    @Override
    public int getBatchSize() {
        // Returns maxRetryCount, or 4 when it is not positive.
        return maxRetryCount > 0 ? maxRetryCount : 4;
    }

    @Override
    public int getFlushIntervalSeconds() {
        // Returns reportFailBaseTime, or 15 when it is not positive.
        return reportFailBaseTime > 0 ? reportFailBaseTime : 15;
    }

    @Override
    public long getRetryDelayMillis() {
        // Example: the config default of 1800 gives 1,800,000 ms; zero gives 30 minutes as well.
        return moreChannelStopInterval == 0 ? 30 * 60 * 1000
                : moreChannelStopInterval * 1000;
    }

    @Override
    public boolean isFastUpload() {
        //需要考虑流量控制的情况
        if (rateLimited) {
            return rateLimited;
        } else {
            return logRemoveSwitch;
        }
    }

    /**
     * 配置用于压缩对请求数据的长度，支持gzip或者不压缩
     *
     * @param url  上报的url
     * @param data 上报的数据
     * @return 返回状态
     */

    @Override
    public HttpResponse post(long insertTime, String url, byte[] data, int ftype, String tag) {
        // The response code stays 200 only when the body parses as JSON; a non-JSON body ends in
        // the catch with code -1.
        HttpResponse reponse = new HttpResponse();
        try {
            url = buildUrl(url);
            byte[] result;
            // ftype 1 sends the body gzip-compressed, any other value sends it uncompressed; the
            // encryption flag from config is passed in both cases.
            if (ftype == 1) {
                result = MonitorNetUtil.doPost(insertTime, url, data, MonitorNetUtil.CompressType.GZIP, tag, encryptSwitch);
            } else {
                result = MonitorNetUtil.doPost(insertTime, url, data, MonitorNetUtil.CompressType.NONE, tag, encryptSwitch);
            }
            // A successful send ends any back-off sequence, so a later throttle starts again at
            // the shortest pause.
            rateLimitStep = 0;
            rateLimitDuration = 0;
            reponse.code = 200;
            JSONObject jsonObject = new JSONObject(new String(result));

            try {
                // Errors from the debug and file upload handling are contained here so they can't
                // turn a delivered batch into a failure.
                applyConfigs(jsonObject);
            } catch (Throwable th) {
                th.printStackTrace();
            }
            reponse.body = jsonObject;
        } catch (Throwable th) {
            // Only HttpResponseException carries a status code; any other failure is reported as
            // -1 and doesn't trigger the pause.
            if (th instanceof HttpResponseException) {
                int statusCode = ((HttpResponseException) th).getStatusCode();
                reponse.code = statusCode;
            } else {
                reponse.code = -1;
            }
            // Throttling answers pause the reporter. Example: first 503 pauses 5 minutes, a second
            // without a success between pauses 15, the third and later pause 30.
            if (reponse.code == 503 || reponse.code == 509) {
                Log.e("monitor_response_code", "response code " + reponse.code);
                rateLimited = true;
                rateLimitStartTime = System.currentTimeMillis();
                if (monitorReporter != null) {
                    monitorReporter.setEnabled(false);
                }
                if (rateLimitStep == 0) {
                    rateLimitDuration = 5 * 60 * 1000;
                } else if (rateLimitStep == 1) {
                    rateLimitDuration = 15 * 60 * 1000;
                } else {
                    rateLimitDuration = 30 * 60 * 1000;
                }
                rateLimitStep++;
                //关闭debug上报
                uploadDebugSwitch = false;
            }
        }
        return reponse;
    }


    /**
     * Passes the "debug_settings" and "file_settings" objects from a post response to their upload
     * handlers, each gated by its own switch.
     */
    private void applyConfigs(JSONObject jsonObject) {
        //处理下发的日志和文件配置
        if (jsonObject != null && jsonObject.length() > 0) {
            JSONObject configs = jsonObject.optJSONObject("configs");
            if (configs != null && configs.length() > 0) {
                JSONObject debugSettings = configs.optJSONObject("debug_settings");
                if (debugSettings != null && debugSettings.length() > 0) {
                    if (uploadDebugSwitch) {
                        //上报debug日志
                        debugSettingsHandler.upload(debugSettings);
                    }
                }
                JSONObject fileSettings = configs.optJSONObject("file_settings");
                if (fileSettings != null && fileSettings.length() > 0) {
                    if (uploadFileSwitch) {
                        //上报文件
                        fileSettingsHandler.upload(fileSettings);
                    }
                }
            }
        }
    }

    /**
     * Drops the event when the URL is null or empty, error reporting is disabled, the URL is
     * blocked, or its host is on the image allow list; extra params are merged in before
     * recording.
     */
    void reportApiError(long duration,
                        long timestamp,
                        String url,
                        String ip,
                        String traceCode,
                        int status,
                        JSONObject params) {
        if (url == null || url.length() == 0 || disableReportError == 1) {
            return;
        }

        if (isInBlackList(url) || isImageHostAllowed(url)) {
            return;
        }
        JSONObject jsonObject = buildApiLog("api_error", duration, timestamp, url, ip, traceCode, status);
        mergeJson(jsonObject, params);
        if (jsonObject != null && jsonObject.length() > 0 && monitorReporter != null) {
            monitorReporter.recordLog("api_error", jsonObject.toString());
        }
    }

    /**
     * Blocked URLs, allowed image hosts and an offline device skip the event. Allowed URLs, or all
     * URLs when enable_net_stats is non-zero, go to the reporter; the rest go only to the trace
     * log when store_trace_log is 1.
     */
    void reportApiAll(long duration, long timestamp, String url, String ip, String traceCode, int status,
                      JSONObject params) {
        if (isInBlackList(url) || isImageHostAllowed(url) || !isNetOpen()) {
            return;
        }

        JSONObject jsonObject = buildApiLog("api_all", duration, timestamp, url, ip, traceCode, status);
        mergeJson(jsonObject, params);
        if (isInAllowList(url) || enableNetStats != 0) {
            if (jsonObject != null && monitorReporter != null) {
                monitorReporter.recordLog("api_all", jsonObject.toString());
            }
        } else {

            //给痕迹发一条数据
            if (storeTraceLog == 1) {
                TraceLog.store("api_all", jsonObject);
            }

        }
    }

    /**
     * Copies every key of src into dst, so params override same-named fields built by buildApiLog;
     * a failing put stops the copy midway.
     */
    private void mergeJson(JSONObject dst, JSONObject src) {
        if (dst == null || src == null || src.length() <= 0) {
            return;
        }
        try {
            Iterator<String> iterator = src.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                dst.put(key, src.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty log name or if building fails; trace_code is always present, as an
     * empty string when none is given.
     */
    private JSONObject buildApiLog(String logName,
                                   long duration,
                                   long timestamp,
                                   String url,
                                   String ip,
                                   String traceCode,
                                   int status) {
        JSONObject json = null;
        if (!TextUtils.isEmpty(logName)) {
            try {
                JSONObject innerJson = new JSONObject();
                innerJson.put("log_type", logName);
                innerJson.put("duration", duration);
                if (!TextUtils.isEmpty(url)) {
                    innerJson.put("uri", Uri.parse(url));
                }
                if (timestamp > 0) {
                    innerJson.put("timestamp", timestamp);
                }
                innerJson.put("status", status);
                if (!TextUtils.isEmpty(ip)) {
                    innerJson.put("ip", ip);
                }
                if (!TextUtils.isEmpty(traceCode)) {
                    innerJson.put("trace_code", traceCode);
                } else {
                    innerJson.put("trace_code", "");
                }
                innerJson.put("network_type", MonitorNetUtil.getNetworkType(appContext.getApplicationContext()).getValue());
                //增加session信息
                if (getInstance() != null && !TextUtils.isEmpty(getInstance().getSessionId())) {
                    innerJson.put("session_id", getInstance().getSessionId());
                }

                json = innerJson;
            } catch (Exception e) {
                //ignore
            }
        }

        return json;
    }


    /**
     * Records Dalvik PSS divided by 1024 and its ratio to the memory class, split by foreground or
     * background, at most once per memMonitorInterval seconds. Example: PSS 51200 and memory class
     * 256 give 50 and 50/256 ≈ 0.195.
     */
    private void reportMemory() {
        if (isMetricTypeAllowed("mem_monitor")) {
            long now = System.currentTimeMillis();
            if ((now - memMonitorLastTime) / 1000 > memMonitorInterval) {
                if (monitorReporter != null) {
                    long dalvikPss = SystemStatsUtil.getProcessDalvikPss(android.os.Process.myPid(), appContext);
                    long total = SystemStatsUtil.getMemoryClass(appContext);

                    if (dalvikPss > 0 && isLogSendEnabled()) {
                        if (!SystemStatsUtil.isAppForeground(appContext, appContext.getPackageName())) {
                            monitorReporter.recordSample("mem_monitor", "dalvik_mem_used_background", dalvikPss / 1024);
                        } else {
                            monitorReporter.recordSample("mem_monitor", "dalvik_mem_used_foreground", dalvikPss / 1024);
                        }

                    }
                    if (dalvikPss > 0 && total > 0 && isLogSendEnabled()) {
                        if (!SystemStatsUtil.isAppForeground(appContext, appContext.getPackageName())) {
                            monitorReporter.recordSample(
                                    "mem_monitor", "dalvikmem_background_used_rate",
                                    (float) (dalvikPss * 1.0 / 1024 / total));
                        } else {
                            monitorReporter.recordSample(
                                    "mem_monitor", "dalvikmem_foreground_used_rate",
                                    (float) (dalvikPss * 1.0 / 1024 / total));
                        }
                    }
                }
                // The timestamp advances even when nothing was recorded, so a skipped sample waits
                // a full interval.
                memMonitorLastTime = now;
            }
        }
    }

    /**
     * Each sample reads total and process CPU time twice, 360 ms apart, and records the process
     * share of the delta; samples build up in cpuStats until the window passes cpuMonitorInterval
     * seconds.
     */
    private void reportCpu() {
        if (isMetricTypeAllowed("cpu_monitor")) {
            long now = System.currentTimeMillis();
            if ((now - lastCpuSampleTime) / 1000 >= cpuSampleInterval) {
                lastCpuSampleTime = now;
                long cpuTime2 = SystemStatsUtil.getTotalCpuTime();
                long pCpuTime2 = SystemStatsUtil.getProcessCpuTime(android.os.Process.myPid());
                try {
                    // Blocks the calling flush thread for 360 ms to get a measurable CPU delta.
                    Thread.sleep(360);
                } catch (InterruptedException ignore) {
                    ignore.printStackTrace();
                }
                long cpuTime3 = SystemStatsUtil.getTotalCpuTime();
                long pCpuTime3 = SystemStatsUtil.getProcessCpuTime(android.os.Process.myPid());
                double cpuRate = (double) (pCpuTime3 - pCpuTime2) * 1.0 / (cpuTime3 - cpuTime2);
                // The first sample of a window only opens it; the window is checked against
                // cpuMonitorInterval from the second sample on.
                if (cpuStats == null) {
                    cpuStats = new CpuStats(now, cpuRate, cpuRate, cpuRate);
                } else {
                    cpuStats.sampleCount++;
                    cpuStats.totalRate += cpuRate;
                    if (cpuStats.minRate > cpuRate) {
                        cpuStats.minRate = cpuRate;
                    }
                    if (cpuStats.maxRate < cpuRate) {
                        cpuStats.maxRate = cpuRate;
                    }
                    // Example: with 60 s sampling and a 300 s window, the average and maximum are
                    // reported on the first sample taken more than 300 s after the window began,
                    // then a new window starts.
                    if ((now - cpuStats.startTime) / 1000 > cpuMonitorInterval) {
                        if (monitorReporter != null && isLogSendEnabled()) {
                            monitorReporter.recordSample("cpu_monitor", "cpu_rate_avg",
                                    (float) (cpuStats.totalRate / cpuStats.sampleCount));
                            monitorReporter.recordSample("cpu_monitor", "cpu_rate_max", (float) cpuStats.maxRate);
                        }
                        cpuStats = null;
                    }

                }
            }
        }

    }

    /**
     * Called on foreground and background transitions; each call reports and resets the traffic
     * buckets.
     */
    void setBackground(boolean inBackground) {
        this.inBackground = inBackground;
        reportTraffic(appContext, inBackground);
    }

    //落库流量相关信息
    private void saveTrafficInfo(Context appContext, String netType, long mobileTraffic, long wifiTraffic,
                                 long lastTotalTraffic, int trafficUploadSwitch) {
        try {
            if (appContext != null) {
                SharedPreferences preferences = appContext.getSharedPreferences("traffic_monitor_info", 0);
                SharedPreferences.Editor editor = preferences.edit();
                if (!TextUtils.isEmpty(netType)) {
                    editor.putString("net_type", netType);
                }
                editor.putLong("mobile_traffic", mobileTraffic);
                editor.putLong("wifi_traffic", wifiTraffic);
                editor.putLong("last_total_traffic", lastTotalTraffic);
                editor.putLong("collect_traffic_time", System.currentTimeMillis());
                editor.putInt("traffic_upload_switch", trafficUploadSwitch);
                editor.apply();
            }
        } catch (Throwable ignore) {
        }
    }

    //如果是后台，进行采样上报，每次运行周期只执行一次
    private void reportTraffic(Context appContext, boolean inBackground) {
        if (collectTrafficSwitch) {
            try {
                SharedPreferences preferences = appContext.getSharedPreferences("traffic_monitor_info", 0);
                String net_type = preferences.getString("net_type", null);
                long lastTotalTraffic = preferences.getLong("last_total_traffic", -1);
                long mobileTraffic = preferences.getLong("mobile_traffic", -1);
                long wifiTraffic = preferences.getLong("wifi_traffic", -1);
                int trafficUploadSwitch = preferences.getInt("traffic_upload_switch", 0);
                // Reports only when a net type was saved together with an upload switch of 1,
                // which saveTrafficInfo always writes as a set.
                if (net_type != null && trafficUploadSwitch == 1) {
                    // Example: stored wifi 2048, baseline 10000, total now 15000 on WIFI gives
                    // 7048, reported as 7048 / 1024 ≈ 6.88.
                    if (net_type.equals("WIFI")) {
                        wifiTraffic += (SystemStatsUtil.getAppTotalTraffic(appContext) - lastTotalTraffic);
                    }
                    if (net_type.equals("MOBILE")) {
                        mobileTraffic += (SystemStatsUtil.getAppTotalTraffic(appContext) - lastTotalTraffic);
                    }
                    if (monitorReporter != null && isMetricTypeAllowed("traffic_monitor")
                            && isLogSendEnabled()) {
                        if (inBackground) {
                            if (wifiTraffic > 0) {
                                monitorReporter.recordSample("traffic_monitor",
                                        "wifi_traffic_foreground",
                                        (float) (wifiTraffic * 1.0 / 1024));
                            }
                            if (mobileTraffic > 0) {
                                monitorReporter.recordSample("traffic_monitor",
                                        "mobile_traffic_foreground",
                                        (float) (mobileTraffic * 1.0 / 1024));
                            }
                            trafficBackgroundReported = false;
                        } else if (!trafficBackgroundReported) {
                            if (wifiTraffic > 0) {
                                monitorReporter.recordSample("traffic_monitor",
                                        "wifi_traffic_background",
                                        (float) (wifiTraffic * 1.0 / 1024));

                            }
                            if (mobileTraffic > 0) {
                                monitorReporter.recordSample("traffic_monitor",
                                        "mobile_traffic_background",
                                        (float) (mobileTraffic * 1.0 / 1024));
                            }
                            trafficBackgroundReported = true;
                        }
                    } else if (storeTraceLog == 1) {
                        if (inBackground) {
                            if (wifiTraffic > 0) {
                                reportFloatMetric("timer", "traffic_monitor", "wifi_traffic_foreground", (float) (wifiTraffic * 1.0 / 1024));
                            }
                            if (mobileTraffic > 0) {
                                reportFloatMetric("timer", "traffic_monitor", "mobile_traffic_foreground", (float) (mobileTraffic * 1.0 / 1024));
                            }

                        } else {
                            if (wifiTraffic > 0) {
                                reportFloatMetric("timer", "traffic_monitor", "wifi_traffic_background", (float) (wifiTraffic * 1.0 / 1024));
                            }
                            if (mobileTraffic > 0) {
                                reportFloatMetric("timer", "traffic_monitor", "mobile_traffic_background", (float) (mobileTraffic * 1.0 / 1024));
                            }
                        }

                    }
                }
                // Whatever was reported, a new period starts from the current total with empty
                // buckets on the current network.
                this.lastTotalTraffic = SystemStatsUtil.getAppTotalTraffic(appContext);
                this.trafficUploadSwitch = 1;
                netType = MonitorNetUtil.getNetworkTypeName(appContext);
                this.mobileTraffic = 0;
                this.wifiTraffic = 0;
                saveTrafficInfo(appContext, netType, this.mobileTraffic, this.wifiTraffic, this.lastTotalTraffic, this.trafficUploadSwitch);
            } catch (Throwable ignore) {
            }
        }
    }

    private final static String QUESTION = "?";
    private final static String STRING_AND = "&";
    private final static String STRING_EQUALS = "=";
    private final static String UTF_8 = "UTF-8";

    public String buildUrl(String url) {


        if (TextUtils.isDigitsOnly(url)) {
            return url;
        }

        if (paramProvider == null) {
            return url;
        }
        if (url.indexOf(QUESTION) < 0) {
            url = url + QUESTION;
        }
        if (url.endsWith(QUESTION)) {
            url = url + urlEncode("sdk_version", UTF_8) + STRING_EQUALS + urlEncode(String.valueOf(400), UTF_8);
        } else {
            url = url + STRING_AND + urlEncode("sdk_version", UTF_8) + STRING_EQUALS + urlEncode(String.valueOf(400), UTF_8);
        }

        Map<String, String> params = paramProvider.getCommonParams();
        if (params != null && params.size() > 0) {

            for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
                if (params.get(stringStringEntry.getKey()) != null) {
                    if (url.endsWith(QUESTION)) {
                        url = url
                                + urlEncode(stringStringEntry.getKey().toString(), UTF_8)
                                + STRING_EQUALS
                                + urlEncode((params.get(stringStringEntry.getKey())).toString(), UTF_8);
                    } else {
                        url = url + STRING_AND
                                + urlEncode(stringStringEntry.getKey().toString(), UTF_8)
                                + STRING_EQUALS
                                + urlEncode((params.get(stringStringEntry
                                .getKey())).toString(), UTF_8);
                    }
                }
            }
        }

        return url;
    }

    /**
     * Incorporate the specified value into an URL string.
     *
     * @param value   the value to incorporate
     * @param charset the charset to use for URL encoding
     * @return the URL encoded String
     */
    private static String urlEncode(String value, String charset) {
        String encoded;
        try {
            encoded = URLEncoder.encode(value, charset == null ? UTF_8 : charset);
        } catch (UnsupportedEncodingException impossible) {
            throw new IllegalArgumentException(impossible);
        }
        return encoded;
    }

    /**
     * 用于做网络判断，使用sdk自带的网络判断,
     */
    private void registerNetworkCheck() {
        NetworkUtils.setNetworkChecker(new NetworkUtils.NetworkChecker() {
            @Override
            public boolean isNetworkAvailable(Context context) {
                return MonitorNetUtil.isNetworkAvailable(context);
            }
        });
    }

    //上传底层日志
    private void startTraceUpload() {
        if (uploadTraceLogSwitch == 1) {
            TraceLog.upload();
        }
    }


    /**
     * Stores a metric in the trace log under the given type, with the service written as the
     * entry's "type" field, the name as "key" and the value.
     */
    private void reportFloatMetric(String type, String service, String name, float value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", service);
            jsonObject.put("key", name);
            jsonObject.put("value", value);
            TraceLog.store(type, jsonObject);
        } catch (Throwable th) {
        }
    }

    //判断图片是否是立即上报
    public boolean isImageHostAllowed(String url) {
        if (imageAllowList == null || imageAllowList.size() == 0) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            for (String allowedHost : imageAllowList) {
                if (host.equalsIgnoreCase(allowedHost)) {
                    return true;
                }
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Builds a new JSONObject holding every top-level key of commonParams, so callers can add keys
     * without changing the shared header; returns null when there are no params or copying fails.
     */
    public JSONObject getCommonParamsCopy() {
        try {
            if (commonParams == null) {
                return null;
            }
            Set<String> allStringNames = new HashSet<>();
            Iterator<String> iterator = commonParams.keys();
            while (iterator.hasNext()) {
                allStringNames.add(iterator.next());
            }
            String[] strings = new String[allStringNames.size()];
            strings = allStringNames.toArray(strings);
            JSONObject copyCommonParams = new JSONObject(commonParams, strings);
            return copyCommonParams;

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }


    /**
     * Supplies the query parameters added by buildUrl and the session id added to API logs.
     */
    public interface ParamProvider {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    /**
     * Work run on every reporter flush after memory and CPU sampling.
     */
    public interface PeriodicTask {
        void onTick();
    }

    public String getFileUploadUrl() {
        return fileUploadUrl;
    }


    /**
     * Totals for one CPU window; only the average and maximum are reported.
     */
    static class CpuStats {
        long startTime;
        double maxRate;
        double minRate;
        long sampleCount;
        double totalRate;

        /**
         * Starts a window with one sample; the caller passes the same rate for max, min and total.
         */
        public CpuStats(long startTime, double maxRate, double minRate, double totalRate) {
            this.startTime = startTime;
            this.maxRate = maxRate;
            this.minRate = minRate;
            this.sampleCount = 1;
            this.totalRate = totalRate;
        }


    }

    public String getSessionId() {
        return paramProvider != null ? paramProvider.getSessionId() : null;
    }

    /**
     * Registers for connectivity changes plus two custom actions; a registration failure is
     * swallowed and leaves traffic splitting off.
     */
    private void registerConnectivityReceiver(Context appContext) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("is_background");
            filter.addAction("is_foreground");
            appContext.registerReceiver(connectivityReceiver, filter);
        } catch (Throwable th) {
        }
    }

}
