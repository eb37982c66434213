/*
 * Playback and editing hooks handed to the chooser through registerMediaPreview. Implementations
 * expose storage paths, play or attach video inside caller-supplied views, cut clips with results
 * sent to an IVideoCutCallback, and report through isSupported whether they can be used.
 */
package com.evsaria.android.i_chooser;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.evsaria.android.i_videoeditor.IVideoCutCallback;
import com.evsaria.android.i_videoeditor.VideoCutParam;

public interface MediaPreviewService {

    String getCachePath();

    String getTempPath();

    void playVideoInView(Context context, View videoView, int playTime, int duration, String videoId, IPlayListener playListener);

    void attachVideoPlayer(Context context, FrameLayout videoFrame, PlayerEnvCallback playerEnvCallback);

    void cutVideo(Context appContext, VideoCutParam videoCutInfo, IVideoCutCallback callback);

    boolean isSupported();

    void releasePlayer(Context context);

    void init(Context context);
}
