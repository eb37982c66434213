/*
 * Contract for bridge modules built by the registry: attach hands over a weak context and the
 * bridge.
 */
package com.evsaria.android.web.bridge;

import android.content.Context;

import com.evsaria.ies.web.jsbridge.BridgeModule;
import com.evsaria.ies.web.jsbridge.JsBridge;

import java.lang.ref.WeakReference;

public interface JsPlugin extends BridgeModule {
    void attach(WeakReference<Context> contextWeakReference, JsBridge jsBridge);
}
