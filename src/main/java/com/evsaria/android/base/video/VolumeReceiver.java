/*
 * Keeps the mute state of the video-play service and the player manager in step with the device
 * volume on each volume broadcast: zero mutes both, any other volume unmutes both.
 */
package com.evsaria.android.base.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ss.android.i_videoplay.service.VideoPlayService;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.superb.video.VideoPlayerManager;
import com.evsaria.superb.video.playback.VolumeDucker;

public class VolumeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        VideoPlayService videoPlayService = ServiceLocator.getInstance().getService(VideoPlayService.class);
        if (videoPlayService != null) {
            int volume = VolumeDucker.getInstance().getVolume(context);
            int preVolume = VolumeDucker.getInstance().getSavedVolume(context);
            // The current volume is saved before the comparison, so the next broadcast compares
            // against this one even when this one changes nothing.
            VolumeDucker.getInstance().setSavedVolume(volume);
            // Only update the mute state when no volume was saved yet or the volume changed
            if (preVolume != -1 && preVolume == volume) {
                return;
            }
            // For example, a saved 4 with a current 0 mutes, and a saved 0 with a current 3
            // unmutes.
            if (volume == 0) {
                videoPlayService.setIsMute(true);
                VideoPlayerManager.getInstance().setMuteByDefault(true);
            } else {
                videoPlayService.setIsMute(false);
                VideoPlayerManager.getInstance().setMuteByDefault(false);
            }
        }
    }
}
