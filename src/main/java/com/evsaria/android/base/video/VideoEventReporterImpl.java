/*
 * Turns playback callbacks from the video-play service into statistics and monitor reports. One
 * VideoStatistics session lives in statsReporter: prepare or loop events open it, buffering, info,
 * timeout, retry and completion events feed it, and release or a fatal error finishes and clears
 * it. Start, error and status-exception events also report a super_video_play_network status rate
 * keyed by the video tag, with status 0 on start and 1 on failures.
 */
package com.evsaria.android.base.video;

import android.content.Context;
import android.view.View;

import com.ss.android.i_videoplay.callback.IVideoEventReporter;
import com.ss.android.i_videoplay.model.PlayerParams;
import com.ss.android.i_videoplay.model.VideoSource;
import com.evsaria.android.base.app.settings.SettingsProvider;
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem;
import com.evsaria.android.shell.launch.MonitorReporter;
import com.evsaria.android.utils.UrlUtils;
import com.evsaria.common.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoEventReporterImpl implements IVideoEventReporter {
    /**
     * Current playback session, or null when none is open; every handler that uses it checks for
     * null first.
     */
    private VideoStatistics statsReporter;

    @Override
    public void onPlayOverEvent(VideoSource videoSource, PlayerParams playParams, int percent, int total, boolean completed, boolean changeForLandScape, Context context) {
    }

    @Override
    public void enterFloatModeEvent(Context context, long duration) {

    }

    @Override
    public void onResumeEvent(Context context, PlayerParams params) {

    }

    @Override
    public void onPauseEvent(Context context, PlayerParams params, int type) {

    }

    @Override
    public void sendVideoPlayEvent(boolean status, Context context, PlayerParams params, boolean fromUser, boolean isCover) {

    }

    @Override
    public void onSeekStartEvent(Context context) {

    }

    @Override
    public void enterFullScreenEvent() {

    }

    @Override
    public void exitFullScreen() {

    }

    @Override
    public void showNetworkChangeDialog(Context context, View.OnClickListener positive, View.OnClickListener negative) {

    }

    @Override
    public void saveSettingsEvent(Context context) {
        SettingsProvider.getProxy().saveSettings(context);
    }

    @Override
    public void onPrepareEvent(Context context, String auth_key, PlayerParams params, boolean fromCache, boolean isClickEvent, boolean auto_playfirst, boolean continuePlay) {
        // A session is opened only for auto-play-first playback whose auth_key is a valid URL;
        // other prepares leave the field as it was.
        if (params != null && context != null && auto_playfirst && UrlUtils.isValidUrl(auth_key)) {
            statsReporter = new VideoStatistics(context.getApplicationContext(), String.valueOf(getVideoCellId(params)), fromCache);
            statsReporter.recordPlayTime();
            statsReporter.setVideoUrl(auth_key);
        }
    }

    @Override
    public void onStartEvent(Context context, boolean fromCache, boolean autoPlay, PlayerParams params, long playTime, String loadInfo, boolean pause, String vtag) {
        if (params == null) {
            return;
        }
        try {
            // First-frame time is reported only when it lies strictly between 0 and 600000 ms, the
            // video came from cache and the start was not automatic; 1200 ms from cache on a user
            // start is reported, the same value on auto-play is not.
            if (playTime > 0 && playTime < 10 * 60 * 1000 && fromCache) {
                if (!autoPlay) {
                    MonitorReporter.reportDuration("super_video_firstframe_time", playTime, null);
                }
            }
            // Status 0 is reported on every start with non-null params, whatever the timing check
            // decided; any exception is swallowed.
            JSONObject videoJson = new JSONObject();
            videoJson.put("video_id", vtag);
            MonitorReporter.reportStatusRate("super_video_play_network", 0, videoJson);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCompleteEvent(Context context, VideoSource videoSource, PlayerParams params, int playTime, boolean pause) {
        if (statsReporter != null) {
            statsReporter.onPlayStart(true);
        }
    }

    @Override
    public void onReleaseEvent(Context context, boolean ping_stat) {
        if (statsReporter != null) {
            // Finishes the session with the ping flag and clears the field, so later events find
            // no session.
            statsReporter.finishPlayback(ping_stat);
            statsReporter = null;
        }
    }

    @Override
    public void onLoopPlayEvent(Context context, PlayerParams params, boolean fromCache, String auth_key) {
        // Same setup as onPrepareEvent, but it requires only non-null params and a valid URL, not
        // auto_playfirst.
        if (params != null && UrlUtils.isValidUrl(auth_key)) {
            statsReporter = new VideoStatistics(context.getApplicationContext(), String.valueOf(getVideoCellId(params)), fromCache);
            statsReporter.recordPlayTime();
            statsReporter.setVideoUrl(auth_key);
        }
    }

    @Override
    public boolean onErrorEvent(Context context, int errorcode, int extracode, PlayerParams params, String auth_key, boolean isClickEvent, boolean disableRetry, boolean error_state, String vtag) {
        // Only an error with error_state closes the session: the what and extra codes are
        // recorded, then the session is finished with false and cleared.
        if (error_state && statsReporter != null) {
            statsReporter.recordError("video_error_what", errorcode);
            statsReporter.recordError("video_error_extra", extracode);
            statsReporter.recordErrorCode(errorcode);
            statsReporter.finishPlayback(false);
            statsReporter = null;
        }
        // Errors from click events skip the report; all others report status 1 for the video tag.
        if (!isClickEvent) {
            try {
                JSONObject videoJson = new JSONObject();
                videoJson.put("video_id", vtag);
                MonitorReporter.reportStatusRate("super_video_play_network", 1, videoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns true in every case.
        return true;
    }

    @Override
    public void onBufferingUpdateEvent() {
        if (statsReporter != null) {
            statsReporter.onStartPlaying();
        }
    }

    @Override
    public void onInfoEvent(Context context, int what, int extra, boolean isDebug, boolean isWifi) {
        // Player info codes reach the session only when the debug flag is set.
        if (isDebug && statsReporter != null) {
            statsReporter.onPlayerInfo(what, extra);
        }
    }

    @Override
    public void onPrepareTimeoutEvent() {
        if (statsReporter != null) {
            statsReporter.onNetworkTimeout();
        }
    }

    @Override
    public void onRetryEvent(String via, PlayerParams params, boolean isFromRelated) {
        if (params != null && statsReporter != null) {
            statsReporter.retryPlay(String.valueOf(getVideoCellId(params)), via, isFromRelated);
        }
    }

    @Override
    public void onStartPlayEvent(long playTime, boolean fromCache) {
        // Same ten-minute window as onStartEvent, but for starts not from cache, which are only
        // logged.
        if (playTime > 0 && playTime < 10 * 60 * 1000 && !fromCache) {
            Logger.d("VideoEventReporterImpl", "onStartPlay duration:" + playTime);
        }
    }

    @Override
    public void onVideoStatusException(int status, String vtag, JSONObject logPb) {
        try {
            JSONObject video_json = new JSONObject();
            video_json.put("video_id", vtag);
            MonitorReporter.reportStatusRate("super_video_play_network", 1, video_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the video id from the VideoFeedItem stored as the params tag and converts it to a
     * long.
     */
    private long getVideoCellId(PlayerParams params) {
        VideoFeedItem videoFeedItem = null;
        if (params.getTag() instanceof VideoFeedItem) {
            videoFeedItem = (VideoFeedItem) params.getTag();
        }
        return Long.valueOf(videoFeedItem.getVideoId());
    }
}
