/*
 * Immutable set of four strings describing a video cut request, filled in through the nested
 * Builder and read back through the getters.
 */
package com.evsaria.android.i_videoeditor;

public class VideoCutParam {

    private final String mSrcPath;      //原视频路径

    private final String mDestPath;     //裁剪后视频存储路径

    private final String mEnterFrom;    //使用场景

    private final String mSource;       //视频来源

    public String getSrcPath() {
        return mSrcPath;
    }

    public String getDestPath() {
        return mDestPath;
    }

    public String getEnterFrom() {
        return mEnterFrom;
    }

    public String getSource() {
        return mSource;
    }

    /**
     * Copies the builder's current values; any setter that was never called leaves its field null
     * here.
     */
    private VideoCutParam(Builder builder) {
        mEnterFrom = builder.enterFrom;
        mSource = builder.source;
        mSrcPath = builder.srcPath;
        mDestPath = builder.destPath;
    }

    /**
     * Each setter stores its argument and returns the same builder so calls chain; calling a
     * setter twice keeps only the last value.
     */
    public static class Builder {

        private String srcPath;
        private String destPath;
        private String enterFrom;
        private String source;

        public Builder setSrcPath(String key) {
            this.srcPath = key;
            return this;
        }

        public Builder setDestPath(String key) {
            this.destPath = key;
            return this;
        }

        public Builder setEnterFrom(String key) {
            this.enterFrom = key;
            return this;
        }

        public Builder setSource(String key) {
            this.source = key;
            return this;
        }

        /**
         * Takes a snapshot: changing the builder after build() does not affect the returned
         * object, so one builder can produce several instances.
         */
        public VideoCutParam build() {
            return new VideoCutParam(this);
        }

    }
}
