package com.ss.android.i_videoplay.model.log;

/**
 * The video a log entry is about: its path, id and length.
 */
public class VideoMetaInfo {
    private String path;
    private String codec;
    private long duration;

    public void setPath(String path) {
        this.path = path;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
