/*
 * Stand-in for the ies UI kit's AbsActivity: an AppCompat activity that owns the status-bar
 * tint, tracks its own lifecycle state and tells its LifeCycleMonitors of it. Immersion colours
 * the status bar through the window.
 */
package com.evsaria.ies.uikit.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.evsaria.ies.uikit.base.lifecycle.AppLifecycle;
import com.evsaria.ies.uikit.statusbar.StatusBarTintManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AbsActivity extends AppCompatActivity {
    protected StatusBarTintManager mTintManager;
    private final List<LifeCycleMonitor> monitors = new CopyOnWriteArrayList<>();
    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindowsFlags() != 0) {
            getWindow().addFlags(getWindowsFlags());
        }
    }

    /**
     * WindowManager.LayoutParams flags added to the window at creation.
     */
    public int getWindowsFlags() {
        return 0;
    }

    /**
     * This stand-in doesn't flatten the view hierarchy, so there is nothing to turn off.
     */
    protected void requestDisableOptimizeViewHierarchy() {
    }

    /**
     * This stand-in has no swipe-back gesture and no status-bar modes; subclasses may still say
     * what they want.
     */
    protected boolean isSlideBackEnabled() {
        return true;
    }

    protected int getStatusBarMode() {
        return 0;
    }

    /**
     * Makes the tint manager; in immerse mode the status bar takes getStatusBarBgColor().
     */
    protected void initImmersion(Object config, boolean fullscreen) {
        mTintManager = new StatusBarTintManager(getWindow());
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (useImmerseMode()) {
            mTintManager.setStatusBarTintColor(getStatusBarBgColor());
        }
    }

    public StatusBarTintManager getTintManager() {
        if (mTintManager == null) {
            mTintManager = new StatusBarTintManager(getWindow());
        }
        return mTintManager;
    }

    protected boolean useImmerseMode() {
        return true;
    }

    public void setStatusBarBgColor(int color) {
        if (mTintManager != null) {
            mTintManager.setStatusBarTintColor(color);
        }
    }

    public int getStatusBarBgColor() {
        return Color.BLACK;
    }

    public int getRootViewId() {
        return android.R.id.content;
    }

    /**
     * Resumed and not yet paused.
     */
    public boolean isActive() {
        return active;
    }

    public boolean isViewValid() {
        return !isDestroyed() && !isFinishing();
    }

    public void registerLifeCycleMonitor(LifeCycleMonitor monitor) {
        if (!monitors.contains(monitor)) {
            monitors.add(monitor);
        }
    }

    public void unregisterLifeCycleMonitor(LifeCycleMonitor monitor) {
        monitors.remove(monitor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        for (LifeCycleMonitor monitor : monitors) {
            monitor.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        for (LifeCycleMonitor monitor : monitors) {
            monitor.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleMonitor monitor : monitors) {
            monitor.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleMonitor monitor : monitors) {
            monitor.onDestroy();
        }
        monitors.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLifecycle.dispatchActivityResult(this, requestCode, resultCode, data);
    }
}
