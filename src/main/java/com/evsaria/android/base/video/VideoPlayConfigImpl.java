/*
 * Playback configuration for the video-play service, answered from the shared settings proxy. Each
 * getter reads one boolean by its Settings2 key and falls back to the matching Settings2 constant
 * when nothing is stored. Nothing is cached here, so every call reads the current value. isMobile
 * is the one check that asks the network state instead of settings.
 */
package com.evsaria.android.base.video;

import android.content.Context;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.i_videoplay.callback.IVideoPlayConfig;
import com.evsaria.android.base.app.settings.SettingsProvider;
import com.evsaria.android.utils.settings.Settings2;

public class VideoPlayConfigImpl implements IVideoPlayConfig {
    @Override
    public void saveHasShowNetWorkChangeWilePlayVideo(boolean hasShowNetWorkChangeWilePlayVideo) {
        // Writes the same key that getHasShowNetworkChangeWhilePlayVideo reads, so that getter
        // returns the saved value.
        SettingsProvider.getProxy().setValue(Settings2.networkChangeWhilePlayKey, hasShowNetWorkChangeWilePlayVideo);
    }

    @Override
    public boolean getHasShowNetworkChangeWhilePlayVideo() {
        return SettingsProvider.getProxy().getValue(Settings2.networkChangeWhilePlayKey, Settings2.networkChangeWhilePlayEnabled);
    }

    @Override
    public boolean isEnableTTplayer() {
        return SettingsProvider.getProxy().getValue(Settings2.enableTtplayerKey, Settings2.enableTtplayerEnabled);
    }

    @Override
    public boolean isEnableTTplayerIP() {
        return SettingsProvider.getProxy().getValue(Settings2.enableTtplayerIpKey, Settings2.enableTtplayerIpEnabled);
    }

    @Override
    public boolean isEnableTTplayerForGif() {
        return SettingsProvider.getProxy().getValue(Settings2.enableTtplayerForGifKey, Settings2.enableTtplayerForGifEnabled);
    }

    @Override
    public boolean isEnableTTplayerForGifIP() {
        return SettingsProvider.getProxy().getValue(Settings2.enableTtplayerForGifIpKey, Settings2.enableTtplayerForGifIpEnabled);
    }

    @Override
    public boolean isEnableVideoPreload() {
        return SettingsProvider.getProxy().getValue(Settings2.enableVideoPreloadKey, Settings2.enableVideoPreloadEnabled);
    }

    @Override
    public boolean getAutoPlayVideo() {
        return SettingsProvider.getProxy().getValue(Settings2.autoPlayVideoKey, Settings2.autoPlayVideoEnabled);
    }

    @Override
    public boolean isMobile(Context context){
        return NetworkUtils.isMobile(context);
    }
}
