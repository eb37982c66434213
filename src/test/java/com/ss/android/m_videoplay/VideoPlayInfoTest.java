package com.ss.android.m_videoplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A video whose URL has expired: the engine asks the play-info URL the app builds for a fresh
 * media URL; a video the server has deleted is not played and the deleted tip shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayInfoTest extends PlayerTestBase {

    @Test
    public void playsThroughPlayInfoAndTellsOfADeletedVideo() throws Exception {
        play(VIDEO, "https://v2.video-cdn.example/video/m/expired1.mp4", 1);
        surfaceReady(player.getContainerView());
        await(() -> screen.calls.contains("start"));
        assertEquals(3000, player.getDuration());
        assertEquals(1, fetched().size());

        play("v0200f0000gone", "https://v2.video-cdn.example/video/m/expired2.mp4", 1);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.video_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isPlaying());
        assertEquals(1, fetched().size());
    }
}
