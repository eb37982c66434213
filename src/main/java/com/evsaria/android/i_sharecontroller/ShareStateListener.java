/*
 * Receives panel visibility changes, item selection, and per-item enabled-state changes that come
 * with an operation code.
 */
package com.evsaria.android.i_sharecontroller;

import com.evsaria.android.i_sharecontroller.model.ShareItem;

public interface ShareStateListener {
    void onPanelVisibilityChanged(boolean visible);
    void onItemSelected(ShareItem shareItem);
    void onItemStateChanged(ShareItem shareItem, boolean enabled, int operation);
}
