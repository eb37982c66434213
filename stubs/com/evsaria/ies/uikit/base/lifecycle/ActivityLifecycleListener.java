/*
 * Stand-in for the ies UI kit's ActivityLifecycleListener (see AppLifecycle).
 */
package com.evsaria.ies.uikit.base.lifecycle;

import android.app.Activity;

public interface ActivityLifecycleListener {
    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
