/*
 * Robolectric tests of FeedVideoPresenter's autoplay, driven by hand on a small RecyclerView.
 * startFeed sets the active network type and builds a 400 px high list of five 200 px rows with a
 * player holder beside it. It then builds the presenter with a host that reports the player ready,
 * autoplay not allowed and no visible rect, and starts the activity. Each Row writes the
 * presenter's play and pause calls to calls and keeps playing in step, keyed by adapter position.
 * The tests feed scroll callbacks to the presenter and read both collections.
 */
package com.evsaria.superb.video.presenter;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsaria.android.shell.R;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.standin.StandInRule;
import com.evsaria.superb.video.ui.VideoControllerListener;
import com.evsaria.superb.video.ui.VideoControllerView;
import com.evsaria.superb.video.view2.VideoHost;
import com.evsaria.superb.video.view2.VideoItem;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed's autoplay: the feed list hands its RecyclerView to the presenter; here a plain list of
 * 200 px rows in a 400 px window stands for it, each row a VideoItem that notes what the presenter
 * asks of it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedVideoPresenterTest {
    /**
     * Server with fresh tables for each test, stopped after it.
     */
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Every play and pause in the order they came, as "play 0" or "pause 0".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Adapter positions now playing; a TreeSet keeps them sorted, so toString gives a stable
     * "[1]".
     */
    private final Set<Integer> playing = new TreeSet<>();

    @Test
    public void playsTheFirstRowHalfShownWhenScrollingStopsAndPausesTheHiddenOne() throws Exception {
        // Starting on wifi must play row 0 and nothing else.
        RecyclerView list = startFeed(ConnectivityManager.TYPE_WIFI);
        assertEquals("[play 0]", calls.toString());

        // Cleared, so only calls caused by the scroll are checked.
        calls.clear();
        // The presenter's scroll callbacks are called directly after the list moves. Rows then sit
        // at -150..50, 50..250 and 250..450 within the 0..400 window, so row 2 shows 150 px but
        // row 1 comes first.
        list.scrollBy(0, 150);
        presenter.onScrolled(list, 0, 150);
        presenter.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        // 200 ms of looper time lets any play the presenter posts with a delay run.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // row 0 now shows 50 of its 200 px, row 1 all of it
        assertTrue(calls.contains("pause 0"));
        // The play of row 1 must be the last call, after any pause.
        assertEquals("play 1", calls.get(calls.size() - 1));
        assertEquals("[1]", playing.toString());
    }

    @Test
    public void offWifiPlaysWhenTheUserAllowsItAndShowsTheTip() throws Exception {
        // what the not-on-wifi popup's switch sets
        com.evsaria.superb.video.VideoPlayerManager.getInstance().setMute(true);
        // On mobile data with mute set beforehand, row 0 must still play.
        startFeed(ConnectivityManager.TYPE_MOBILE);
        assertEquals("[play 0]", calls.toString());
        // The not-on-wifi tip must be the latest toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.evsaria.superb.video.R.string.tip_not_under_wifi),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Set by startFeed and used by the tests to pass scroll callbacks.
     */
    private FeedVideoPresenter presenter;

    private RecyclerView startFeed(int networkType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The named init tasks finish before the player classes are used.
        ShellApplicationTest.awaitTasks(app, R.string.init_sm, R.string.init_fresco);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is marked connected with the given type, which is how the two tests
        // tell wifi from mobile data.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));

        // Only created, so the presenter exists before start, resume and visible run below.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity activity = controller.get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout playerHolder = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new Rows());
        // 400 px high, so the first two 200 px rows fill it exactly when the activity shows.
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        root.addView(playerHolder);
        activity.setContentView(root);

        PlayerEnvCallback player = new VideoControllerListener(new VideoControllerView(activity));
        // The player goes into playerHolder, the list's sibling, and is controlled through a
        // VideoControllerListener around a new controller view.
        VideoHost videoHost = new VideoHost() {
            @Override
            public FrameLayout getContainer() {
                return playerHolder;
            }

            @Override
            public PlayerEnvCallback getPlayerService() {
                return player;
            }
        };
        // The host returns the test's list, says the player is ready, disallows autoplay and gives
        // no visible rect.
        presenter = new FeedVideoPresenter(activity, activity, videoHost, new FeedVideoPresenter.PresenterHost() {
            @Override
            public RecyclerView getRecyclerView() {
                return list;
            }

            @Override
            public boolean isPlayerReady() {
                return true;
            }

            @Override
            public boolean isAutoPlayAllowed() {
                return false;
            }

            @Override
            public Rect getVisibleRect() {
                return null;
            }
        });
        // Marked visible before the activity resumes.
        presenter.setUserVisible(true);
        controller.start().resume().visible();
        // 200 ms of looper time lays out the rows and runs the first play; at least two rows must
        // then be attached.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(list.getChildCount() >= 2);
        return list;
    }

    /**
     * Row notes each call by adapter position, so a recycled view is still reported for the row it
     * now shows.
     */
    private class Row extends RecyclerView.ViewHolder implements VideoItem {
        Row(View itemView) {
            super(itemView);
        }

        @Override
        public View getItemView() {
            return itemView;
        }

        @Override
        public void play() {
            playing.add(getAdapterPosition());
            calls.add("play " + getAdapterPosition());
        }

        @Override
        public void pause() {
            playing.remove(getAdapterPosition());
            calls.add("pause " + getAdapterPosition());
        }

        @Override
        public void release() {
        }

        /**
         * Always ready, so no row is skipped for loading.
         */
        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public boolean isPlaying2() {
            // Answers from the shared set, so playing stays the only record of which rows play.
            return playing.contains(getAdapterPosition());
        }

        @Override
        public boolean isFullScreen2() {
            return false;
        }

        @Override
        public int getState() {
            return 1;
        }
    }

    private class Rows extends RecyclerView.Adapter<Row> {
        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            // A bare View 200 px high and as wide as the list; nothing is bound, since only size
            // and position matter.
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
            return new Row(row);
        }

        @Override
        public void onBindViewHolder(Row holder, int position) {
        }

        @Override
        public int getItemCount() {
            // Five rows, 1000 px in all, so the list can scroll past its 400 px window.
            return 5;
        }
    }
}
