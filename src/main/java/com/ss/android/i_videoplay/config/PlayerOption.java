package com.ss.android.i_videoplay.config;

/**
 * How the shared player shows its surface for one screen: feed style plays in a round-cornered
 * frame; comment style leaves the cover to the screen's own content view, so the player neither
 * shows nor toggles its cover image.
 */
public class PlayerOption {

    public static class Builder {
        private boolean looping;
        private boolean muted;
        private boolean feedStyle;
        private boolean commentStyle;

        public Builder setLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setFeedStyle(boolean feedStyle) {
            this.feedStyle = feedStyle;
            return this;
        }

        public Builder setCommentStyle(boolean commentStyle) {
            this.commentStyle = commentStyle;
            return this;
        }

        /**
         * The feed's option: round corners, cover shown until the first frame.
         */
        public PlayerOption buildDefault() {
            feedStyle = true;
            commentStyle = false;
            return build();
        }

        public PlayerOption build() {
            return new PlayerOption(this);
        }
    }

    private final boolean looping;
    private final boolean muted;
    private final boolean feedStyle;
    private final boolean commentStyle;

    private PlayerOption(Builder builder) {
        looping = builder.looping;
        muted = builder.muted;
        feedStyle = builder.feedStyle;
        commentStyle = builder.commentStyle;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isCoverEnabled() {
        return !commentStyle;
    }

    public boolean isRoundCornerEnabled() {
        return feedStyle;
    }

    public boolean shouldToggleCover() {
        return !commentStyle;
    }
}
