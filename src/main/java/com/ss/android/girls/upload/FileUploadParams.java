/*
 * Adds a string array of files to the shared upload settings. The builder copies the common fields
 * through applyTo, then attaches the array.
 */
package com.ss.android.girls.upload;

public class FileUploadParams extends UploadParams {
    private String[] files;

    public String[] getFiles() {
        return files;
    }

    public static class FileUploadParamsBuilder extends UploadParamsBuilder {
        private String[] files;

        @Override
        public UploadParams build() {
            return buildFileParams();
        }

        public FileUploadParamsBuilder setFiles(String[] files) {
            this.files = files;
            return this;
        }

        public FileUploadParams buildFileParams() {
            FileUploadParams params = new FileUploadParams();
            applyTo(params);
            // The array reference is stored as given, so later changes to it show in the params.
            params.files = this.files;
            return params;
        }

    }
}
