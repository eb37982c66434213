/*
 * Stand-in for the video engine SDK's event log: the engine adds one JSON event per play step;
 * at the end of a play (completion, stop, release, error) it tells the listener, who takes the
 * events with popAllEvents.
 */
package com.ss.ttvideoengine.log;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEventManager {
    public static final VideoEventManager instance = new VideoEventManager();

    private JSONArray events = new JSONArray();
    private b listener;

    public synchronized void setListener(b listener) {
        this.listener = listener;
    }

    public synchronized JSONArray popAllEvents() {
        JSONArray all = events;
        events = new JSONArray();
        return all;
    }

    public synchronized void addEvent(JSONObject event) {
        events.put(event);
    }

    public void flush() {
        b current;
        synchronized (this) {
            if (events.length() == 0) {
                return;
            }
            current = listener;
        }
        if (current != null) {
            current.a();
        }
    }
}
