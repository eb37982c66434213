/*
 * Stand-in for the Weibo SDK's API object: c() registers the app, b() is the installed Weibo
 * client's supported API level, a() whether that client is there, a(activity, request) sends a
 * share request.
 */
package com.sina.weibo.sdk.api.a;

import android.app.Activity;

public interface d {
    boolean c();

    int b();

    boolean a();

    boolean a(Activity activity, e request);

    boolean a(Activity activity, f request);
}
