/*
 * Shows the share UI for the given items in an Activity and reports through ShareCallback.
 */
package com.evsaria.android.i_sharecontroller;

import android.app.Activity;

import com.evsaria.android.i_sharecontroller.model.ShareItem;

public interface ShareLauncher {
    void showShare(Activity activity, ShareCallback callback, ShareItem[] shareItems);
}
