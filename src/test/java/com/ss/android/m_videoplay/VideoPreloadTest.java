package com.ss.android.m_videoplay;

import com.evsaria.android.base.model.VideoModel;
import com.evsaria.standin.VideoEndpoints;
import com.evsaria.superb.video.playback.VideoPlayerManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Video preload (J22): the feed's preload of a video reads the start of the file (the size the
 * play info names) into the preload cache; the player then plays from that item and asks the
 * server only for the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreloadTest extends PlayerTestBase {

    @Test
    public void thePlayerUsesThePreloadedStart() throws Exception {
        VideoModel model = VideoModel.fromJson(new JSONObject().put("uri", VIDEO).put("width", 320)
                .put("height", 240).put("duration", 3).put("url_list", new JSONArray()
                        .put(new JSONObject().put("url", VideoEndpoints.mediaUrl(VIDEO)))));
        VideoPlayerManager.getInstance().preloadVideo(model);
        File cached = new File(activity.getExternalCacheDir(), "ttpreloader/" + VIDEO + "_1.mp4");
        await(() -> cached.length() == 4096);

        play(VIDEO);
        surfaceReady(player.getContainerView());
        await(() -> screen.calls.contains("start"));
        assertEquals(3000, player.getDuration());
        List<Object> ranges = new ArrayList<>();
        for (Map<String, Object> fetch : standIn.server.table("video_fetches")) {
            ranges.add(fetch.get("range"));
        }
        assertEquals(List.of("bytes=0-4095", "bytes=4096-"), ranges);
    }
}
