package com.ss.android.http;

import android.content.Context;
import android.content.Intent;

import com.ss.android.message.d;

/**
 * Plugs HttpMonitorService into the push message hub: start, each intent, stop.
 */
public class HttpMonitorNotifier implements d {

    private final HttpMonitorService service = new HttpMonitorService();

    @Override
    public void a(Context context) {
        service.onCreate(context);
    }

    @Override
    public void a(Intent intent) {
        service.onHandleIntent(intent);
    }

    @Override
    public void a() {
        service.onDestroy();
    }
}
