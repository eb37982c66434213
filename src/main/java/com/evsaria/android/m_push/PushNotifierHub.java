/*
 * Process-wide fan-out for the three notifier calls. Each call is forwarded to a fixed list of
 * receivers in insertion order: first the red badge receiver f, then HttpMonitorNotifier.
 * getInstance is synchronized, so only one hub is ever created.
 */
package com.evsaria.android.m_push;

import android.content.Context;
import android.content.Intent;

import com.ss.android.http.HttpMonitorNotifier;
import com.ss.android.message.d;
import com.ss.android.newmedia.redbadge.f;

import java.util.ArrayList;
import java.util.List;

public class PushNotifierHub implements d {

    /**
     * Filled only in the constructor; nothing in this class adds or removes receivers later.
     */
    private List<d> receivers = new ArrayList<>();

    private static PushNotifierHub instance = null;
    public static synchronized PushNotifierHub getInstance() {
        if(instance == null) {
            instance = new PushNotifierHub();
        }
        return instance;
    }

    private PushNotifierHub() {
        receivers.add(new f());
        receivers.add(new HttpMonitorNotifier());
    }

    @Override
    public void a(Context context) {
        for(int i = 0; i < receivers.size(); i++) {
            receivers.get(i).a(context);
        }
    }

    @Override
    public void a(Intent mediaReceiverIntent) {
        for(int i = 0; i < receivers.size(); i++) {
            receivers.get(i).a(mediaReceiverIntent);
        }
    }

    @Override
    public void a() {
        for(int i = 0; i < receivers.size(); i++) {
            receivers.get(i).a();
        }
    }

}
