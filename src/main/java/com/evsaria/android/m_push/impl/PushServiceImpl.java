/*
 * Implements PushService on top of the push library. Loading the class sets the library's four API
 * base URLs and a group of feature flags, one of which depends on the app's manifest meta-data.
 * showPushNotification registers PushCallback, initializes MessageAppManager with the notification
 * values and sets up the sync account. start, stop and registerPush drive the red badge settings.
 * bindActivity and unbindActivity tie the badge helper and PushUIService to an activity's
 * lifecycle.
 */
package com.evsaria.android.m_push.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ss.android.common.applog.AppLog;
import com.ss.android.newmedia.redbadge.b_2;
import com.ss.android.pushmanager.a;
import com.ss.android.pushmanager.b;
import com.ss.android.pushmanager.client.MessageAppManager;
import com.ss.android.pushmanager.d;
import com.ss.android.pushmanager.e;
import com.evsaria.android.i_push.PushService;
import com.evsaria.android.i_push.PushUIService;
import com.evsaria.android.m_push.PushAccountProvider;
import com.evsaria.android.m_push.PushCallback;
import com.evsaria.android.shell.ShellApplication;
import com.evsaria.android.shell.analytics.AppLogHolder;
import com.evsaria.android.utils.url.ApiUrls;
import com.evsaria.ies.servicemanager.ServiceLocator;

import java.util.HashMap;

import org.json.JSONObject;

public class PushServiceImpl implements PushService {

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile PushService instance = null;

    static {
        // The static block runs once, when the class is first initialized, before any instance
        // exists.
        a.a = ApiUrls.buildHttpsBase("baseapi.service.example");
        a.b = ApiUrls.buildHttpsBase("subapi.service.example");
        a.c = ApiUrls.buildHttpsBase("ichannel.service.example");
        a.d = ApiUrls.buildHttpsBase("secapi.service.example");

        // Requires the application context to be available when the class loads; if the package
        // lookup fails, the flag below is left unset.
        Context context = ShellApplication.getAppContext();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(applicationInfo != null && applicationInfo.metaData != null) {
            // The flag passed to c() is true only when the meta-data holds the message-secret key;
            // when applicationInfo or metaData is null, c() is not called at all.
            boolean hasUmengSecret = applicationInfo.metaData.containsKey("UMENG_MESSAGE_SECRET");
            e.a().c(hasUmengSecret);
        }
        // The remaining flags are set to fixed values on every class load.
        e.a().b(false);
        e.a().f(false);
        e.a().d(true);
        e.a().a(true);
        e.a().e(false);
        e.a().h(false);
        e.a().g(false);
    }

    public static PushService getInstance() {
        // The first check skips locking once the instance exists; the second stops two threads
        // that both passed the first from building two instances.
        if (instance == null) {
            synchronized (PushServiceImpl.class) {
                if (instance == null) {
                    instance = new PushServiceImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void init() {
    }

    @Override
    public void showPushNotification(final Context context, final String notifyTitle, final int iconResId, final String notifyContent, final String notifyUrl, final int notifyId) {
        // Each call registers a new PushCallback and passes the arguments to initOnApplication
        // through an anonymous b whose getters return them unchanged.
        d.a(new PushCallback());
        MessageAppManager.inst().initOnApplication(context.getApplicationContext(), new b() {
            @Override
            public Context a() {
                // Returns the caller's context as given, while initOnApplication itself receives
                // the application context.
                return context;
            }

            @Override
            public String b() {
                return notifyTitle;
            }

            @Override
            public int c() {
                return iconResId;
            }

            @Override
            public String d() {
                return notifyContent;
            }

            @Override
            public String e() {
                return notifyUrl;
            }

            @Override
            public int f() {
                return notifyId;
            }
        });

        // The account step changes sync settings only the first time the account is created.
        new PushAccountProvider().setupSyncAccount(context);
    }

    @Override
    public void start(Context context) {
        // Three settings on the red badge object for the application context: a(true), a("{}")
        // with an empty JSON object, and b(true).
        com.ss.android.newmedia.redbadge.b.a.a(context.getApplicationContext()).a(true);
        com.ss.android.newmedia.redbadge.b.a.a(context.getApplicationContext()).a("{}");
        com.ss.android.newmedia.redbadge.b.a.a(context.getApplicationContext()).b(true);
    }

    @Override
    public void stop(Context context) {
        // An empty map is handed to AppLog.a and then, as AppLog.a leaves it, to
        // handleAppLogUpdate.
        HashMap<String, String> params = new HashMap<>();
        AppLog.a(params);
        MessageAppManager.inst().handleAppLogUpdate(context, params);
        b_2.a(context.getApplicationContext()).c();
    }

    @Override
    public void sendPushMessage(final Context context,
                                final long id,
                                final boolean isClick,
                                final String event,
                                final JSONObject json) {
        // Passes every argument through unchanged to the message manager's click tracking.
        MessageAppManager.inst().trackClickPush(context, id, isClick, event, json);
    }

    @Override
    public void bindActivity(final Activity activity) {
        // bindActivity and unbindActivity pair the badge helper's a() and b() with attaching and
        // detaching the activity in PushUIService, which is skipped when no service is found.
        b_2.a(activity.getApplicationContext()).a();
        PushUIService pushUIService = ServiceLocator.create(PushUIService.class);
        if(pushUIService != null) {
            pushUIService.attachActivity(activity);
        }
    }

    @Override
    public void unbindActivity(final Activity activity) {
        b_2.a(activity.getApplicationContext()).b();
        PushUIService pushUIService = ServiceLocator.create(PushUIService.class);
        if(pushUIService != null) {
            pushUIService.detachActivity(activity);
        }
    }

    @Override
    public void registerPush(Context context) {
        // Hands the device id from AppLogHolder to the red badge settings.
        com.ss.android.newmedia.redbadge.b.a.a(context.getApplicationContext()).d(AppLogHolder.getInstance().getDeviceId2());
    }

}
