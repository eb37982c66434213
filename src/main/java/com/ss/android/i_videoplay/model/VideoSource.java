/*
 * Describes one playable video: its path, URL, size, bitrate, frame rate, codec and playback
 * hints. A Builder gathers these with chained setters, and build copies them into a new
 * VideoSource. Title and local path are not part of the builder and can only be set on the built
 * object. Width, height, bitrate and frame rate can also be changed afterwards.
 */
package com.ss.android.i_videoplay.model;

import android.text.TextUtils;

public class VideoSource {

    /**
     * Fields never given a setter call keep Java defaults, and path stays null unless setPath is
     * called.
     */
    public static class Builder {

        private String url;
        private String path;
        private int bitrate;
        private int frameRate;
        private int width;
        private int height;
        private String codec;
        private int fileSize;
        private int priority;
        private boolean hardwareAccelerated;
        private int quality;
        private int maxRetry;

        public Builder setPath(String path) {
            // Rejects null and empty paths at once with a RuntimeException, so any path stored
            // here is non-empty.
            if (TextUtils.isEmpty(path)) {
                throw new RuntimeException("videoPath can't be null or empty.");
            }
            this.path = path;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Unlike the path, the URL is not checked, so null or empty is accepted.
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setMaxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
            return this;
        }

        public Builder setCodec(String codec) {
            this.codec = codec;
            return this;
        }

        public Builder setHardwareAccelerated(boolean hardwareAccelerated) {
            this.hardwareAccelerated = hardwareAccelerated;
            return this;
        }

        /**
         * Each call returns a new VideoSource with the builder's current values.
         */
        public VideoSource build() {
            return new VideoSource(this);
        }
    }

    private String url;
    private String path;
    /**
     * Filled in only through setLocalPath after building; null until then.
     */
    private String localPath;
    /**
     * Set only after building, through setTitle; null until then.
     */
    private String title;
    private int bitrate;
    private int frameRate;
    private int width;
    private int height;
    private String codec;
    private int fileSize;
    private int priority;
    private boolean hardwareAccelerated;
    private int quality;
    private int maxRetry;


    private VideoSource(Builder builder) {
        path = builder.path;
        url = builder.url;
        width = builder.width;
        height = builder.height;
        bitrate = builder.bitrate;
        frameRate = builder.frameRate;
        quality = builder.quality;
        codec = builder.codec;
        fileSize = builder.fileSize;
        priority = builder.priority;
        hardwareAccelerated = builder.hardwareAccelerated;
        maxRetry = builder.maxRetry;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getHeight() {
        return height;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCodec() {
        return codec;
    }

    public int getFileSize() {
        return fileSize;
    }

    public boolean isSamePath(VideoSource videoSource) {
        // Calls equals on the argument's path, so the argument must have a path. This source's own
        // path may be null, which simply gives false.
        return videoSource.path.equals(path);
    }

    public int getPriority() {
        return priority;
    }

    public boolean isHardwareAccelerated() {
        return hardwareAccelerated;
    }

    public int getWidth() {
        return width;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    /**
     * What the reporter tags the play events with: the video id.
     */
    public String getReportInfo() {
        // Returns the codec string given to the builder, the same value that getCodec returns.
        return codec;
    }
}
