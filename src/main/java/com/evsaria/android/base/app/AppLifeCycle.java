package com.evsaria.android.base.app;

import android.app.Activity;
import android.app.Application;

import com.evsaria.android.shell.appinfo.ActivityCallbacks;

import java.lang.ref.WeakReference;

/**
 * The activity in front: the last one resumed and not paused since.
 */
public class AppLifeCycle extends ActivityCallbacks {
    private static final AppLifeCycle INSTANCE = new AppLifeCycle();
    private WeakReference<Activity> current;

    public static AppLifeCycle getInstance() {
        return INSTANCE;
    }

    public void attach(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (getCurrentActivity() == activity) {
            current = null;
        }
    }
}
