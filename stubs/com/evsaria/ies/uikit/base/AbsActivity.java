/*
 * Stand-in for the ies UI kit's AbsActivity: an AppCompat activity that owns the status-bar
 * tint. Immersion colours the status bar through the window.
 */
package com.evsaria.ies.uikit.base;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

public class AbsActivity extends AppCompatActivity {
    protected TintManager mTintManager;

    /**
     * Makes the tint manager; in immerse mode the status bar takes getStatusBarBgColor().
     */
    protected void initImmersion(Object config, boolean fullscreen) {
        mTintManager = new TintManager(getWindow());
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (useImmerseMode()) {
            mTintManager.setStatusBarTintColor(getStatusBarBgColor());
        }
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

    public static class TintManager {
        private final Window window;

        public TintManager(Window window) {
            this.window = window;
        }

        public void setStatusBarTintColor(int color) {
            if (Build.VERSION.SDK_INT >= 21) {
                window.setStatusBarColor(color);
            }
        }
    }
}
