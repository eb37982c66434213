/*
 * Stand-in for the ies UI kit's LifeCycleMonitor: told of its AbsActivity's resume, pause, stop
 * and destroy.
 */
package com.evsaria.ies.uikit.base;

public interface LifeCycleMonitor {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
