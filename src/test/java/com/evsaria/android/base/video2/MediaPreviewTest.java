/*
 * Plays a locally stored video into a preview view through VideoController and checks that the
 * player reads the file rather than the network. The video is fetched once from the test server
 * into the cache. The controller then attaches to a frame and plays into a 240x320 view, and the
 * test hands the player a surface itself. It polls until the screen object records a start, checks
 * the duration and the fetch count, and confirms that release tears down the player's environment.
 */
package com.evsaria.android.base.video2;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.evsaria.android.shell.R;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.standin.StandInRule;
import com.ss.android.m_videoplay.PlayerTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chooser's media preview (J23), as the start-up hands it to the chooser: a video file from
 * the gallery previewed in the chooser's view through the shared player; the chooser's close
 * releases the player's hold on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void previewsALocalVideoInTheChoosersView() throws Exception {
        ShellApplicationTest.awaitTasks(RuntimeEnvironment.getApplication(), R.string.init_fresco);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File video = new File(activity.getCacheDir(), "DCIM_0001.mp4");
        // This download is the single entry the video_fetches assertion expects, so playback
        // itself must not fetch again.
        try (InputStream in = new URL(standIn.server.url() + "/video/m/v0200f0000demo2.mp4").openStream()) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        FrameLayout frame = new FrameLayout(activity);
        View preview = new View(activity);
        frame.addView(preview, 240, 320);
        activity.setContentView(frame);
        // The chooser's side of the preview: its controller view, told what the player does.
        PlayerTestBase.Screen chooser = new PlayerTestBase.Screen();
        chooser.controllerView = new View(activity);

        VideoController controller = new VideoController();
        controller.attachVideoPlayer(activity, frame, chooser);
        controller.playVideoInView(activity, preview, 240, 320, video.getPath(), chooser);
        // The controller has inflated its own TextureView into the frame. Robolectric gives it no
        // surface, so one is set and its availability is reported by hand, using the preview's
        // size.
        TextureView surface = frame.findViewById(com.ss.android.m_videoplay.R.id.video);
        SurfaceTexture texture = new SurfaceTexture(0);
        surface.setSurfaceTexture(texture);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 240, 320);
        // Polls at most 250 rounds with a 20 ms sleep each, about five seconds, draining the main
        // looper every round so player callbacks reach the screen's call list.
        for (int i = 0; i < 250 && !chooser.calls.contains("start"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(chooser.calls.contains("start"));
        assertEquals(8000, chooser.controller.getDuration());
        assertEquals("the file, not the server", 1, standIn.server.table("video_fetches").size());
        controller.releasePlayer(activity);
        assertTrue(!chooser.controller.isEnvSetUp(activity));
    }
}
