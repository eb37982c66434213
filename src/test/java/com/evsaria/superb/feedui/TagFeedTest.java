/*
 * Robolectric tests of the hashtag feed, opened through FeedRouter.openHashtagFeed from a started
 * home screen with the first seeded hashtag. The start recorded on the home activity's shadow is
 * turned into a real TagDetailActivity with Robolectric. The second test runs under SavedUserApp
 * and signs ANN in before the home screen starts. It then follows an author from a header, checks
 * the follows table, and reads ANN's following list back through UserCenterService.
 */
package com.evsaria.superb.feedui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.model.FollowListInfo;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.ies.servicemanager.ServiceLocator;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import com.evsaria.android.shell.ShellApplicationTest;
import java.util.concurrent.TimeUnit;

import com.evsaria.superb.feedui.util.FeedRouter;
import com.evsaria.superb.feedui.view.TagDetailActivity;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.evsaria.android.base.FrameworkTabHost;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hashtag feed opened by its route lists the hashtag's posts from the stand-in server, not the
 * empty view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class TagFeedTest {
    // Server with fresh tables for each test, stopped after it.
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void hashtagRouteShowsTheTagsCells() throws Exception {
        // opened from the home screen, as a hashtag in a cell's text opens it
        Activity home = FeedHomeTest.startHome();
        Map<String, Object> tag = standIn.server.table("hashtags").get(0);
        FeedRouter.openHashtagFeed(home, ((Number) tag.get("hashtag_id")).longValue(), (String) tag.get("name"));
        // The router only records the start on the home activity's shadow, so the intent is taken
        // from there and the activity is built from it below.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TagDetailActivity.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the window, so views report isShown and the texts helper can see
        // them.
        Activity activity = Robolectric.buildActivity(TagDetailActivity.class, intent).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        FeedHomeTest.await(() -> FeedHomeTest.texts(root).toString().contains(" post, number "), root);
        // Compares whole texts, so only a shown text equal to "Nothing here yet" fails the test.
        assertTrue(FeedHomeTest.texts(root).toString(), !FeedHomeTest.texts(root).contains("Nothing here yet"));
    }

    /** J10: Ann, signed in, follows a post's author from the tag page's header; her following list shows him. */
    @Test
    @Config(application = SavedUserApp.class)
    public void followInAPostsHeaderIsStoredAndListed() throws Exception {
        // signIn sends its requests through HttpClient, so the network init task is awaited before
        // it.
        ShellApplicationTest.awaitTasks(RuntimeEnvironment.getApplication(), com.evsaria.android.shell.R.string.init_network);
        // Signing in comes before startHome, so the home screen's requests already carry the
        // signed-in session.
        StandInRule.signIn(standIn.server, SavedUserApp.ANN);
        Activity home = FeedHomeTest.startHome();
        Map<String, Object> tag = standIn.server.table("hashtags").get(0);
        FeedRouter.openHashtagFeed(home, ((Number) tag.get("hashtag_id")).longValue(), (String) tag.get("name"));
        Activity activity = Robolectric.buildActivity(TagDetailActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().visible().get();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.feedui_list);
        // Waits until at least one post header's right-hand text is shown before the rows are
        // scanned.
        FeedHomeTest.await(() -> FeedHomeTest.first(list, R.id.feedui_tv_cell_part_header_right_text) != null, list);
        View follow = null;
        String name = null;
        // Scans row by row for a shown header button on a post whose author is not Ann, so she
        // never follows herself. The break leaves the inner loop and the follow check ends the
        // outer one; the author's name is kept for the last check.
        for (int i = 0; follow == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            FeedHomeTest.settle(list);
            for (int c = 0; c < list.getChildCount(); c++) {
                View button = list.getChildAt(c).findViewById(R.id.feedui_tv_cell_part_header_right_text);
                TextView user = list.getChildAt(c).findViewById(R.id.feedui_tv_cell_part_header_username);
                if (button != null && button.isShown() && !"Ann".contentEquals(user.getText())) {
                    follow = button;
                    name = user.getText().toString();
                    break;
                }
            }
        }
        // A second of looper time first, as in the other tests' clicks, so the click is not
        // dropped by the throttle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        follow.performClick();
        FeedHomeTest.await(() -> !standIn.server.table("follows").isEmpty(), list);
        // The first follows row must carry ANN as follower_id, so the request went out under her
        // session.
        assertEquals(SavedUserApp.ANN, ((Number) standIn.server.table("follows").get(0).get("follower_id")).longValue());

        // A one-element array lets the callback hand its result out of the lambda.
        FollowListInfo[] following = {null};
        ServiceLocator.create(UserCenterService.class).loadUserList(1, SavedUserApp.ANN, 20L, 0, 1,
                result -> following[0] = (FollowListInfo) result.getData());
        // The list view is only passed so await's settle has a window to lay out while the load
        // completes.
        FeedHomeTest.await(() -> following[0] != null, list);
        // The first user in ANN's following list must be the author whose header was clicked.
        assertEquals(name, following[0].getUsers().get(0).getName());
    }
}
