/*
 * Robolectric tests of MainActivity's home tab against the server from StandInRule, together with
 * static helpers that the other feed tests share. startHome waits for the init tasks, builds
 * MainActivity and returns once a cell's like footer is shown, which means the list holds bound
 * cells. settle runs the main looper and lays the whole window out at 480x800. await repeats
 * settle until a condition holds or about 100 rounds have passed. first and texts walk the view
 * tree depth-first, and only views that are shown count.
 */
package com.evsaria.superb.feedui;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.shell.R;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home tab as the app shows it: MainActivity's first tab is the feed, its channel strip and
 * the first channel's cells, read from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class FeedHomeTest {
    // Gives each test a server with fresh tables; the rule stops it after the test.
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void homeTabShowsChannelsAndEveryCellType() throws Exception {
        Activity activity = startHome();
        List<String> texts = texts(activity.getWindow().getDecorView());
        // The channel strip's three names must all be shown texts somewhere in the window.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("For you", "Video", "Notes")));

        RecyclerView list = (RecyclerView) first(activity.getWindow().getDecorView(), com.evsaria.superb.feedui.R.id.feedui_list);
        // Only the first page's count is taken, so cells loaded later by scrolling are not
        // visited.
        int firstPage = list.getAdapter().getItemCount();
        // note, video and link posts and a banner each come with their own docker
        List<String> seen = new ArrayList<>();
        // Each position is scrolled to and laid out so that every row of the first page is bound
        // at least once; duplicate texts are harmless since only contains is checked.
        for (int i = 0; i < firstPage; i++) {
            list.scrollToPosition(i);
            settle(list);
            seen.addAll(texts(list));
        }
        String all = seen.toString();
        assertTrue(all, all.contains("A note post") && all.contains("A video post") && all.contains("A link post")
                && all.contains("Banner "));

    }

    @Test
    public void likeOnACellIsCountedByTheServer() throws Exception {
        Activity activity = startHome();
        View like = first(activity.getWindow().getDecorView(), com.evsaria.superb.feedui.R.id.feedui_ll_cell_part_footer_like);
        // clicks closer than the throttle to the clock's start are dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        like.performClick();
        // Waits on the item_likes table rather than the view, so the test proves the request
        // reached the server.
        await(() -> !standIn.server.table("item_likes").isEmpty(), like);
        // Exactly one row: a single click must store one like, not two.
        assertEquals(1, standIn.server.table("item_likes").size());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        Activity activity = startHome();
        RecyclerView list = (RecyclerView) first(activity.getWindow().getDecorView(), com.evsaria.superb.feedui.R.id.feedui_list);
        int firstPage = list.getAdapter().getItemCount();
        // A fast fling reaches the end of the first page; the test passes only once the adapter
        // holds more items than before.
        list.fling(0, 8000);
        await(() -> list.getAdapter().getItemCount() > firstPage, list);
    }

    public static Activity startHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The named init tasks finish before MainActivity is built.
        ShellApplicationTest.awaitTasks(app, R.string.init_sm, R.string.init_fresco);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // A shown like footer means the first cells are bound, so callers can search the list at
        // once.
        await(() -> first(root, com.evsaria.superb.feedui.R.id.feedui_ll_cell_part_footer_like) != null, root);
        return activity;
    }

    public static void settle(View v) throws InterruptedException {
        // Three rounds each run 20 ms of main-looper time and then measure and lay out the root at
        // exactly 480x800, so that work posted by one layout is run and laid out by the next.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            v.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            v.getRootView().layout(0, 0, 480, 800);
        }
    }

    public static void await(Callable<Boolean> done, View v) throws Exception {
        // Up to 100 rounds, each a settle and a 100 ms sleep, so about 10 s plus layout time. The
        // condition is called once more for the assertion, which fails if it is still false.
        for (int i = 0; i < 100 && !done.call(); i++) {
            settle(v);
            Thread.sleep(100);
        }
        assertTrue(done.call());
    }

    public static View first(View v, int id) {
        // Preorder search: v itself is checked first. A hidden view with the id is passed over,
        // but its children are still searched.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Collects shown TextView texts in preorder, so texts come in layout-tree order; a
        // TextView under a hidden parent is not shown and is left out.
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
