/*
 * Stand-in for the ies UI kit's app lifecycle registry. Once attached to the Application it tells
 * each registered listener, by the listener types it implements: AppAttachListener of the attach,
 * ActivityLifecycleListener of each activity's resume and pause, AppForegroundListener when the
 * first activity starts or the last one stops, ActivityResultListener of the results AbsActivity
 * gets.
 */
package com.evsaria.ies.uikit.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLifecycle implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycle INSTANCE = new AppLifecycle();
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private int started;

    public static void register(Object listener) {
        INSTANCE.listeners.add(listener);
    }

    public static void attach(Application application) {
        application.registerActivityLifecycleCallbacks(INSTANCE);
        for (Object listener : INSTANCE.listeners) {
            if (listener instanceof AppAttachListener) {
                ((AppAttachListener) listener).onAttach(application);
            }
        }
    }

    /**
     * Stops at the first listener that handles the result.
     */
    public static boolean dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (Object listener : INSTANCE.listeners) {
            if (listener instanceof ActivityResultListener
                    && ((ActivityResultListener) listener).onActivityResult(activity, requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    private void foregroundChanged(boolean foreground) {
        for (Object listener : listeners) {
            if (listener instanceof AppForegroundListener) {
                ((AppForegroundListener) listener).onForegroundChanged(foreground);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            foregroundChanged(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            foregroundChanged(false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Object listener : listeners) {
            if (listener instanceof ActivityLifecycleListener) {
                ((ActivityLifecycleListener) listener).onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Object listener : listeners) {
            if (listener instanceof ActivityLifecycleListener) {
                ((ActivityLifecycleListener) listener).onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
