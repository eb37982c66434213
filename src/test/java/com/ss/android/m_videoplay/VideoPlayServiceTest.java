/*
 * One end-to-end play of a server video. The test steps the main looper's clock to run it to the
 * end, checks position, duration, the exact callback order and the single fetch, then plays a
 * second video, calls cleanEnv and polls the app preferences until the video log names that video
 * and holds the expected entries.
 */
package com.ss.android.m_videoplay;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The shared player service (J21): a server video played to its end, the callbacks in a real
 * engine's order, and the video log kept in the app's preferences when the screen cleans up.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayServiceTest extends PlayerTestBase {

    @Test
    public void playsAServerVideoToTheEndAndKeepsTheLog() throws Exception {
        play(VIDEO);
        surfaceReady(player.getContainerView());
        await(() -> screen.calls.contains("start"));
        assertEquals(3000, player.getDuration());
        assertTrue(player.isPlaying());
        advance(1000);
        int position = player.getCurrentPosition();
        // After 1000 ms of a 3000 ms video the position must have moved but not yet reached the
        // end.
        assertTrue("position " + position, position >= 1000 && position < 3000);
        // 1000 + 2500 = 3500 ms passes the 3000 ms duration, so the video completes.
        advance(2500);
        assertTrue(player.isComplete());
        assertEquals(List.of("mute:false", "doPlay", "prepare", "start", "playable", "complete"), screen.calls);
        assertEquals(List.of(VIDEO), fetched());

        play("v0200f0000demo2");
        // calls is not cleared, so a later "start" exists only once lastIndexOf moves past the
        // first index.
        await(() -> screen.calls.lastIndexOf("start") > screen.calls.indexOf("start"));
        assertEquals(8000, player.getDuration());
        player.cleanEnv(activity);
        SharedPreferences prefs = activity.getSharedPreferences("joke_essay_video_log", Context.MODE_PRIVATE);
        await(() -> prefs.getString("video_log", "").contains("v0200f0000demo2"));
        String log = prefs.getString("video_log", "");
        // The escaped quotes show that the log stores the event JSON as a string nested inside
        // other JSON.
        assertTrue(log, log.contains("onComplete") && log.contains("1.8.1.13") && log.contains("\\\"event\\\":\\\"prepared\\\""));
    }
}
