/*
 * Chainable setup for one push alert. Each setter returns the notifier so calls can be chained,
 * and show() presents it with whatever was set.
 */
package com.evsaria.android.m_pushui.notifier;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public interface Notifier {
    Notifier setNotificationId(int id);

    Notifier setContentIntent(Intent contentIntent);

    Notifier setContent2(CharSequence title, CharSequence text, Bitmap bitmap);

    Notifier setSound(Uri sound);

    Notifier setVibrate(long[] vibrate);

    Notifier setDeleteIntent(Intent intent);

    public Notifier setLights(int argb, int onMs, int offMs);

    void show();
}
