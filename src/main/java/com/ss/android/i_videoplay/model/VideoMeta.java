/*
 * Parses one video entry into its URLs and quality fields, decoding the main and backup URLs from
 * Base64 and logging each result.
 */
package com.ss.android.i_videoplay.model;

import android.text.TextUtils;
import android.util.Base64;

import com.evsaria.common.utility.Logger;

import org.json.JSONObject;

public class VideoMeta {
    String backupUrl;
    int bitrate;
    String definition;
    String mainUrl;

    public String getBackupUrl() {
        return backupUrl;
    }

    public String getDefinition() {
        return definition;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public static VideoMeta parse(JSONObject jsonVideoMeta) {
        if (jsonVideoMeta == null) {
            return null;
        }
        VideoMeta videoMeta = new VideoMeta();
        // URLs arrive Base64-encoded
        videoMeta.backupUrl = jsonVideoMeta.optString("backup_url_1");
        // An empty or missing field stays an empty string and is not decoded. Malformed Base64
        // makes Base64.decode throw IllegalArgumentException, which escapes parse.
        if (!TextUtils.isEmpty(videoMeta.backupUrl)) {
            // The decoded bytes become text in the platform's default charset.
            videoMeta.backupUrl = new String(Base64.decode(videoMeta.backupUrl, Base64.DEFAULT));
            Logger.d("MediaPlay_VideoMeta", "backUpUrl:" + videoMeta.backupUrl);
        } else {
            Logger.d("MediaPlay_VideoMeta", "backUpUrl is empty.:" + videoMeta.backupUrl);
        }
        // bitrate defaults to 0 and definition to an empty string when absent.
        videoMeta.bitrate = jsonVideoMeta.optInt("bitrate");
        videoMeta.definition = jsonVideoMeta.optString("definition");
        videoMeta.mainUrl = jsonVideoMeta.optString("main_url");
        if (!TextUtils.isEmpty(videoMeta.mainUrl)) {
            videoMeta.mainUrl = new String(Base64.decode(videoMeta.mainUrl, Base64.DEFAULT));
            Logger.d("MediaPlay_VideoMeta", "videoMeta.mainUrl:" + videoMeta.mainUrl);
        } else {
            Logger.d("MediaPlay_VideoMeta", "videoMeta.mainUrl is empty.:" + videoMeta.mainUrl);
        }
        return videoMeta;
    }


}
