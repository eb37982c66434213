/*
 * Stand-in for the uploader SDK's video uploader: sends the file to the video upload endpoint,
 * reports progress (0, then 100) and then state 0 with the vid and cover the server gave, or
 * state 2 on failure.
 */
package com.ss.ttuploader;

import org.json.JSONObject;

import java.io.File;

public class TTVideoUploader extends Uploader {
    private TTVideoUploaderListener listener;
    private String path;
    private String videoUploadDomain;
    private float poster;

    public void setListener(TTVideoUploaderListener listener) {
        this.listener = listener;
    }

    public void setPathName(String path) {
        this.path = path;
    }

    public void setVideoUploadDomain(String domain) {
        videoUploadDomain = domain;
    }

    public void setPoster(float poster) {
        this.poster = poster;
    }

    @Override
    void run() {
        TTVideoInfo info = new TTVideoInfo();
        notify(1, 0, info);
        try {
            JSONObject data = send(videoUploadDomain != null ? videoUploadDomain : fileUploadDomain,
                    "bds/upload/video/?poster=" + poster, new File(path));
            info.mVideoId = data.optString("vid");
            info.mCoverUri = data.optString("cover_uri");
            info.mCoverUrl = data.optString("cover_url");
            UploadEventManager.instance.add(false, path, 0, null);
        } catch (Exception e) {
            UploadEventManager.instance.add(false, path, 1, e.getMessage());
            notify(2, 0, info);
            return;
        }
        notify(1, 100, info);
        notify(0, 0, info);
    }

    private void notify(int state, long value, TTVideoInfo info) {
        if (!stopped() && listener != null) {
            listener.onNotify(state, value, info);
        }
    }
}
