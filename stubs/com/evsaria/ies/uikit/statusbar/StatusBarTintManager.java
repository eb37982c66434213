/*
 * Stand-in for the ies UI kit's StatusBarTintManager: colours the status bar through the window;
 * with the tint off the bar is transparent.
 */
package com.evsaria.ies.uikit.statusbar;

import android.graphics.Color;
import android.os.Build;
import android.view.Window;

public class StatusBarTintManager {
    private final Window window;
    private int color;
    private boolean enabled = true;

    public StatusBarTintManager(Window window) {
        this.window = window;
        color = Build.VERSION.SDK_INT >= 21 ? window.getStatusBarColor() : Color.BLACK;
    }

    public void setStatusBarTintColor(int color) {
        this.color = color;
        apply();
    }

    public void setTintColor(int color) {
        setStatusBarTintColor(color);
    }

    public void setTintEnabled(boolean enabled) {
        this.enabled = enabled;
        apply();
    }

    private void apply() {
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(enabled ? color : Color.TRANSPARENT);
        }
    }
}
