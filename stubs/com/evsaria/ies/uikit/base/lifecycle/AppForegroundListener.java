/*
 * Stand-in for the ies UI kit's AppForegroundListener (see AppLifecycle).
 */
package com.evsaria.ies.uikit.base.lifecycle;

public interface AppForegroundListener {
    void onForegroundChanged(boolean foreground);
}
