/*
 * Stand-in for the ies UI kit's AppAttachListener (see AppLifecycle).
 */
package com.evsaria.ies.uikit.base.lifecycle;

import android.content.Context;

public interface AppAttachListener {
    void onAttach(Context context);
}
