package com.ss.android.i_videoplay.model.log;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * One play's log: the video played and the one before it, the versions, the player's trace lines
 * and the engine's event batches (kept as JSON text so the log stores as plain JSON).
 */
public class VideoLog {
    private VideoMetaInfo currentInfo;
    private VideoMetaInfo lastInfo;
    private VersionInfo versionInfo;
    private List<String> traces = new ArrayList<>();
    private List<String> events = new ArrayList<>();

    public void setCurrentInfo(VideoMetaInfo currentInfo) {
        this.currentInfo = currentInfo;
    }

    public void setLastInfo(VideoMetaInfo lastInfo) {
        this.lastInfo = lastInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void addTrace(String trace) {
        traces.add(trace);
    }

    public void addEvent(JSONArray event) {
        if (event != null) {
            events.add(event.toString());
        }
    }
}
