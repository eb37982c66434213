/*
 * Host hook passed to IVideoEditService.init for logging named events with JSON extras.
 */
package com.evsaria.android.i_videoeditor;

import org.json.JSONObject;

public interface IVideoEditDepend {

    void logEvent(String eventName, JSONObject extraJson);
}
