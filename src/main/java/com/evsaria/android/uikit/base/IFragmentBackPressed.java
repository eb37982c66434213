package com.evsaria.android.uikit.base;

import android.app.Activity;

/**
 * A fragment that handles the back key of its activity.
 */
public interface IFragmentBackPressed {
    void onBackPressed(Activity activity);
}
