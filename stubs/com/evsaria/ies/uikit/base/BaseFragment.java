/*
 * Stand-in for the ies UI kit's BaseFragment: the support Fragment the app's screens extend. It
 * tells its FragmentLifecycleListeners of its lifecycle; "created" comes once the view and the
 * subclass's onActivityCreated are done.
 */
package com.evsaria.ies.uikit.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseFragment extends Fragment {
    private final List<FragmentLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();

    public void addLifecycleListener(FragmentLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public void removeLifecycleListener(FragmentLifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    /**
     * Added, with its view, and neither detached nor being removed.
     */
    public boolean isViewValid() {
        return isAdded() && !isDetached() && !isRemoving() && getView() != null;
    }

    /**
     * Its view is up, so the screen can be worked on.
     */
    public boolean isReady() {
        return isViewValid();
    }

    public boolean isViewActive() {
        return isViewValid() && isResumed();
    }

    public boolean isActive() {
        return isViewActive() && !isHidden();
    }

    public boolean canShowError() {
        return isActive();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        for (FragmentLifecycleListener listener : lifecycleListeners) {
            listener.onCreated();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (FragmentLifecycleListener listener : lifecycleListeners) {
            listener.onResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (FragmentLifecycleListener listener : lifecycleListeners) {
            listener.onPaused();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (FragmentLifecycleListener listener : lifecycleListeners) {
            listener.onDestroyed();
        }
    }
}
