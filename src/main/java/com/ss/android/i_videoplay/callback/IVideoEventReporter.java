/*
 * Receives the shared player's statistics events, one call per playback stage: prepare, start,
 * pause, resume, seek, buffering, info, retry, loop, complete, error, release, and full-screen or
 * float changes. Many calls carry the Context and the PlayerParams of the video playing. Only
 * onErrorEvent returns a value to the player.
 */
package com.ss.android.i_videoplay.callback;

import android.content.Context;
import android.view.View;

import com.ss.android.i_videoplay.model.PlayerParams;
import com.ss.android.i_videoplay.model.VideoSource;

import org.json.JSONObject;

/**
 * Where the player reports its play events for statistics.
 */
public interface IVideoEventReporter {
    void onPlayOverEvent(VideoSource videoSource, PlayerParams playParams, int percent, int total, boolean completed, boolean changeForLandScape, Context context);

    void enterFloatModeEvent(Context context, long duration);

    void onResumeEvent(Context context, PlayerParams params);

    void onPauseEvent(Context context, PlayerParams params, int type);

    void sendVideoPlayEvent(boolean status, Context context, PlayerParams params, boolean fromUser, boolean isCover);

    void onSeekStartEvent(Context context);

    void enterFullScreenEvent();

    void exitFullScreen();

    /**
     * This is not a statistics event: the implementation shows the network-change dialog, and the
     * player learns the user's choice only through the two listeners it passes.
     */
    void showNetworkChangeDialog(Context context, View.OnClickListener positive, View.OnClickListener negative);

    void saveSettingsEvent(Context context);

    void onPrepareEvent(Context context, String auth_key, PlayerParams params, boolean fromCache, boolean isClickEvent, boolean auto_playfirst, boolean continuePlay);

    void onStartEvent(Context context, boolean fromCache, boolean autoPlay, PlayerParams params, long playTime, String loadInfo, boolean pause, String vtag);

    void onCompleteEvent(Context context, VideoSource videoSource, PlayerParams params, int playTime, boolean pause);

    void onReleaseEvent(Context context, boolean ping_stat);

    void onLoopPlayEvent(Context context, PlayerParams params, boolean fromCache, String auth_key);

    /**
     * This is the one member with a result, so an error is where the reporter can answer the
     * player rather than only record.
     */
    boolean onErrorEvent(Context context, int errorcode, int extracode, PlayerParams params, String auth_key, boolean isClickEvent, boolean disableRetry, boolean error_state, String vtag);

    void onBufferingUpdateEvent();

    void onInfoEvent(Context context, int what, int extra, boolean isDebug, boolean isWifi);

    void onPrepareTimeoutEvent();

    void onRetryEvent(String via, PlayerParams params, boolean isFromRelated);

    void onStartPlayEvent(long playTime, boolean fromCache);

    /**
     * Takes the raw logPb JSONObject instead of the PlayerParams the other calls use.
     */
    void onVideoStatusException(int status, String vtag, JSONObject logPb);
}
