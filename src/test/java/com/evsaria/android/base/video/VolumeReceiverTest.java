/*
 * Drives the volume-change broadcast end to end under Robolectric. The test sets the music stream
 * level through the real AudioManager, broadcasts the volume-changed action, drains the main
 * looper, then reads the video player manager's default mute flag. The two halves run in order, so
 * the second assertion shows the flag going from true back to false.
 */
package com.evsaria.android.base.video;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.evsaria.android.shell.R;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.superb.video.VideoPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VolumeReceiverTest {
    /**
     * The device volume keeps the default mute in step: 0 mutes, any other level unmutes.
     */
    @Test
    public void volumeChangesSetTheDefaultMute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShellApplicationTest.awaitTasks(app, R.string.init_sm);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // Sets level 0 with no flags.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        // The broadcast is delivered on the main looper, so without this idle the receiver would
        // not have run before the assertion.
        ShadowLooper.idleMainLooper();
        assertTrue(VideoPlayerManager.getInstance().isMuteByDefault());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        ShadowLooper.idleMainLooper();
        assertFalse(VideoPlayerManager.getInstance().isMuteByDefault());
    }
}
