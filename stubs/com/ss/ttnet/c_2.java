/*
 * Stand-in for the ttnet SDK's host interface: what the SDK asks of the app.
 */
package com.ss.ttnet;

import android.content.Context;
import android.location.Address;

import java.util.Map;

import org.json.JSONObject;

public interface c_2 {
    Context a();

    boolean b();

    void a(Context context, String category, String tag, JSONObject extParams);

    void a(Context context, JSONObject extraData);

    Address a(Context context);

    String a(int reqType, String queryParams) throws Exception;

    int a(Throwable t, String[] ipAddrAndPort);

    void a(String eventName, JSONObject params);

    String a(Context context, String action, String jsonText);

    int a(Context context, String action, int defaultValue);

    void a(Context context, Map<String, ?> params);

    String[] c();

    String d();

    String e();
}
