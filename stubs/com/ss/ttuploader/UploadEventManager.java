/*
 * Stand-in for the uploader SDK's event log: each upload attempt is recorded as a JSON event
 * (kind, file, status, message), and the app pops them to report a failure.
 */
package com.ss.ttuploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UploadEventManager {
    public static final UploadEventManager instance = new UploadEventManager();

    private final List<JSONObject> imageEvents = new ArrayList<>();
    private final List<JSONObject> videoEvents = new ArrayList<>();

    synchronized void add(boolean image, String file, int status, String message) {
        JSONObject event = new JSONObject();
        try {
            event.put("kind", image ? "image" : "video").put("file", file).put("status", status).put("message", message);
        } catch (JSONException ignored) {
        }
        (image ? imageEvents : videoEvents).add(event);
    }

    public synchronized JSONArray popAllImageEvents() {
        JSONArray array = new JSONArray(imageEvents);
        imageEvents.clear();
        return array;
    }

    public synchronized JSONArray popAllEvents() {
        List<JSONObject> all = new ArrayList<>(imageEvents);
        all.addAll(videoEvents);
        imageEvents.clear();
        videoEvents.clear();
        return new JSONArray(all);
    }
}
