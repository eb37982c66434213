/*
 * Parses the outer JSON reply of a video lookup. message and code are read directly, and the
 * video_info object is handed to VideoListResponse.parse.
 */
package com.ss.android.i_videoplay.model;

import org.json.JSONObject;

public class VideoInfoResponse {
    String message;
    int code;
    VideoListResponse videoInfo;

    public VideoListResponse getVideoInfo() {
        return videoInfo;
    }

    public static VideoInfoResponse parse(JSONObject jsonVideoInfoResponse) {
        // Null input gives null. A missing video_info leaves videoInfo null, and a missing message
        // or code becomes an empty string or 0.
        if (jsonVideoInfoResponse == null) {
            return null;
        }
        VideoInfoResponse videoInfoResponse = new VideoInfoResponse();
        videoInfoResponse.message = jsonVideoInfoResponse.optString("message");
        videoInfoResponse.code = jsonVideoInfoResponse.optInt("code");
        JSONObject jsonVideoInfo = jsonVideoInfoResponse.optJSONObject("video_info");
        videoInfoResponse.videoInfo = VideoListResponse.parse(jsonVideoInfo);
        return videoInfoResponse;
    }


}
