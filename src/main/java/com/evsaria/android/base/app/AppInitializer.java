/*
 * Keeps one process-wide AppInitializer that reacts to the logging library's readiness callback.
 * When that callback fires, it fetches settings, sets up plugins and monitoring, and configures
 * the offline web client. getInstance must run first with the Application, because it stores the
 * only context every later step uses; a later call with another Application keeps the first one.
 * The install and device IDs decide what runs: the settings fetch and the device-ID update need
 * both, plugin setup needs only the device ID, and the rest runs regardless. onConfigUpdated and
 * onSettingChanged do nothing.
 */
package com.evsaria.android.base.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.ProcessUtils;
import com.evsaria.android.base.app.settings.SettingsListener;
import com.evsaria.android.base.app.settings.SettingsProvider;
import com.evsaria.android.i_account.AccountService;
import com.evsaria.android.i_message.MessageService;
import com.evsaria.android.i_push.PushService;
import com.evsaria.android.utils.DebugUtils;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.android.shell.launch.MonitorReporter;
import com.evsaria.android.shell.plugin.PluginInitializer;
import com.evsaria.android.web.gecko.GeckoLogListener;
import com.evsaria.android.web.gecko.WebOfflineManager;
import com.evsaria.common.utility.android.ManifestData;
import com.evsaria.ies.geckoclient.ChannelConfig;
import com.evsaria.ies.geckoclient.GeckoClient;
import com.evsaria.ies.servicemanager.ServiceManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AppInitializer implements AppLog.ConfigUpdateListener {
    /**
     * volatile so that, under double-checked locking, another thread never sees a partly built
     * instance.
     */
    private static volatile AppInitializer sInstance;
    /**
     * Set only together with sInstance inside the lock, so it holds the Application from the very
     * first getInstance call.
     */
    private static Context appContext;


    /**
     * The unlocked check skips the lock once the instance exists; the locked check stops two
     * racing threads from both creating it.
     */
    public static AppInitializer getInstance(Application application) {
        if (sInstance == null) {
            synchronized (AppInitializer.class) {
                if (sInstance == null){
                    sInstance = new AppInitializer();
                    appContext = application;
                }
            }
        }
        return sInstance;
    }

    private AppInitializer() {

    }

    @Override
    public void onConfigUpdated(JSONObject jsonObject) {

    }

    @Override
    public void onAppLogReady() {
        // 首先判断AppLog环境是否OK
        if (!TextUtils.isEmpty(AppLog.getInstallId()) && !TextUtils.isEmpty(AppLog.getDeviceId())){
            // Reached only when both IDs are non-empty; the loaded settings go to
            // SettingsListener, which finishes network setup.
            SettingsProvider.getProxy().fetchSettings(appContext, new SettingsListener());
            AccountService accountService = ServiceManager.create(AccountService.class);
            if(accountService != null){
                accountService.openLoginPage();
            }
            // Restricted to the main process, so the device-ID update runs once rather than in
            // every process of the app.
            if (ProcessUtils.isMainProcess(appContext)){
                DidDetector.instance.updateDid(AppLog.getDeviceId());
            }
        }

        // Needs only the device ID, so plugin setup can go ahead while the install ID is still
        // empty.
        if (!TextUtils.isEmpty(AppLog.getDeviceId())){
            initShell();
        }
        PushService pushService = ServiceManager.create(PushService.class);
        if (pushService != null){
            pushService.stop(appContext);
        }
        MessageService messageService = ServiceManager.create(MessageService.class);
        if (messageService != null){
            messageService.dismissAll();
        }
        // Runs on TaskExecutor rather than on the callback's thread; SettingsListener can also
        // reach MonitorReporter.init.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MonitorReporter.init(appContext);
            }
        });
        // Runs on every call, passing an empty user ID while no device ID exists yet.
        initWeb();
    }

    @Override
    public void onSettingChanged(boolean supportSslOld) {

    }

    private void initShell(){
        if (ProcessUtils.isMainProcess(appContext)) {
            PluginInitializer.init(appContext);
        }
    }

    private void initWeb() {
        WebOfflineManager.getInstance().init(appContext);

        // Debuggable builds use appSecret and other builds use appKey; the same check below turns
        // on GeckoClient debugging.
        String secret = DebugUtils.isDebuggable(appContext) ? WebOfflineManager.appSecret : WebOfflineManager.appKey;
        String versionName = ManifestData.getString(appContext, "SS_VERSION_NAME");
        String userId = AppLog.getDeviceId();
        String channel = WebOfflineManager.getInstance().getChannel(appContext);
        if (DebugUtils.isDebuggable(appContext)) {
            GeckoClient.enableDebug();
        }

        // GeckoClient.init comes before newBuilder. Any Exception from setup or the update check
        // is printed and goes no further than here.
        try {
            GeckoClient.init(appContext, secret, versionName, TextUtils.isEmpty(userId) ? "" : userId);
            // Builds a client for the channel from WebOfflineManager, with 60-second read and
            // connect timeouts and a fixed host, then calls checkUpdate with an empty String
            // array.
            GeckoClient.newBuilder(appContext, channel, WebOfflineManager.offlineChannel).
                    listener(new GeckoLogListener()).
                    readTimeout(60, TimeUnit.SECONDS).
                    host("api.service.example").
                    connectTimeout(60, TimeUnit.SECONDS).
                    channelConfig(new ChannelConfig(WebOfflineManager.channelKey)).
                    build().checkUpdate(new String[0]);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
