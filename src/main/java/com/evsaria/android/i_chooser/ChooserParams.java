/*
 * Options for a media chooser, set only at construction through the nested Builder. The Builder
 * collects title, subtitle, duration limits and a crop switch, and build copies them into a new
 * ChooserParams. Crop is stored inverted in the Builder, so it stays enabled unless disableCrop is
 * called.
 */
package com.evsaria.android.i_chooser;

public class ChooserParams {
    private final String title;
    private final String subtitle;
    /**
     * Duration limits are zero when the Builder never sets them.
     */
    private long maxDuration;
    private long minDuration;
    private boolean cropEnabled;

    private ChooserParams(Builder builder) {
        title = builder.title;
        subtitle = builder.subtitle;
        maxDuration = builder.maxDuration;
        minDuration = builder.minDuration;
        // The Builder's cropDisabled defaults to false, so a plain build yields cropEnabled true;
        // after disableCrop it yields false.
        cropEnabled = !builder.cropDisabled;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public long getMinDuration() {
        return minDuration;
    }

    public boolean isCropEnabled() {
        return cropEnabled;
    }

    public static class Builder {
        private String title;
        private String subtitle;
        private long maxDuration;
        private long minDuration;
        private boolean cropDisabled;

        public Builder() {
            cropDisabled = false;
        }

        public Builder setMaxDuration(long maxDuration) {
            this.maxDuration = maxDuration;
            return this;
        }

        public Builder setMinDuration(long minDuration) {
            this.minDuration = minDuration;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * There is no matching enable method, so once called, crop stays off for every later build
         * from this Builder.
         */
        public Builder disableCrop() {
            cropDisabled = true;
            return this;
        }

        /**
         * Each call makes a fresh ChooserParams from the Builder's current state, so one Builder
         * can produce several objects.
         */
        public ChooserParams build() {
            return new ChooserParams(this);
        }
    }
}
