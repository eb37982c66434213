/*
 * Stand-in for the uploader SDK's image uploader: sends each file in turn to the image upload
 * endpoint, and for each reports progress (0, then 100) and its uri (state 3); then state 0, or
 * state 2 when a file could not be sent.
 */
package com.ss.ttuploader;

import org.json.JSONObject;

import java.io.File;

public class TTImageUploader extends Uploader {
    private TTImageUploaderListener listener;
    private String[] paths = new String[0];
    private String imageUploadDomain;

    public void setListener(TTImageUploaderListener listener) {
        this.listener = listener;
    }

    public void setFilePath(int count, String[] paths) {
        this.paths = new String[count];
        System.arraycopy(paths, 0, this.paths, 0, count);
    }

    public void setImageUploadDomain(String domain) {
        imageUploadDomain = domain;
    }

    @Override
    void run() {
        String domain = imageUploadDomain != null ? imageUploadDomain : fileUploadDomain;
        for (int i = 0; i < paths.length; i++) {
            TTImageInfo info = new TTImageInfo();
            info.mFileIndex = i;
            notify(1, 0, info);
            try {
                JSONObject data = send(domain, "bds/upload/image/", new File(paths[i]));
                info.mImageUri = data.optString("uri");
                UploadEventManager.instance.add(true, paths[i], 0, null);
            } catch (Exception e) {
                UploadEventManager.instance.add(true, paths[i], 1, e.getMessage());
                notify(2, 0, info);
                return;
            }
            notify(1, 100, info);
            notify(3, 0, info);
        }
        notify(0, 0, new TTImageInfo());
    }

    private void notify(int state, long value, TTImageInfo info) {
        if (!stopped() && listener != null) {
            listener.onNotify(state, value, info);
        }
    }
}
