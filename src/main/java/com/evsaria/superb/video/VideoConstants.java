package com.evsaria.superb.video;

/**
 * Values shared by the video screens.
 */
public class VideoConstants {

    /**
     * A video this long or shorter, in seconds, counts as short: the detail page plays it once more
     * when it ends.
     */
    public static final int SHORT_VIDEO_DURATION = 15;
}
