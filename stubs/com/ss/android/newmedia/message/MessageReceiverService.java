/*
 * Stand-in for the push SDK's message receiver service. An intent delivered to it carries the
 * message in extras "type" (int), "message" (the payload JSON), "from" (int) and "extra"; it is
 * first handed to the app's message hub (the push callback's f()), then to a(...).
 */
package com.ss.android.newmedia.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.pushmanager.c;
import com.ss.android.pushmanager.d;

public abstract class MessageReceiverService extends Service {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_EXTRA = "extra";

    public abstract void a(Context context, int type, String obj, int from, String extra);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            c callback = d.a();
            if (callback != null && callback.f() != null) {
                callback.f().a(intent);
            }
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            if (message != null) {
                a(this, intent.getIntExtra(EXTRA_TYPE, 0), message,
                        intent.getIntExtra(EXTRA_FROM, 0), intent.getStringExtra(EXTRA_EXTRA));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
