/*
 * Parses the video_info layer of the reply and passes its total count, together with the data
 * object, down to VideoPlayInfo.parse.
 */
package com.ss.android.i_videoplay.model;

import org.json.JSONObject;

public class VideoListResponse {
    String message;
    int total;
    int code;
    VideoPlayInfo data;

    public VideoPlayInfo getData() {
        return data;
    }

    public static VideoListResponse parse(JSONObject jsonVideoListResponse) {
        if (jsonVideoListResponse == null) {
            return null;
        }
        VideoListResponse videoListResponse = new VideoListResponse();
        videoListResponse.message = jsonVideoListResponse.optString("message");
        videoListResponse.code = jsonVideoListResponse.optInt("code");
        videoListResponse.total = jsonVideoListResponse.optInt("total");
        JSONObject jsonVideoInfo = jsonVideoListResponse.optJSONObject("data");
        // total caps how many video entries are read. When it is missing it is 0, and data is then
        // null even if a data object is present.
        videoListResponse.data = VideoPlayInfo.parse(jsonVideoInfo,videoListResponse.total);
        return videoListResponse;
    }


}
