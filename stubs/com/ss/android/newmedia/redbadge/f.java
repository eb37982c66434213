/*
 * Stand-in for the push SDK's red-badge message component: it keeps the badge count an
 * intent carries (extra "badge_count") in the badge settings' preferences, and clears it on stop.
 */
package com.ss.android.newmedia.redbadge;

import android.content.Context;
import android.content.Intent;

import com.ss.android.message.d;

public class f implements d {
    public static final String EXTRA_BADGE_COUNT = "badge_count";

    private Context context;

    @Override
    public void a(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void a(Intent intent) {
        if (context != null && intent != null && intent.hasExtra(EXTRA_BADGE_COUNT)) {
            com.ss.android.newmedia.redbadge.b.a.a(context).setBadgeCount(intent.getIntExtra(EXTRA_BADGE_COUNT, 0));
        }
    }

    @Override
    public void a() {
        if (context != null) {
            com.ss.android.newmedia.redbadge.b.a.a(context).setBadgeCount(0);
        }
    }
}
