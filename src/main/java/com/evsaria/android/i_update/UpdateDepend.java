/*
 * Host-supplied hooks handed to UpdateService.setDepend: two event-reporting callbacks and three
 * getters for channel, app and device identifiers.
 */
package com.evsaria.android.i_update;

import android.content.Context;

import org.json.JSONObject;

public interface UpdateDepend {
    void onDownloadEvent(Context applicationContext, String logTypeName, String eventTagName, long id, long subId, JSONObject obj);

    void reportEvent(String category, int id, JSONObject object);

    String getChannel();

    String getAppId();

    String getDeviceId();
}
