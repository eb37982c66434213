/*
 * Carries the settings for one upload: retries, timeouts, slicing, target URL and a temp
 * directory. The fields are private and only readable through getters. Only the nested builder
 * writes them: a subclass's build calls applyTo on a new instance of its own params type, then
 * sets that type's extra fields. The builder supplies the defaults: 1 socket, a slice timeout of
 * 15, a max fail time of 120, 512 KiB slices and zero retries.
 */
package com.ss.android.girls.upload;

import android.util.Log;

public class UploadParams {
    private int fileRetryCount;
    private int socketNum;
    private int sliceTimeout;
    private String uploadUrl;
    private int maxFailTime;
    private int sliceSize;
    private int sliceRetryCount;
    private String tempDir;

    public int getFileRetryCount() {
        return fileRetryCount;
    }

    public int getSocketNum() {

        return socketNum;
    }

    public int getSliceTimeout() {
        return sliceTimeout;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public int getMaxFailTime() {
        return maxFailTime;
    }

    public int getSliceSize() {
        return sliceSize;
    }

    public int getSliceRetryCount() {
        return sliceRetryCount;
    }

    public String getTempDir() {
        return tempDir;
    }

    public static abstract class UploadParamsBuilder {
        private int fileRetryCount = 0;
        /**
         * socketNum, sliceTimeout, maxFailTime and sliceSize have no setter, so every built params
         * object carries these defaults.
         */
        private int socketNum = 1;
        private int sliceTimeout = 15;
        private String uploadUrl;
        private int maxFailTime = 120;
        /**
         * 512 * 1024 = 524,288 bytes per slice.
         */
        private int sliceSize = 512 * 1024;//512K
        private int sliceRetryCount = 0;
        private String tempDir;

        public UploadParamsBuilder setFileRetryCount(int fileRetryCount) {
            this.fileRetryCount = fileRetryCount;
            return this;
        }

        public UploadParamsBuilder setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
            return this;
        }

        public UploadParamsBuilder setSliceRetryCount(int sliceRetryCount) {
            this.sliceRetryCount = sliceRetryCount;
            return this;
        }

        public UploadParamsBuilder setTempDir(String tempDir) {
            this.tempDir = tempDir;
            return this;
        }

        public abstract UploadParams build();

        /**
         * Subclass builders must call this before setting their own fields, because it copies
         * every common field. A builder that skips it leaves zeros and nulls. It also logs the
         * numeric settings at error level under the tag UploadParams, leaving out uploadUrl and
         * tempDir.
         */
        protected void applyTo(UploadParams params) {
            params.fileRetryCount = this.fileRetryCount;
            params.socketNum = this.socketNum;
            params.sliceTimeout = this.sliceTimeout;
            params.uploadUrl = this.uploadUrl;
            params.maxFailTime = this.maxFailTime;
            params.sliceSize = this.sliceSize;
            params.sliceRetryCount = this.sliceRetryCount;
            params.tempDir = this.tempDir;
            Log.e("UploadParams", "fileRetryCount:" + fileRetryCount
                    + ",socketNum:" + socketNum
                    + ",sliceTimeout:" + sliceTimeout
                    + ",maxFailTime:" + maxFailTime
                    + ",sliceSize:" + sliceSize
                    + ",sliceRetryCount:" + sliceRetryCount);
        }
    }
}
