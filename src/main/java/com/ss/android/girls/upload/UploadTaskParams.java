/*
 * Adds a label and a float ratio to the shared upload settings. The builder copies the common
 * fields through applyTo, then sets the task fields.
 */
package com.ss.android.girls.upload;

public class UploadTaskParams extends UploadParams {
    private String label;
    private float ratio;

    public String getLabel() {
        return label;
    }

    public float getRatio() {
        return ratio;
    }

    public static class UploadTaskParamsBuilder extends UploadParamsBuilder {
        private String label;
        /**
         * ratio has no setter, so built params always carry 0.0f.
         */
        private float ratio;

        @Override
        public UploadParams build() {
            return buildTaskParams();
        }

        public UploadTaskParamsBuilder setLabel(String label) {
            this.label = label;
            return this;
        }


        public UploadTaskParams buildTaskParams() {
            UploadTaskParams params = new UploadTaskParams();
            applyTo(params);
            params.label = this.label;
            params.ratio = this.ratio;
            return params;
        }

    }
}
