package com.ss.android.i_videoplay.callback;

import android.content.Context;

/**
 * The app's video settings as the player and the preloader read them.
 */
public interface IVideoPlayConfig {
    void saveHasShowNetWorkChangeWilePlayVideo(boolean hasShowNetWorkChangeWilePlayVideo);

    boolean getHasShowNetworkChangeWhilePlayVideo();

    boolean isEnableTTplayer();

    boolean isEnableTTplayerIP();

    boolean isEnableTTplayerForGif();

    boolean isEnableTTplayerForGifIP();

    boolean isEnableVideoPreload();

    boolean getAutoPlayVideo();

    boolean isMobile(Context context);
}
