package com.evsaria.android.uikit.widget.refreshlayout;

/**
 * Where a pull to refresh stands: at rest, being pulled, refreshing, or done.
 */
public enum State {
    RESET, PULL, LOADING, COMPLETE
}
