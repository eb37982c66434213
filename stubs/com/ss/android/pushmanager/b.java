/*
 * Stand-in for the push SDK's notification-settings callback: the context, title, icon, content,
 * url and id the app hands over at init.
 */
package com.ss.android.pushmanager;

import android.content.Context;

public interface b {
    Context a();

    String b();

    int c();

    String d();

    String e();

    int f();
}
