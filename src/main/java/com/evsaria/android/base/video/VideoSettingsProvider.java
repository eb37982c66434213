/*
 * Answers the player control interface from stored settings: every method reads or writes one
 * Settings2 key through the settings proxy, not any player state.
 */
package com.evsaria.android.base.video;

import com.evsaria.android.base.app.settings.SettingsProvider;
import com.evsaria.android.utils.settings.Settings2;
import com.evsaria.superb.video.control.VideoPlayerControl;

public class VideoSettingsProvider implements VideoPlayerControl {
    @Override
    public boolean isMuted() {
        // Reads the not-on-Wi-Fi auto-play key, the same key setMuted writes.
        return SettingsProvider.getProxy().getValue(Settings2.autoPlayVideoNotWifiKey, Settings2.autoPlayVideoNotWifiEnabled);
    }

    @Override
    public boolean isFullscreen() {
        // Reads the Wi-Fi auto-play key; setFullscreen writes a different key, the first-show
        // auto-play switch that isLooping reads.
        return SettingsProvider.getProxy().getValue(Settings2.autoPlayVideoWifiKey, Settings2.autoPlayVideoWifiEnabled);
    }

    @Override
    public void setMuted(boolean isMuted) {
        SettingsProvider.getProxy().setValue(Settings2.autoPlayVideoNotWifiKey, isMuted);
    }

    @Override
    public boolean isLooping() {
        return SettingsProvider.getProxy().getValue(Settings2.firstShowAutoPlaySwitchKey, Settings2.firstShowAutoPlaySwitchEnabled);
    }

    @Override
    public void setFullscreen(boolean isFullscreen) {
        SettingsProvider.getProxy().setValue(Settings2.firstShowAutoPlaySwitchKey, isFullscreen);
    }

    @Override
    public boolean isPlaying() {
        // Reads the mute A/B switch key that setLooping writes.
        return SettingsProvider.getProxy().getValue(Settings2.videoMuteAbSwitchKey, Settings2.videoMuteAbSwitchEnabled);
    }

    @Override
    public void setLooping(boolean isLooping) {
        SettingsProvider.getProxy().setValue(Settings2.videoMuteAbSwitchKey, isLooping);
    }

    @Override
    public int getCurrentPosition() {
        // Position and duration both read integers inside the bds settings group, defaulting to
        // the reset minimum and the total maximum constants.
        return SettingsProvider.getProxy().getValueInGroup(Settings2.bdsVideoDurationResetKey, Settings2.bdsVideoDurationResetMin, Settings2.bdsSettingsKey);
    }

    @Override
    public int getDuration() {
        return SettingsProvider.getProxy().getValueInGroup(Settings2.bdsVideoDurationTotalKey, Settings2.bdsVideoDurationTotalMax, Settings2.bdsSettingsKey);
    }
}
