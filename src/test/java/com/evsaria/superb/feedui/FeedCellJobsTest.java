/*
 * Robolectric tests that work the home list's cells through their own views and check the effect
 * on the server, in the app's started activities, or in the events the app posts. Each test gets a
 * server from StandInRule and may seed its tables or swap a route. It then starts the home screen
 * and acts through the helpers click, pull, find and bannerWith. Finally it polls with
 * FeedHomeTest.await until the server's tables, the adapter or the app_log posts show the result.
 * The helpers share FeedHomeTest's 480x800 layout loop, and click and pull idle the main looper
 * for a second before acting.
 */
package com.evsaria.superb.feedui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.android.uikit.widget.refreshlayout.CommonRefreshLayout;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.StandInServer;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.feedui.docker.BaseCellDocker;
import com.evsaria.superb.feedui.util.FeedCellUtils;
import com.evsaria.superb.feedui.view.FeedAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.evsaria.standin.StandInServer.map;
import static com.evsaria.superb.feedui.FeedHomeTest.await;
import static com.evsaria.superb.feedui.FeedHomeTest.first;
import static com.evsaria.superb.feedui.FeedHomeTest.settle;
import static com.evsaria.superb.feedui.FeedHomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs on the home list's cells, each through the cell's own views: refresh, the empty view, hot
 * comment likes, dislike, the routes a cell opens, banners and impression events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class FeedCellJobsTest {
    // Tests read this server to seed tables, replace routes and read posted requests; after each
    // test the rule clears the host property and stops the server.
    @Rule
    public final StandInRule standIn = new StandInRule();

    // Fails the stream, waits for the empty view, then restores the route and pulls twice: first
    // the seeded posts must replace the empty view, then a newly added row must show.
    @Test
    public void aFailedStreamShowsTheEmptyViewUntilAPullBringsPostsAndThenNewOnes() throws Exception {
        // The original handler is read out before it is replaced, so the same endpoint can be put
        // back once the empty view has shown.
        StandInServer.Endpoint stream = routeOf("bds/feed/stream/");
        // Every stream request now reaches a handler that throws, so the app's first load cannot
        // fill the list and the empty view is what the test waits for.
        standIn.server.route("bds/feed/stream/", request -> {
            throw new IllegalStateException("down");
        });
        // The named init tasks must finish before MainActivity is built, as in
        // FeedHomeTest.startHome.
        ShellApplicationTest.awaitTasks(RuntimeEnvironment.getApplication(),
                com.evsaria.android.shell.R.string.init_sm, com.evsaria.android.shell.R.string.init_fresco);
        View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        await(() -> first(root, R.id.tv_empty_text) != null, root);
        CommonRefreshLayout refresh = (CommonRefreshLayout) first(root, R.id.feedui_swipe_refresh);
        RecyclerView list = (RecyclerView) first(root, R.id.feedui_list);

        // Putting the saved endpoint back means the next pull is served by the same handler as a
        // normal start.
        standIn.server.route("bds/feed/stream/", stream);
        pull(refresh);
        // Both parts must hold together: the empty view hidden alone would also be true if the
        // list were still blank.
        await(() -> first(root, R.id.tv_empty_text) == null && texts(list).toString().contains(" post, number "), root);

        // A row with a fresh id from nextId, so the second pull only passes if the app fetches
        // again and shows the new text.
        standIn.server.table("items").add(map("item_id", standIn.server.nextId(), "item_type", 1,
                "author_id", 1001L, "create_time", 1800000000L, "text", "A fresh note", "like_count", 0));
        pull(refresh);
        await(() -> texts(list).toString().contains("A fresh note"), list);
    }

    @Test
    public void hotCommentLikeAndDislikeThroughTheCellsViews() throws Exception {
        Activity activity = FeedHomeTest.startHome();
        RecyclerView list = (RecyclerView) first(activity.getWindow().getDecorView(), R.id.feedui_list);

        // find scrolls row by row until a shown view with this id turns up, so the like hits
        // whichever cell first carries a hot comment.
        View like = find(list, R.id.feedui_ll_cell_part_god_comment_like);
        click(like);
        // The comment_likes table filling is the proof that the click reached the server.
        await(() -> !standIn.server.table("comment_likes").isEmpty(), list);

        // the X in the header, then the popup's confirm: the cell leaves the list, the server hears nothing
        list.scrollToPosition(0);
        // Scrolling back to the top and settling lays out the first cells again before the
        // header's X is looked up.
        settle(list);
        View dislike = first(list, R.id.feedui_iv_cell_part_header_right_image);
        // The cell id is read before the click, because once the cell leaves the list its view may
        // be reused for another cell.
        long cellId = cellIdOf(list, dislike);
        click(dislike);
        // The popup is not part of the activity's view tree, so its confirm text is found through
        // the shadow application's latest popup window.
        View confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.feedui_tv_popup_text);
        confirm.performClick();
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        // indexOfCell below zero means the adapter no longer holds the cell.
        await(() -> adapter.indexOfCell(cellId) < 0, list);
    }

    @Test
    public void aCellOpensProfileGalleryAndBannerRoutes() throws Exception {
        Activity activity = FeedHomeTest.startHome();
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = (RecyclerView) first(activity.getWindow().getDecorView(), R.id.feedui_list);
        // Starts recorded during the home screen's own start are dropped, so each
        // getNextStartedActivity below returns the start caused by the click just before it.
        shadowOf(app).clearNextStartedActivities();

        click(find(list, R.id.feedui_ll_cell_part_header_user_info));
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals("com.evsaria.android.module.profile.view.ProfileActivity", profile.getComponent().getClassName());
        assertTrue(profile.getDataString().startsWith("//user/profile?user_id="));

        // The image grid is itself a RecyclerView, so it is settled before its child at index 1 is
        // clicked.
        RecyclerView images = (RecyclerView) find(list, R.id.feedui_cell_image_content);
        settle(images);
        click(images.getChildAt(1));
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals("//image/gallery", gallery.getDataString());
        // Clicking the child at index 1 must hand the gallery position 1 and all three image
        // entries of the cell, not just the clicked one.
        assertEquals(1, gallery.getIntExtra("position", -1));
        assertEquals(3, ((java.util.List<?>) gallery.getSerializableExtra("images")).size());

        // a plain banner opens its schema; the sign-in banner, logged out, the login page
        click(bannerWith(list, "Open"));
        assertEquals("//main/home", shadowOf(app).getNextStartedActivity().getDataString());
        click(bannerWith(list, "Sign in"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("//user/login", login.getDataString());
        // The login page is told it was opened from a banner through the "source" extra.
        assertEquals("banner", login.getStringExtra("source"));
    }

    @Test
    public void aHashtagInAPostsTextOpensTheTagFeed() throws Exception {
        // The first seeded hashtag row gives both the name written into the text and the id the
        // route must carry.
        Map<String, Object> tag = standIn.server.table("hashtags").get(0);
        // The new post goes in before the home screen starts, so it is part of the first page the
        // app loads.
        standIn.server.table("items").add(map("item_id", standIn.server.nextId(), "item_type", 1, "author_id", 1002L,
                "create_time", 1800000000L, "text", "A story about #" + tag.get("name") + " and more",
                "hashtag_id", tag.get("hashtag_id")));
        Activity activity = FeedHomeTest.startHome();
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = (RecyclerView) first(activity.getWindow().getDecorView(), R.id.feedui_list);
        TextView body = (TextView) first(list, R.id.feedui_tv_cell_part_text_content);
        Spanned shown = (Spanned) body.getText();
        // Index of the first '#' in the shown text, which is where the hashtag span is expected to
        // begin.
        int hash = shown.toString().indexOf("#");
        ClickableSpan hashtag = null;
        // Keeps the clickable span that starts exactly at the '#'; if several start there, the
        // last one read wins.
        for (ClickableSpan span : shown.getSpans(0, shown.length(), ClickableSpan.class)) {
            hashtag = shown.getSpanStart(span) == hash ? span : hashtag;
        }
        shadowOf(app).clearNextStartedActivities();
        // The span's onClick is called directly with the body view, so no touch position has to be
        // mapped to the text.
        hashtag.onClick(body);
        Intent feed = shadowOf(app).getNextStartedActivity();
        assertEquals("//hashtag/feed", feed.getDataString());
        // num turns the row's value into a long, reading null as 0, so the extra's default of 0
        // would only match if the row had no id.
        assertEquals(num(tag.get("hashtag_id")), feed.getLongExtra("hashtag_id", 0));
        // Besides the route, the click must post a hashtag_click event.
        await(() -> posted("hashtag_click"), list);
    }

    @Test
    public void impressionsReachTheEventReport() throws Exception {
        Activity activity = FeedHomeTest.startHome();
        RecyclerView list = (RecyclerView) first(activity.getWindow().getDecorView(), R.id.feedui_list);
        // Two seconds of main-looper time pass before the fling, so work the home screen posted
        // with a delay has run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        list.fling(0, 8000);
        // Both events are needed: cell_show alone does not prove the first-show report.
        await(() -> posted("cell_show") && posted("cell_first_show"), list);
    }

    // Scans every request posted to the app_log path and matches the event name with its double
    // quotes. For example "cell_show" matches text holding "cell_show" in quotes but not
    // "cell_first_show", because the quote must follow the name. String.valueOf turns a null body
    // into "null", which then simply does not match.
    private boolean posted(String event) {
        for (StandInServer.Request request : standIn.server.posted("service/2/app_log/")) {
            if (String.valueOf(request.text()).contains("\"" + event + "\"")) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private StandInServer.Endpoint routeOf(String path) throws Exception {
        java.lang.reflect.Field routes = StandInServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        return ((Map<String, StandInServer.Endpoint>) routes.get(standIn.server)).get(path);
    }

    /** A finger drags the list's top down and lets go. */
    public static void pull(CommonRefreshLayout refresh) throws Exception {
        // The idle comes before the clock is read, so the gesture's times start a second later
        // than the last events.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        long down = android.os.SystemClock.uptimeMillis();
        // The finger goes down at (240, 100), then moves in 20 px steps from y 120 to 700, that is
        // 30 moves each stamped y ms after the down. It lifts at y 700, 800 ms after the down, a
        // 600 px drag in all.
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 240, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, 240, 700, 0));
        // After the lift, a second of looper time and a settle let the refresh animation and the
        // load it starts run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle(refresh);
    }

    private static void click(View view) throws Exception {
        // Fails here with a plain message when find or bannerWith returned null, rather than
        // inside performClick.
        assertNotNull(view);
        // clicks closer than the throttle to the clock's start are dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        // Settling after the click runs what the click posted and lays out any change it made.
        settle(view);
    }

    /** Scrolls the list down until a view with the id shows. */
    static View find(RecyclerView list, int id) throws Exception {
        // Tries each adapter position in turn: scroll, lay out, then search the shown views;
        // returns null once every position is tried without a match.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle(list);
            View view = first(list, id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View bannerWith(RecyclerView list, String buttonText) throws Exception {
        // Same scan as find, but it matches a shown banner button by its exact text and returns
        // the list's row rather than the button, so the click goes to the row's own listener.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle(list);
            for (int c = 0; c < list.getChildCount(); c++) {
                View button = list.getChildAt(c).findViewById(R.id.feedui_tv_cell_button_banner_button_text);
                if (button != null && button.isShown()
                        && buttonText.equals(((android.widget.TextView) button).getText().toString())) {
                    return list.getChildAt(c);
                }
            }
        }
        return null;
    }

    // inCell must lie inside the list: the loop climbs parents until it reaches the list's direct
    // child, whose view holder carries the cell model.
    private static long cellIdOf(RecyclerView list, View inCell) {
        View child = inCell;
        while (child.getParent() != list) {
            child = (View) child.getParent();
        }
        CellModel<?> cell = ((BaseCellDocker.BaseViewHolder<?>) list.getChildViewHolder(child)).getCell();
        return FeedCellUtils.getFeedCell(cell).getCellId();
    }

    // Reads a table value of any Number type as a long; null gives 0.
    private static long num(Object value) {
        return value == null ? 0 : ((Number) value).longValue();
    }
}
