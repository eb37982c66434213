package com.evsaria.superb.video.view;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.router.Router;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.VideoEndpoints;
import com.evsaria.superb.video.R;
import com.ss.android.i_videoplay.service.VideoPlayService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentVideoActivityTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * A comment's video opened the way the comment list opens it: the route with its extras. It
     * starts by itself, fetching the server's mp4, and a drag on the timeline seeks.
     */
    @Test
    public void openedByItsRoutePlaysAndSeeks() throws Exception {
        CommentVideoActivity activity = open(null).get();
        VideoPlayService player = activity.getPlayerService().getPlayerController();
        assertEquals(8000, player.getDuration());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(player.getCurrentPosition() >= 1000 && player.getCurrentPosition() < 2000);

        SeekBar timeline = activity.getPlayerService().getControllerView().findViewById(R.id.play_seekbar);
        float middle = timeline.getWidth() / 2f;
        timeline.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, middle));
        timeline.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, middle));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isPlaying2());
        assertTrue(String.valueOf(player.getCurrentPosition()), Math.abs(player.getCurrentPosition() - 4000) < 200);
    }

    /**
     * The controls on the video: pause and play again, full screen (the back button and comment
     * bar give way), and at the end full screen is left for the end view, whose replay starts over.
     */
    @Test
    public void pausesGoesFullScreenAndReplaysAtTheEnd() throws Exception {
        CommentVideoActivity activity = open(null).get();
        View controls = activity.getPlayerService().getControllerView();
        View playPause = controls.findViewById(R.id.play_view);
        playPause.performClick();
        assertFalse(activity.isPlaying2());
        Thread.sleep(250);
        playPause.performClick();
        assertTrue(activity.isPlaying2());

        controls.findViewById(R.id.full_screen).performClick();
        assertTrue(activity.getPlayerService().getPlayerController().isFullScreen());
        assertEquals(View.GONE, activity.findViewById(R.id.video_back_view_holder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_ll_comment_bottom).getVisibility());

        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
        assertTrue(activity.getPlayerService().getPlayerController().isComplete());
        assertFalse(activity.getPlayerService().getPlayerController().isFullScreen());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_back_view_holder).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_video_end_view).getVisibility());

        activity.findViewById(R.id.iv_video_replay).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isPlaying2());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_video_end_view).getVisibility());
    }

    /**
     * Opens //video/play with a comment's video (and its download copy, if given), as the comment
     * list does, and waits until it plays.
     */
    static ActivityController<CommentVideoActivity> open(VideoModel download) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_fresco);
        Router.buildRoute(app, "//video/play")
                .withParam("bundle_item_id", 42L)
                .withParam("bundle_comment_id", 7L)
                .withParam("bundle_from", 200)
                .withParam("bundle_video", video())
                .withParam("bundle_video_download", download)
                .withParam("bundle_comment_content_detail", "What a catch")
                .open();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentVideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CommentVideoActivity> controller = Robolectric.buildActivity(CommentVideoActivity.class, intent)
                .setup().visible();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        CommentVideoActivity activity = controller.get();
        // Robolectric draws no hardware layers, so the video view is handed its surface here.
        TextureView surface = activity.getContainer().findViewById(com.ss.android.m_videoplay.R.id.video);
        SurfaceTexture texture = new SurfaceTexture(0);
        surface.setSurfaceTexture(texture);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 240, 320);
        // playing once the engine has the server's file
        waitFor(() -> activity.isPlaying2() && activity.getPlayerService().getPlayerController().getDuration() > 0);
        return controller;
    }

    /**
     * The video of a comment as the server describes it (seeded video v0200f0000demo2, 8 s,
     * 240x320).
     */
    static VideoModel video() throws Exception {
        return VideoModel.fromJson(new JSONObject().put("uri", "v0200f0000demo2").put("width", 240)
                .put("height", 320).put("duration", 8).put("url_list", new JSONArray()
                        .put(new JSONObject().put("url", VideoEndpoints.mediaUrl("v0200f0000demo2")))));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 1, 0);
    }
}
