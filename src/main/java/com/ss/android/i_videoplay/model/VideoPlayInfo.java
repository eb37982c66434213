/*
 * Parses the data layer of the reply: status, user id, video id and duration, plus a list of
 * VideoMeta built from the keys video_1 through video_N, where N is the total passed in.
 */
package com.ss.android.i_videoplay.model;

import com.evsaria.common.utility.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoPlayInfo {
    List<VideoMeta> videoList;
    int status;
    String userId;
    String videoId;
    int duration;

    public List<VideoMeta> getVideoList() {
        return videoList;
    }

    public static VideoPlayInfo parse(JSONObject jsonVideoPlayInfo, int total) {
        // A total of 0 or less gives null rather than an empty result.
        if (jsonVideoPlayInfo == null || total <= 0) {
            return null;
        }
        VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
        videoPlayInfo.status = jsonVideoPlayInfo.optInt("status");
        videoPlayInfo.userId = jsonVideoPlayInfo.optString("user_id");
        videoPlayInfo.videoId = jsonVideoPlayInfo.optString("video_id");
        videoPlayInfo.duration = jsonVideoPlayInfo.optInt("video_duration");
        videoPlayInfo.videoList = new ArrayList<>();
        JSONObject videoListObject = jsonVideoPlayInfo.optJSONObject("video_list");
        // Entries absent from video_list are skipped, so a total of 3 with no video_2 gives a list
        // of two. A missing video_list leaves the list empty.
        for (int i = 0; videoListObject != null && i < total; i++) {
            JSONObject jsonVideo = videoListObject.optJSONObject("video_" + (i + 1));
            VideoMeta videoMeta = VideoMeta.parse(jsonVideo);
            if (videoMeta != null) {
                videoPlayInfo.videoList.add(videoMeta);
            }
        }
        Logger.d("Me" +
                "diaPlay_DataInfo", "videoMetas size:" + videoPlayInfo.videoList.size());
        return videoPlayInfo;
    }

}
