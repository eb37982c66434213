/*
 * Opens another user's profile the way the home feed does. openAuthorsProfile builds MainActivity
 * and clicks the first post header's user info. It checks that the intent targets ProfileActivity
 * with an id other than ANN's, then builds the profile from it. The tests compare the page with
 * that author's users row. They cover following and unfollowing through the follows table, the
 * intents of the count and avatar clicks, loading the next page of the list, and a seeded comment
 * shown on the page.
 */
package com.evsaria.android.module.profile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.module.profile.view.FollowerActivity;
import com.evsaria.android.module.profile.view.FollowingActivity;
import com.evsaria.android.module.profile.view.ProfileActivity;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.router.Router;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.evsaria.android.module.profile.ProfileScreens.await;
import static com.evsaria.android.module.profile.ProfileScreens.first;
import static com.evsaria.android.module.profile.ProfileScreens.id;
import static com.evsaria.android.module.profile.ProfileScreens.root;
import static com.evsaria.android.module.profile.ProfileScreens.text;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile, opened from the author of a post on the home feed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class ProfilePageTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void authorsProfileShowsTheUserAndPostsAndFollowsAndUnfollows() throws Exception {
        ProfileScreens.startSignedIn(standIn.server, ANN);
        ProfileActivity activity = openAuthorsProfile();
        View root = root(activity);
        // The author's id is read back from the intent the profile was built with.
        long author = activity.getIntent().getLongExtra("user_id", -1);
        Map<String, Object> user = ProfileScreens.row(standIn.server.table("users"), "user_id", author);
        await(() -> user.get("name").equals(text(root, R.id.tv_user_name)), root);
        RecyclerView list = (RecyclerView) first(root, R.id.recycler_view_user_moments);
        // the header, the first page of ten posts and the loading row
        await(() -> list.getAdapter().getItemCount() == 12, list);
        // Another user's posts show no delete button.
        assertNull(first(root, R.id.iv_item_delete));

        View follow = first(root, R.id.btn_edit_user_profile);
        assertEquals("Follow", text(root, R.id.btn_edit_user_profile));
        // Following needs no confirm: once the row exists, the button already reads Following.
        follow.performClick();
        await(() -> standIn.server.table("follows").size() == 1, root);
        assertEquals(ANN, id(standIn.server.table("follows").get(0), "follower_id"));
        assertEquals(author, id(standIn.server.table("follows").get(0), "user_id"));
        assertEquals("Following", text(root, R.id.btn_edit_user_profile));

        // A second click unfollows, which goes through the confirm dialog.
        follow.performClick();
        ProfileScreens.confirm();
        await(() -> standIn.server.table("follows").isEmpty(), root);
        await(() -> "Follow".equals(text(root, R.id.btn_edit_user_profile)), root);

        // assertOpens takes the next started intent, so each click must be checked before the next
        // one.
        first(root, R.id.tv_user_following_num).performClick();
        assertOpens(activity, FollowingActivity.class.getName(), author);
        first(root, R.id.tv_user_followed_num).performClick();
        assertOpens(activity, FollowerActivity.class.getName(), author);
        first(root, R.id.iv_head_image).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Router.resolve("//image/gallery"), gallery.getComponent().getClassName());
        // The gallery is given one image.
        assertEquals(1, ((List<?>) gallery.getSerializableExtra("images")).size());
    }

    @Test
    public void scrollingToTheEndOfTheMomentsLoadsTheOlderPosts() throws Exception {
        ProfileScreens.startSignedIn(standIn.server, ANN);
        ProfileActivity activity = openAuthorsProfile();
        RecyclerView list = (RecyclerView) first(root(activity), R.id.recycler_view_user_moments);
        await(() -> list.getAdapter().getItemCount() == 12, list);
        long author = activity.getIntent().getLongExtra("user_id", -1);
        // The author's comments are counted from the table before scrolling, as the expected count
        // depends on them.
        long comments = standIn.server.table("comments").stream().filter(c -> author == id(c, "user_id")).count();
        list.fling(0, 8000);
        // each seeded user wrote twelve posts and some comments: the rest come on the next page
        await(() -> list.getAdapter().getItemCount() == 14 + comments, list);
    }

    /** A user's comment shows on their page, newest first, as a "my comment" cell. */
    @Test
    public void aUsersCommentShowsAmongTheirPosts() throws Exception {
        ProfileScreens.startSignedIn(standIn.server, ANN);
        Object itemId = standIn.server.table("items").get(0).get("item_id");
        for (Map<String, Object> user : standIn.server.table("users")) {
            // Every user gets one comment on the first item, so whichever author opens has one
            // whose text names them.
            standIn.server.table("comments").add(StandInServer.map("comment_id", standIn.server.nextId(), "item_id", itemId,
                    "user_id", user.get("user_id"), "text", "Said by " + user.get("name"), "create_time", 1900000000L));
        }
        ProfileActivity activity = openAuthorsProfile();
        View root = root(activity);
        Map<String, Object> user = ProfileScreens.row(standIn.server.table("users"), "user_id", activity.getIntent().getLongExtra("user_id", -1));
        await(() -> ("Said by " + user.get("name")).equals(text(root, com.evsaria.android.detail.R.id.my_comment_content_tv)), root);
    }

    private ProfileActivity openAuthorsProfile() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View homeRoot = root(home);
        // The user-info view in a feed cell's header; the first one found on the home screen is
        // clicked.
        int author = com.evsaria.superb.feedui.R.id.feedui_ll_cell_part_header_user_info;
        await(() -> first(homeRoot, author) != null, homeRoot);
        // clicks closer than the throttle to the clock's start are dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        first(homeRoot, author).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The id must not be ANN's, so the page is another user's.
        assertNotEquals(ANN, intent.getLongExtra("user_id", -1));
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().visible().get();
    }

    // Takes the next activity started from the profile and checks its class and user_id extra.
    private static void assertOpens(ProfileActivity activity, String target, long userId) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(target, intent.getComponent().getClassName());
        assertEquals(userId, intent.getLongExtra("user_id", -1));
    }
}
