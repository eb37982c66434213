/*
 * Abstract base for the player tests. Before each test it waits for the app's init_fresco start-up
 * task, takes the VideoPlayService from ServiceLocator and binds it with setUpEnv to a bare
 * activity whose FrameLayout root holds a 320x240 view. Screen serves as both the environment
 * callback and the play listener, and it logs every callback as a short string in calls, which is
 * the list the subclasses assert on. play turns a video id and URL into a VideoSource and
 * PlayerParams and starts it. The helpers hand the video view its surface, poll a condition, move
 * the main looper's clock forward, and list the video ids the server was asked for.
 */
package com.ss.android.m_videoplay;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.evsaria.android.shell.R;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.VideoEndpoints;
import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.config.PlayerOption;
import com.ss.android.i_videoplay.model.PlayerParams;
import com.ss.android.i_videoplay.model.VideoSource;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.ss.android.i_videoplay.service.VideoPlayService;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared player as a screen uses it: set up in an activity with the screen's controller,
 * playing videos from the stand-in server, the player's callbacks kept in order.
 */
public abstract class PlayerTestBase {
    /**
     * Default id that play(String) resolves through VideoEndpoints.mediaUrl.
     */
    static final String VIDEO = "v0200f0000demo1";

    @Rule
    public final StandInRule standIn = new StandInRule();

    VideoPlayService player;
    Activity activity;
    FrameLayout root;
    /**
     * Child of root passed as the params' view for every play call.
     */
    View pinned;
    final Screen screen = new Screen();

    /** The screen side: the controller view over the video, and what the player told it. */
    public static class Screen extends IPlayListener.Stub implements PlayerEnvCallback {
        public final List<String> calls = new CopyOnWriteArrayList<>();
        public VideoPlayService controller;
        public View controllerView;

        @Override public void setPlayerController(VideoPlayService c) { controller = c; }
        @Override public VideoPlayService getPlayerController() { return controller; }
        @Override public void setPlayListener(IPlayListener listener) { }
        @Override public View getControllerView() { return controllerView; }
        @Override public void toggleController() { }
        @Override public void setControllerVisible(boolean visible) { }
        @Override public void setBottomPadding(int bottomPadding) { }
        @Override public int getBottomPadding() { return 0; }
        @Override public void doPlay(int duration) { calls.add("doPlay"); }
        @Override public void onVideoPrepare() { calls.add("prepare"); }
        @Override public void onVideoStart() { calls.add("start"); }
        /**
         * Logged as "playable" whatever the success flag says.
         */
        @Override public void onInfoBufferingEnd(boolean success) { calls.add("playable"); }
        @Override public void onVideoPause(int type) { calls.add("pause"); }
        @Override public void doResume() { calls.add("doResume"); }
        @Override public void onVideoResume() { calls.add("resume"); }
        @Override public void onSeekStart() { calls.add("seekStart"); }
        @Override public void onSeekComplete() { calls.add("seekComplete"); }
        /**
         * The flag is part of the entry, so a list can tell the initial mute:false apart from a
         * later mute:true.
         */
        @Override public void onSetMute(boolean mute) { calls.add("mute:" + mute); }
        @Override public void onEnterFullScreen() { calls.add("enterFullScreen"); }
        @Override public void onExitFullScreen() { calls.add("exitFullScreen"); }
        @Override public void onReplay() { calls.add("replay"); }
        @Override public void onVideoComplete() { calls.add("complete"); }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Blocks until the app's start-up task named by init_fresco has finished, before the
        // service is looked up.
        ShellApplicationTest.awaitTasks(app, R.string.init_fresco);
        // The one player the video start-up made.
        player = ServiceLocator.getInstance().getService(VideoPlayService.class);
        // setup() takes the activity through create, start and resume, so it is resumed before the
        // player is attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        pinned = new View(activity);
        // 320x240 matches the width and height that play gives the VideoSource.
        root.addView(pinned, 320, 240);
        activity.setContentView(root);
        screen.controllerView = new View(activity);
        // The environment must be set up with default options before any play call, because play
        // reads activity and pinned and passes screen as the listener.
        player.setUpEnv(activity, root, screen, new PlayerOption.Builder().buildDefault());
    }

    void play(String videoId) {
        play(videoId, VideoEndpoints.mediaUrl(videoId), 0);
    }

    /** expiry: when the URL stops working, in epoch seconds (0: never). */
    void play(String videoId, String url, int expiry) {
        // The builder fields are filled as they stand: the URL goes to setPath, an empty string to
        // setUrl, expiry to setPriority and the video id to setCodec; play(VIDEO) passes
        // mediaUrl(VIDEO) and expiry 0.
        VideoSource source = new VideoSource.Builder().setPath(url).setUrl("").setPriority(expiry)
                .setCodec(videoId).setWidth(320).setHeight(240).setBitrate(320).setFrameRate(240).build();
        PlayerParams params = new PlayerParams.Builder().setView(pinned).setTag(videoId)
                .setTitle(activity.getClass().getSimpleName()).setListener(screen).build();
        player.play(source, params);
    }

    /** Robolectric draws no hardware layers, so the test hands the video view its surface. */
    public static void surfaceReady(View container) {
        // The container must hold a TextureView with the id video; findViewById returns null
        // otherwise and the next call throws.
        TextureView video = container.findViewById(com.ss.android.m_videoplay.R.id.video);
        SurfaceTexture texture = new SurfaceTexture(0);
        video.setSurfaceTexture(texture);
        // Calls the registered listener directly, in place of the framework call that Robolectric
        // never makes, at the same 320x240 size.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds, draining the main looper each
        // time so that posted callbacks can run.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // On timeout the message shows the recorded calls, which shows how far playback got.
        assertTrue(String.valueOf(screen.calls), condition.getAsBoolean());
    }

    static void advance(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task that falls due,
        // which is how tests move playback time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lists the video_id column of the server's video_fetches table in row order, one entry per
     * fetch.
     */
    List<Object> fetched() {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> row : standIn.server.table("video_fetches")) {
            ids.add(row.get("video_id"));
        }
        return ids;
    }
}
