/*
 * Stand-in for the ies UI kit's FragmentLifecycleListener: told of its BaseFragment's lifecycle.
 */
package com.evsaria.ies.uikit.base;

public interface FragmentLifecycleListener {
    void onCreated();

    void onResumed();

    void onPaused();

    void onDestroyed();
}
