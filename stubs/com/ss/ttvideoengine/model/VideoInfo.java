/*
 * Stand-in for the video engine SDK's rendition info: one entry of a play-info video_list.
 */
package com.ss.ttvideoengine.model;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

public class VideoInfo {
    public String definition;
    public String mainUrl;
    public String backupUrl;
    public int preloadSize;
    public int width;
    public int height;
    public String fileHash;

    /**
     * The URLs come Base64-encoded in the play-info answer.
     */
    static VideoInfo from(JSONObject json) {
        VideoInfo info = new VideoInfo();
        info.definition = json.optString("definition");
        info.mainUrl = url(json.optString("main_url"));
        info.backupUrl = url(json.optString("backup_url_1"));
        info.preloadSize = json.optInt("preload_size");
        info.width = json.optInt("vwidth");
        info.height = json.optInt("vheight");
        info.fileHash = json.optString("file_hash");
        return info;
    }

    private static String url(String base64) {
        return TextUtils.isEmpty(base64) ? null : new String(Base64.decode(base64, Base64.DEFAULT));
    }
}
