/*
 * Stand-in for the video engine SDK's play-info body: the video's status (10: playable), id,
 * duration and renditions.
 */
package com.ss.ttvideoengine.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoRef {
    public int status;
    public String videoId;
    public int duration;
    final List<VideoInfo> renditions = new ArrayList<>();

    static VideoRef from(JSONObject data) {
        VideoRef ref = new VideoRef();
        ref.status = data.optInt("status");
        ref.videoId = data.optString("video_id");
        ref.duration = data.optInt("video_duration");
        JSONObject list = data.optJSONObject("video_list");
        if (list != null) {
            for (Iterator<String> keys = list.keys(); keys.hasNext(); ) {
                JSONObject entry = list.optJSONObject(keys.next());
                if (entry != null) {
                    ref.renditions.add(VideoInfo.from(entry));
                }
            }
        }
        return ref;
    }

    /**
     * The rendition of the given definition ("360p", ...), or null.
     */
    public VideoInfo getVideoInfo(String definition) {
        for (VideoInfo info : renditions) {
            if (info.definition.equals(definition)) {
                return info;
            }
        }
        return null;
    }
}
