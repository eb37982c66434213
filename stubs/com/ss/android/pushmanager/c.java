/*
 * Stand-in for the push SDK's app callback: what the SDK asks of the app (ids, keys, event
 * logging, the message hub, the in-app dialog and the update check).
 */
package com.ss.android.pushmanager;

import android.content.Context;
import android.util.Pair;

import com.ss.android.message.d;

import org.json.JSONObject;

public interface c {
    String a(Context context, String appID);

    void a(Context context, String event, String label, String category, long id, long extValue, JSONObject extJson);

    d f();

    void a(Context context, int action, String message, int type, String json);

    void a(Context context, String event, JSONObject extJson);

    void a(String event, JSONObject extJson);

    String a();

    Pair<String, String> b();

    Pair<String, String> c();

    Pair<String, String> d();

    Pair<String, String> e();

    int a(Throwable e, String[] strings);

    void a(Context context);
}
