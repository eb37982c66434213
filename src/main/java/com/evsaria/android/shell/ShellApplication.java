package com.evsaria.android.shell;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ComponentCallbacks2;
import android.os.Bundle;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.ProcessUtils;
import com.ss.android.deviceregister.config.DeviceRegisterConfig;
import com.ss.android.essay.module_applog.AppLogService;
import com.ss.android.socialbase.basenetwork.HttpClient;
import com.ss.android.socialbase.mi.settings.SettingService;
import com.ss.android.socialbase.basenetwork_ttnet.core.TtnetNetworkInitializer;
import com.ss.android.socialbase.downloader.downloader.DownloaderRegistry;
import com.ss.android.socialbase.launcher.action.TaskAction;
import com.ss.android.socialbase.launcher.constants.ProcessMode;
import com.ss.android.socialbase.launcher.constants.TaskThreadMode;
import com.ss.android.socialbase.launcher.a.LauncherEntry;
import com.ss.android.socialbase.launcher.task.LauncherTaskBuilder;
import com.evsaria.android.base.account.ActivityProvider;
import com.evsaria.android.base.app.AppInitializer;
import com.evsaria.android.base.app.AppSessionTracker;
import com.evsaria.android.base.network.SessionExpiredHandler;
import com.evsaria.android.base.download.HttpClientAdapter;
import com.evsaria.android.base.video.VideoPlayInitializer;
import com.evsaria.android.base.video2.VideoController;
import com.evsaria.android.i_account.AccountService;
import com.evsaria.android.i_chooser.ChooserService;
import com.evsaria.android.i_update.UpdateService;
import com.evsaria.android.i_message.MessageService;
import com.evsaria.android.i_push.PushService;
import com.evsaria.android.i_push.PushUIService;
import com.evsaria.android.base.update.UpdateConfig;
import com.evsaria.android.base.share.ShareConfig;
import com.evsaria.android.base.share.ShareTextProvider;
import com.evsaria.android.i_accuse.AccuseService;
import com.evsaria.android.i_gallery.GalleryService;
import com.evsaria.android.i_sharecontroller.IBaseShareService;
import com.evsaria.android.m_sharecontroller.service.ShareGalleryOpener;
import com.evsaria.android.mi.publish.PublishService;
import com.evsaria.android.base.publish.PublishManager;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.i_detail.DetailService;
import com.evsaria.android.mi.feed.repo.FeedRepoService;
import com.evsaria.superb.i_feedui.FeedUiModule;
import com.evsaria.android.base.jsbridge.WebBridgeRegistry;
import com.evsaria.android.shell.analytics.AppLogHolder;
import com.evsaria.android.shell.appinfo.ActivityCallbacks;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.shell.launch.ImageLoadMonitor;
import com.evsaria.android.shell.launch.LaunchTimer;
import com.evsaria.android.shell.fresco.MemoryCacheParamsSupplier;
import com.evsaria.android.shell.fresco.MemoryTrimRegistry;
import com.evsaria.android.shell.network.NetworkConfigImpl;
import com.evsaria.android.shell.network.UrlSigner;
import com.evsaria.android.shell.plugin.PluginInitializer;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.utils.MetaDataReader;
import com.evsaria.android.utils.url.ApiUrls;
import com.evsaria.frameworks.plugin.PluginApplication;
import com.evsaria.ies.uikit.base.UpdateServiceHolder;
import com.evsaria.ies.uikit.base.lifecycle.AppLifecycle;
import com.evsaria.router.Router;
import com.ss.android.girls.upload.UploadConfig;

import okhttp3.OkHttpClient;

/**
 * Application entry that only commits startup tasks to the launcher; each task's thread mode, and
 * for some a process mode, decide where it runs. Only tasks named in setDependencies wait for
 * other tasks.
 */
public class ShellApplication extends PluginApplication {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        // Runs before any task is committed, so the base class setup comes before every task
        // below.
        super.onCreate();

        // initAppInfo comes first and runs on the main thread immediately, because the AppLog task
        // passes AppInfo.getInstance(), which stays null until AppInfo.create has run.
        initAppInfo();
        initActivityCallbacks();
        initServiceManager();
        initSessionTracking();
        initSettings();
        initVideo();
        initAccount();
        initUserCenter();
        initFeedRepo();
        initPublish();
        initShare();
        initAccuse();
        initUpdate();
        initNetwork();
        initAppLogConfigUpdate();
        initAppLog();
        initPush();
        initRouter();
        initWebBridges();
        initStorage();
        initFresco();
        initMediaPreview();
        // Dispatches the tasks committed above, in that order.
        LauncherEntry.getInstance(this).launchAll();
    }

    /**
     * Registers the start-up work that needs AppLog's ids as its config listener, before
     * initAppLog, which waits for this task's id.
     */
    private void initAppLogConfigUpdate() {
        LauncherTaskBuilder.newBuilder()
                .setId(R.string.init_applog_config_update)
                .setName(getResources().getString(R.string.init_applog_config_update))
                .setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        AppLog.addConfigUpdateListener(AppInitializer.getInstance(ShellApplication.this));
                    }
                })
                .commit();
    }

    private void initActivityCallbacks() {
        LauncherTaskBuilder.newBuilder().setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        ShellApplication.this.registerActivityLifecycleCallbacks(new ActivityCallbacks() {
                            @Override
                            public void onActivityResumed(Activity activity) {
                                HttpClient.getInstance().onActivityResumed(activity);
                            }

                            @Override
                            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                                LaunchTimer.instance.onActivityCreated();
                                // AppLog initializes on an IO thread and may still be running when
                                // the first activity is created. The launch event is reported only
                                // once the init_applog task has finished, and is skipped for that
                                // activity otherwise.
                                if (LauncherEntry.getInstance(activity).isFinished(R.string.init_applog)) {
                                    AppLogHolder.getInstance().onAppLaunch(activity);
                                }
                            }
                        });
                    }
                })
                .commit();
    }

    /**
     * Runs on the main thread after the service manager, before any activity: the session tracker
     * hears every activity's resume and pause, the foreground changes and AppLog's sessions, and a
     * reply whose status says the session expired goes to the session-expired handler.
     */
    private void initSessionTracking() {
        LauncherTaskBuilder.newBuilder().setProcessMode(ProcessMode.ALL)
                .setName("initSessionTracking")
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        AppLifecycle.register(AppSessionTracker.getInstance());
                        AppLifecycle.attach(ShellApplication.this);
                        AppLog.addSessionListener(AppSessionTracker.getInstance());
                        NetworkConfigImpl.setResultCallback(SessionExpiredHandler.INSTANCE);
                    }
                })
                .commit();
    }

    private void initAppInfo() {
        LauncherTaskBuilder.newBuilder().setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        // Only the first create call stores the application. Later calls return
                        // the existing instance unchanged.
                        AppInfo.create(new AppInfo.Builder().setApplication(ShellApplication.this));
                    }
                })
                .commit();
    }

    /**
     * The id init_sm lets initAppLog wait for this task. ServiceLocator must be initialized before
     * any getService call.
     */
    private void initServiceManager() {
        LauncherTaskBuilder.newBuilder()
                .setId(R.string.init_sm)
                .setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setName(getResources().getString(R.string.init_sm))
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        ServiceLocator.getInstance().init(ShellApplication.this);
                    }
                })
                .commit();
    }

    /**
     * Runs right after initServiceManager, on the main thread, so the settings service has its
     * base URL and the settings kept from the last run before anything reads or fetches them.
     */
    private void initSettings() {
        LauncherTaskBuilder.newBuilder()
                .setName("initSettings")
                .setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        SettingService settings = ServiceLocator.getInstance().getService(SettingService.class);
                        settings.initialize(ShellApplication.this, ApiUrls.API_HOST);
                        settings.loadNecessary();
                        settings.loadAsync();
                    }
                })
                .commit();
    }

    /**
     * Runs on the main thread after the service manager and the settings, so the player and
     * preload services get the app's config, helper and reporter before any screen plays.
     */
    private void initVideo() {
        LauncherTaskBuilder.newBuilder()
                .setName("initVideo")
                .setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        VideoPlayInitializer.init(ShellApplication.this);
                    }
                })
                .commit();
    }

    /**
     * Runs on the main thread after the service manager, so the account service has its context
     * and activity lookup, and the saved session is back, before any screen or request asks.
     */
    private void initAccount() {
        LauncherTaskBuilder.newBuilder()
                .setName("initAccount")
                .setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        AccountService account = ServiceLocator.getInstance().getService(AccountService.class);
                        account.init(ShellApplication.this, ActivityProvider.INSTANCE);
                        // Its four strings are the WeChat key (the share config's WeChat app id),
                        // WeChat's platform id, the QQ key (the app has no QQ app id) and QQ's.
                        account.updateUserInfo(new ShareConfig(ShellApplication.this).getTitleText(), "weixin",
                                "", "qzone_sns");
                    }
                })
                .commit();
    }

    /**
     * Runs on the main thread after the service manager, so the user centre follows the
     * account's user id and restores the saved user before any screen asks who is logged in.
     */
    private void initUserCenter() {
        LauncherTaskBuilder.newBuilder()
                .setName("initUserCenter")
                .setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        ServiceLocator.getInstance().getService(UserCenterService.class)
                                .initUserCenter(ShellApplication.this);
                    }
                })
                .commit();
    }

    /**
     * Runs on the main thread after the account task, so the feed caches, the comment cache and
     * the account-switch cleanup have their context and the account service before any list loads.
     */
    private void initFeedRepo() {
        LauncherTaskBuilder.newBuilder()
                .setName("initFeedRepo")
                .setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        ServiceLocator.getInstance().getService(FeedRepoService.class)
                                .init(ShellApplication.this);
                        // The feed UI module registers its cells when first looked up; a screen
                        // opened by its route may come before the home tab does.
                        ServiceLocator.getInstance().getService(FeedUiModule.class);
                        // The detail module's "my comment" cells join the feed lists (its
                        // clearDetailCache registers them).
                        ServiceLocator.getInstance().getService(DetailService.class).clearDetailCache();
                    }
                })
                .commit();
    }

    /**
     * Runs on the main thread after the service manager: the update service gets its check
     * address, app id and channel, and push messages that ask for an update check reach it.
     */
    private void initUpdate() {
        LauncherTaskBuilder.newBuilder()
                .setName("initUpdate")
                .setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        final UpdateService update = ServiceLocator.getInstance().getService(UpdateService.class);
                        update.setDepend(ShellApplication.this, UpdateConfig.INSTANCE);
                        UpdateServiceHolder.setUpdateService(new UpdateServiceHolder.UpdateService() {
                            @Override
                            public void checkUpdate(Context context) {
                                update.checkUpdate();
                            }
                        });
                    }
                })
                .commit();
    }

    /**
     * Runs on the main thread after the service manager, so the share service has its channel
     * keys and default texts before any share panel is built, and the gallery's share button
     * finds its opener. The gallery part is skipped while no gallery module is there.
     */
    private void initShare() {
        LauncherTaskBuilder.newBuilder()
                .setName("initShare")
                .setProcessMode(ProcessMode.MAIN)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        IBaseShareService share = ServiceLocator.getInstance().getService(IBaseShareService.class);
                        share.setShareTextSource(new ShareConfig(ShellApplication.this));
                        share.setShareInfo(new ShareTextProvider());
                        GalleryService gallery = ServiceLocator.getInstance().getService(GalleryService.class);
                        if (gallery != null) {
                            gallery.setGalleryOpener(new ShareGalleryOpener());
                        }
                    }
                })
                .commit();
    }

    /**
     * Runs on the main thread after the service manager; the report reasons load in the
     * background (the bundled list when the server fails), before any report dialog opens.
     */
    private void initAccuse() {
        LauncherTaskBuilder.newBuilder()
                .setName("initAccuse")
                .setProcessMode(ProcessMode.MAIN)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        ServiceLocator.getInstance().getService(AccuseService.class).init(ShellApplication.this);
                    }
                })
                .commit();
    }

    /**
     * Runs on the main thread after the feed task. The uploader gets its user key for the groups
     * posts and comments upload under, the publish queue gets its context and restores the saved
     * posts, and the feed's fake cells follow the queue's posts.
     */
    private void initPublish() {
        LauncherTaskBuilder.newBuilder()
                .setName("initPublish")
                .setProcessMode(ProcessMode.MAIN)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        String userKey = String.valueOf(AppInfo.getInstance().getAid());
                        UploadConfig.putHeader("publish", userKey);
                        UploadConfig.putHeader("comment", userKey);
                        ServiceLocator.getInstance().getService(PublishService.class)
                                .initPublish(ShellApplication.this);
                        PublishManager.INSTANCE.registerPublishListener();
                    }
                })
                .commit();
    }

    /**
     * Runs off the main thread. Its id init_network is a dependency of initAppLog, so HttpClient
     * and UrlSigner are both set up before AppLog starts.
     */
    private void initNetwork() {
        LauncherTaskBuilder.newBuilder()
                .setId(R.string.init_network)
                .setName(getResources().getString(R.string.init_network))
                .setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.IO_INTENSIVE)
                .setPriority(0)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        TtnetNetworkInitializer initializer = new TtnetNetworkInitializer();
                        NetworkConfigImpl config = new NetworkConfigImpl();
                        HttpClient.getInstance().init(initializer, config);
                        // File downloads go through the same client, with its headers and params.
                        DownloaderRegistry.setHttpService(new HttpClientAdapter());
                        // Runs after HttpClient.init in the same task, so the client exists before
                        // security is set up.
                        UrlSigner.initSecurity(ShellApplication.this);
                    }
                })
                .commit();
    }

    /**
     * Starts only after the tasks with ids init_sm, init_network and init_applog_config_update
     * have finished.
     */
    private void initAppLog() {
        LauncherTaskBuilder.newBuilder()
                .setId(R.string.init_applog)
                .setName(getResources().getString(R.string.init_applog))
                .setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.IO_INTENSIVE)
                .setDependencies(R.string.init_sm, R.string.init_network, R.string.init_applog_config_update)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        // The host is set before appLog.init, so device registration during init
                        // already uses it.
                        DeviceRegisterConfig.setHost("api.appserver.example");
                        AppLogService appLog = ServiceLocator.getInstance().getService(AppLogService.class);
                        // With no AppLogService available, init is skipped. AppLogHolder's proxy
                        // then returns null for every call.
                        if (appLog == null) {
                            return;
                        }
                        // Falls back to an empty string when the release_build meta-data key is
                        // absent.
                        String releaseBuild = MetaDataReader.getInstance(ShellApplication.this).getString("release_build", "");
                        appLog.init(ShellApplication.this, releaseBuild, AppInfo.getInstance());
                    }
                })
                .commit();
    }

    /**
     * Runs after AppLog has its ids: the push UI and message modules find the current activity
     * through the session tracker, the push SDK gets its callback and the notification settings,
     * the red badge starts, and the device id is registered for push.
     */
    private void initPush() {
        LauncherTaskBuilder.newBuilder()
                .setName("initPush")
                .setProcessMode(ProcessMode.ALL)
                .setThreadMode(TaskThreadMode.IO_INTENSIVE)
                .setDependencies(R.string.init_applog)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        ServiceLocator.getInstance().getService(PushUIService.class).setActivityProvider(ActivityProvider.INSTANCE);
                        ServiceLocator.getInstance().getService(MessageService.class)
                                .setActivityProvider(ShellApplication.this, ActivityProvider.INSTANCE);
                        PushService push = ServiceLocator.getInstance().getService(PushService.class);
                        push.init();
                        push.showPushNotification(ShellApplication.this, getString(R.string.app_name),
                                R.drawable.status_icon, null, null, 0);
                        push.start(ShellApplication.this);
                        push.registerPush(ShellApplication.this);
                    }
                })
                .commit();
    }

    private void initRouter() {
        LauncherTaskBuilder.newBuilder()
                .setId(R.string.init_router)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setName(getResources().getString(R.string.init_router))
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        Router.init(ShellApplication.this);
                        // The scheme is registered right after init, so routes using it resolve as
                        // soon as this task ends.
                        Router.registerScheme("bds");
                    }
                })
                .commit();
    }

    /**
     * Registers the functions H5 pages may call and the page link handlers, before any page opens.
     */
    private void initWebBridges() {
        LauncherTaskBuilder.newBuilder()
                .setName("initWebBridges")
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        WebBridgeRegistry.registerBridges();
                    }
                })
                .commit();
    }

    /**
     * Has no id, so no other task can declare a dependency on it.
     */
    private void initStorage() {
        LauncherTaskBuilder.newBuilder()
                .setName("initSaveu")
                .setThreadMode(TaskThreadMode.CPU_INTENSIVE)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        PluginInitializer.registerCallbacks(ShellApplication.this);
                    }
                })
                .commit();
    }

    private void initFresco() {
        LauncherTaskBuilder.newBuilder()
                .setId(R.string.init_fresco)
                .setName(getResources().getString(R.string.init_fresco))
                .setThreadMode(TaskThreadMode.IO_INTENSIVE)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        // The memory cache supplier sizes the bitmap cache from this
                        // ActivityManager.
                        ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
                        OkHttpClient okHttpClient = new OkHttpClient();
                        ImagePipelineConfig pipelineConfig =
                                OkHttpImagePipelineConfigFactory.newBuilder(ShellApplication.this, okHttpClient)
                                        .setDownsampleEnabled(true)
                                        .setBitmapMemoryCacheParamsSupplier(new MemoryCacheParamsSupplier(am))
                                        .setMemoryTrimmableRegistry(MemoryTrimRegistry.getInstance()).build();
                        Fresco.initialize(ShellApplication.this, pipelineConfig);
                        FrescoHelper.setLoadCallback(ImageLoadMonitor.instance);
                    }
                })
                .commit();
    }

    /**
     * Gives the chooser the app's media preview and video cut service, once at start, before any
     * screen opens a chooser; the chooser also starts its media manager here.
     */
    private void initMediaPreview() {
        LauncherTaskBuilder.newBuilder()
                .setName("initMediaPreview")
                .setProcessMode(ProcessMode.MAIN)
                .setThreadMode(TaskThreadMode.MAIN_RIGHT_NOW)
                .setAction(new TaskAction() {
                    @Override
                    public void run() {
                        ServiceLocator.getInstance().getService(ChooserService.class)
                                .registerMediaPreview(ShellApplication.this, new VideoController());
                    }
                })
                .commit();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the main process trims image caches. Other processes stop after the framework
        // callback.
        if (!ProcessUtils.isMainProcess(this)) {
            return;
        }
        // Maps four framework levels to Fresco trim types: UI_HIDDEN 20, RUNNING_MODERATE 5,
        // RUNNING_LOW 10, BACKGROUND 40. Any other level, such as RUNNING_CRITICAL 15, gets no
        // registry trim here.
        if (ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN == level) {
            MemoryTrimRegistry.getInstance().trimMemory(MemoryTrimType.OnAppBackgrounded);
        } else if (ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE == level) {
            MemoryTrimRegistry.getInstance()
                    .trimMemory(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
        } else if (ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW == level) {
            MemoryTrimRegistry.getInstance().trimMemory(MemoryTrimType.OnCloseToDalvikHeapLimit);
        } else if (ComponentCallbacks2.TRIM_MEMORY_BACKGROUND == level) {
            MemoryTrimRegistry.getInstance()
                    .trimMemory(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
        }

        // MODERATE is 60, so COMPLETE (80) also clears the memory caches. BACKGROUND (40) only
        // gets the registry trim above.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            // We have low memory, flush any necessary caches.
            try {
                // Fresco is initialized by a background task and may not be ready yet. Any
                // exception from the pipeline is swallowed.
                Fresco.getImagePipeline().clearMemoryCaches();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
