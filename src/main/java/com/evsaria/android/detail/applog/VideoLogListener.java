/*
 * Adapts the video player's reporting callbacks to DetailAppLog, telling the overloads apart only
 * by their parameter lists. Each overload forwards one kind of video event to its matching logger.
 */
package com.evsaria.android.detail.applog;

import com.evsaria.superb.video.view2.VideoEventReporter;

public class VideoLogListener implements VideoEventReporter {
    @Override
    public void reportEvent(String vid, String fromType, String extra, String pageType, String enterFrom) {
        DetailAppLog.logVideoPlay(vid, fromType, extra, pageType, enterFrom);
    }

    /**
     * The extra int watchTime marks this as the duration report.
     */
    @Override
    public void reportEvent(String vid, String fromType, String extra, String pageType, String enterFrom, int watchTime) {
        DetailAppLog.logVideoDuration(vid, fromType, extra, pageType, enterFrom, watchTime);
    }

    /**
     * Two ints, the progress before and after, mark a seek.
     */
    @Override
    public void reportEvent(String vid, String fromType, String extra, String pageType, int preProgress, int currentProgress) {
        DetailAppLog.logVideoSeek(vid, fromType, extra, pageType, preProgress, currentProgress);
    }

    /**
     * Three strings only: the full-screen report.
     */
    @Override
    public void reportEvent(String vid, String fromType, String extra) {
        DetailAppLog.logVideoFullScreen(vid, fromType, extra);

    }

    /**
     * Six strings, the third being platform, make the share report.
     */
    @Override
    public void reportEvent(String vid, String fromType, String platform, String shareType, String shareLinkType, String pageType) {
        DetailAppLog.logVideoShare(vid, fromType, platform, shareType, shareLinkType, pageType);
    }

}
