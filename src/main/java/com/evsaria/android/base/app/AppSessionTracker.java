/*
 * Tracks foreground time across activities and forwards activity and foreground events to the
 * logging, settings, location, push, message, account and monitor services fetched from
 * ServiceManager. onActivityResumed records resumeTime and a weak reference to the activity.
 * onActivityPaused adds the seconds since then to totalDuration and sessionDuration, records
 * pauseTime and clears the reference, so each pause is expected to follow the resume of the same
 * activity. A resume more than three minutes after the last pause resets sessionDuration. Each
 * lookup from ServiceManager is null-checked, so an absent module is skipped.
 */
package com.evsaria.android.base.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.common.applog.AppLog;
import com.ss.android.essay.module_applog.AppLogService;
import com.evsaria.android.base.BaseApplication;
import com.evsaria.android.base.app.settings.SettingsListener;
import com.evsaria.android.base.app.settings.SettingsProvider;
import com.evsaria.android.base.test.CoverageUploader;
import com.evsaria.android.i_account.AccountService;
import com.evsaria.android.i_message.MessageService;
import com.evsaria.android.i_push.PushService;
import com.evsaria.android.location.LocationUploadHelper;
import com.evsaria.android.location.SysLocationHelper;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.framwork.core.monitor.MonitorLogger;
import com.evsaria.ies.servicemanager.ServiceManager;
import com.evsaria.ies.uikit.base.lifecycle.ActivityLifecycleListener;
import com.evsaria.ies.uikit.base.lifecycle.ActivityResultListener;
import com.evsaria.ies.uikit.base.lifecycle.AppAttachListener;
import com.evsaria.ies.uikit.base.lifecycle.AppForegroundListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AppSessionTracker implements AppLog.SessionListener, WeakHandler.IHandler, ActivityLifecycleListener,
        ActivityResultListener, AppForegroundListener, AppAttachListener {

    private static volatile AppSessionTracker sInstance;
    /**
     * Seconds of foreground time summed over every pause; this class never resets it.
     */
    public long totalDuration = 0L;
    /**
     * Seconds in the current session; onActivityResumed sets it to zero after a gap of more than
     * 180000 ms since the last pause.
     */
    public long sessionDuration = 0L;
    /**
     * Wall-clock millis of the last resume; volatile so a read from another thread sees the latest
     * value.
     */
    public volatile long resumeTime = 0L;
    /**
     * Millis of the last pause; it starts at 0, so the first resume always sees a huge gap and
     * zeroes sessionDuration, which is already 0.
     */
    protected volatile long pauseTime = 0L;
    /**
     * Held weakly so the tracker does not keep a finished activity alive; onActivityPaused clears
     * it.
     */
    public WeakReference<Activity> currentActivityRef;

    private AppSessionTracker() {
    }

    public static AppSessionTracker getInstance() {
        if (sInstance == null) {
            synchronized (AppSessionTracker.class) {
                if (sInstance == null){
                    sInstance = new AppSessionTracker();
                }
            }
        }

        return sInstance;
    }

    @Override
    public void onAttach(Context ctx) {
    }

    @Override
    public void onSessionIdChanged(long sessionId) {
    }

    @Override
    public void onEventSent(long eventId, String tag, JSONObject jsonObject) {
    }

    @Override
    public void onEventLogged(long eventId, String tag, JSONObject jsonObject) {
    }

    @Override
    public void handleMsg(Message msg) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppLogService appLogService = ServiceManager.create(AppLogService.class);
        if (appLogService != null){
            appLogService.onActivityStart(activity);
        }

        // 首先判断AppLog环境是否OK
        if (!TextUtils.isEmpty(AppLog.getInstallId()) && !TextUtils.isEmpty(AppLog.getDeviceId())){
            SettingsProvider.getProxy().fetchSettings(activity, new SettingsListener());
        }
        // Despite its name, this local holds the resume time; this.pauseTime is the field stored
        // at the last pause.
        long pauseTime = System.currentTimeMillis();
        this.currentActivityRef = new WeakReference<Activity>(activity);
        this.resumeTime = pauseTime;
        // Example: paused at 1,000,000 ms and resumed at 1,200,000 ms gives a 200,000 ms gap,
        // which is over 180000, so the session restarts; a 100,000 ms gap keeps adding to it.
        if (pauseTime - this.pauseTime > 180000L) {
            this.sessionDuration = 0L;
        }

        SysLocationHelper.getInstance(activity).start();
        LocationUploadHelper.getInstance(activity).tryStartUploadJob();
        // Gives MainHelper the activity on which a delayed update is later started.
        MainHelper.INSTANCE.setCurrentActivity(activity);
        PushService pushService = ServiceManager.create(PushService.class);
        if (pushService != null){
            pushService.bindActivity(activity);
        }
        MessageService messageService = ServiceManager.create(MessageService.class);
        if (messageService != null){
            messageService.attachActivity(activity);
        }
    }

    /**
     * Returns null before the first resume, after a pause has cleared the reference, or once the
     * activity has been collected.
     */
    public Activity getCurrentActivity() {
        return this.currentActivityRef != null ? (Activity)this.currentActivityRef.get() : null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLogService appLogService = ServiceManager.create(AppLogService.class);
        if (appLogService != null){
            appLogService.onPause(activity);
        }
        long pauseTime = System.currentTimeMillis();
        Activity currentActivity = this.currentActivityRef != null ? (Activity)this.currentActivityRef.get() : null;
        long duration;
        // A pause with no matching resume (reference cleared or collected, or a different
        // activity) counts a fixed 5 seconds instead of a measured time.
        if (currentActivity == null || currentActivity != activity) {
            // 若Activity不是目前的，则添加打散时间
            duration = 5L;
        } else {
            // Integer division: resumed at 10,000 ms and paused at 13,700 ms gives 3 seconds; a
            // stay under one second gives 0, which becomes 2.
            duration = (pauseTime - this.resumeTime) / 1000L;
            if (duration <= 0L) {
                duration = 2L;
            }
        }

        this.totalDuration += duration;
        this.sessionDuration += duration;
        this.pauseTime = pauseTime;
        // After this clear, a second pause before the next resume takes the 5-second branch.
        if (this.currentActivityRef != null) {
            this.currentActivityRef.clear();
        }
        // Goes through SettingsProvider's proxy, which does nothing and returns null while no
        // SettingService is registered.
        SettingsProvider.getProxy().save(activity);

        PushService pushService = ServiceManager.create(PushService.class);
        if (pushService != null){
            pushService.unbindActivity(activity);
        }
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Always returns false without looking at the result.
        return false;
    }

    /**
     * Turns the message service, monitor logging and account auto-login on when the app comes to
     * the foreground and off when it goes to the background.
     */
    @Override
    public void onForegroundChanged(boolean foreground) {
        MessageService messageService = ServiceManager.create(MessageService.class);
        if (messageService != null){
            messageService.setEnabled(BaseApplication.getInstance(), foreground);
        }
        MonitorLogger.setMonitorEnabled(foreground);
        AccountService accountService = ServiceManager.create(AccountService.class);
        if (accountService != null){
            accountService.setAutoLogin(foreground);
        }
        CoverageUploader.startCoverageUpload((AppInfo.getInstance().getApplication()));
    }

    /**
     * Called from MainHelper.onAppQuit; stops the system location updates that each resume starts.
     */
    public void stopServices() {
        SysLocationHelper.getInstance(BaseApplication.getInstance()).stop();
        CoverageUploader.startCoverageUpload((AppInfo.getInstance().getApplication()));
    }
}
