/*
 * Stand-in for the video engine SDK's play-info model. The answer reads
 * {"code":0,"message":..,"video_info":{"code":0,"total":n,"data":{"status":10,"video_id":..,
 * "video_duration":seconds,"video_list":{"video_1":{"definition":"360p","main_url":<Base64>,
 * "backup_url_1":<Base64>,"vwidth":..,"vheight":..,"preload_size":..,"file_hash":..},..}}}}.
 */
package com.ss.ttvideoengine.model;

import com.ss.ttvideoengine.Resolution;

import org.json.JSONObject;

public class VideoModel {
    public VideoRef videoRef;

    public void extractFields(JSONObject result) {
        JSONObject videoInfo = result == null ? null : result.optJSONObject("video_info");
        JSONObject data = videoInfo == null ? null : videoInfo.optJSONObject("data");
        videoRef = data == null ? null : VideoRef.from(data);
    }

    /**
     * The main and backup URLs of the rendition, or null when there is none.
     */
    public String[] getVideoURLs(Resolution resolution) {
        VideoInfo info = videoRef == null ? null : videoRef.getVideoInfo(resolution.toString());
        if (info == null || info.mainUrl == null) {
            return null;
        }
        return info.backupUrl == null ? new String[]{info.mainUrl} : new String[]{info.mainUrl, info.backupUrl};
    }
}
