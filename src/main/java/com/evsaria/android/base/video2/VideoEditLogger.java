/*
 * Forwards video-editor log events, name and parameters unchanged, to the app-wide AppLogHolder
 * singleton's onEvent.
 */
package com.evsaria.android.base.video2;

import com.evsaria.android.i_videoeditor.IVideoEditDepend;
import com.evsaria.android.shell.analytics.AppLogHolder;

import org.json.JSONObject;

public class VideoEditLogger implements IVideoEditDepend {
    @Override
    public void logEvent(String eventName, JSONObject param) {
        AppLogHolder.getInstance().onEvent(eventName, param);
    }
}
