/*
 * Push module contract bound via ServiceDeclaration. Its lifecycle methods take the application
 * Context, a pair of methods binds and unbinds an Activity, and messages can be sent to a user id
 * with text and a JSONObject payload or shown as local notifications.
 */
package com.evsaria.android.i_push;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(className = "com.evsaria.android.m_push.impl.PushModule", packageName = "com.evsaria.android.m_push")
public interface PushService {

    void init();

    void start(Context appContext);

    void sendPushMessage(Context activityContext, long userId, boolean onlyOnline, String msgContent, JSONObject data);

    void showPushNotification(Context appContext, String category, int id, String title, String content, int notifyId);

    void bindActivity(Activity activity);

    void unbindActivity(Activity activity);

    void registerPush(Context appContext);

    void stop(Context appContext);
}
