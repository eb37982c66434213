package com.ss.android.socialbase.basenetwork_ttnet.core;

import android.content.Context;

import com.ss.android.socialbase.basenetwork_ttnet.adapter.NetworkAdapter;

/**
 * Callback handed to the ttnet start call; the app does nothing when ttnet has started.
 */
public class TtnetInitHandler {
    public TtnetInitHandler(Context context, NetworkAdapter config) {
    }
}
