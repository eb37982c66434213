/*
 * Stand-in for the push SDK's red-badge session tracker: counts the app's visible activities
 * (a() on bind, b() on unbind); c() ends the session. While any is visible the badge is cleared.
 */
package com.ss.android.newmedia.redbadge;

import android.content.Context;

public class b_2 {
    private static b_2 instance;

    private final Context context;
    private int visible;

    private b_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2(context);
        }
        return instance;
    }

    public synchronized void a() {
        visible++;
        com.ss.android.newmedia.redbadge.b.a.a(context).setBadgeCount(0);
    }

    public synchronized void b() {
        if (visible > 0) {
            visible--;
        }
    }

    public synchronized void c() {
        visible = 0;
    }

    public synchronized boolean isForeground() {
        return visible > 0;
    }
}
