/*
 * Drives each control of the shared player in turn on one playing video, moving the looper clock a
 * few milliseconds after each call so it takes effect. The test checks state after every step and
 * at the end compares the full ordered callback list.
 */
package com.ss.android.m_videoplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the shared player's controls rest on: pause holds the position, resume, seek, mute, full
 * screen (left with back) and replay after the end.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerControlsTest extends PlayerTestBase {

    @Test
    public void pauseResumeSeekMuteFullScreenAndReplay() throws Exception {
        play(VIDEO);
        surfaceReady(player.getContainerView());
        await(() -> screen.calls.contains("start"));
        // Clearing drops the start-up callbacks, so the final list holds only what the controls
        // caused.
        screen.calls.clear();

        advance(500);
        player.pause();
        advance(10);
        int paused = player.getCurrentPosition();
        // A full second passes while paused, and the position must not move.
        advance(1000);
        assertEquals(paused, player.getCurrentPosition());
        assertFalse(player.isPlaying());

        player.resume();
        advance(10);
        assertTrue(player.isPlaying());
        player.seekTo(2000);
        advance(10);
        assertTrue(player.getCurrentPosition() >= 2000);
        player.setIsMute(true);
        player.enterFullScreen();
        assertTrue(player.isFullScreen());
        assertTrue(player.onBackPressed());
        assertFalse(player.isFullScreen());

        // Playback resumes from about 2000 ms, and 1500 more passes the 3000 ms length, so the
        // video completes.
        advance(1500);
        assertTrue(player.isComplete());
        player.replay();
        advance(10);
        // Under 100 ms shows that replay restarted from the beginning rather than resuming.
        assertTrue(player.getCurrentPosition() < 100);
        assertEquals(List.of("pause", "doResume", "resume", "seekStart", "seekComplete", "mute:true",
                "enterFullScreen", "exitFullScreen", "complete", "replay", "start"), screen.calls);
    }
}
