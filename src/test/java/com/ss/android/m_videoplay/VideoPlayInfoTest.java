package com.ss.android.m_videoplay;

import com.evsaria.frameworks.core.monitor.MonitorDb;
import com.evsaria.standin.VideoEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A video whose URL has expired: the engine asks the play-info URL the app builds for a fresh
 * media URL; a video the server has deleted is not played and the deleted tip shows; a media
 * file the server does not have is reported as a failed play to the app's monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayInfoTest extends PlayerTestBase {

    @Test
    public void playsThroughPlayInfoAndTellsOfDeletedAndMissingVideos() throws Exception {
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

        screen.calls.clear();
        play("v0200f0000lost", VideoEndpoints.CDN + "video/m/v0200f0000lost.mp4", 0);
        JSONObject logs = new JSONObject();
        await(() -> {
            MonitorDb.getInstance(activity).loadLogs(logs, 100);
            return String.valueOf(logs.optJSONArray("data")).contains("v0200f0000lost");
        });
        JSONArray rows = logs.getJSONArray("data");
        JSONObject failed = rows.getJSONObject(rows.length() - 1);
        assertEquals("v0200f0000lost", failed.getString("video_id"));
        assertEquals("super_video_play_network", failed.getString("service"));
        assertEquals(1, failed.getInt("status"));
        assertFalse(screen.calls.contains("start"));
    }
}
