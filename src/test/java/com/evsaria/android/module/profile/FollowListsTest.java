/*
 * Opens ANN's following and followers pages by route and compares their rows with follows seeded
 * straight into the server tables. Seeding happens before the activity is built, so the first load
 * includes it. Rows are found by walking the view tree for a shown row whose name matches, and a
 * row's button is its tv_following view. Each test advances the main looper a second before a
 * click, then polls both the table and the button text.
 */
package com.evsaria.android.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.module.profile.view.FollowerActivity;
import com.evsaria.android.module.profile.view.FollowingActivity;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.router.Router;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Map;

import static com.evsaria.android.module.profile.ProfileScreens.await;
import static com.evsaria.android.module.profile.ProfileScreens.id;
import static com.evsaria.android.module.profile.ProfileScreens.root;
import static com.evsaria.android.module.profile.ProfileScreens.texts;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static com.evsaria.standin.StandInServer.map;
import static org.junit.Assert.assertEquals;

/** Ann's following page (hashtags and users) and followers page, as her profile's counts open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class)
public class FollowListsTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void followingShowsHashtagsAndUsersAndUnfollowsAUser() throws Exception {
        ProfileScreens.startSignedIn(standIn.server, ANN);
        long ben = userId("Ben");
        Map<String, Object> tag = standIn.server.table("hashtags").get(0);
        // Ann follows Ben and the first hashtag; the hashtag row shows on the page's first tab.
        standIn.server.table("follows").add(map("follower_id", ANN, "user_id", ben));
        standIn.server.table("hashtag_follows").add(map("user_id", ANN, "hashtag_id", tag.get("hashtag_id")));

        View root = root(Robolectric.buildActivity(FollowingActivity.class, route("//user/my_follow")).setup().visible().get());
        await(() -> row(root, (String) tag.get("name")) != null, root);
        assertEquals("Following", button(row(root, (String) tag.get("name"))).getText().toString());

        // The Users tab is found by its title text.
        tab(root, "Users").performClick();
        await(() -> row(root, "Ben") != null, root);
        TextView benButton = button(row(root, "Ben"));
        assertEquals("Following", benButton.getText().toString());
        // Moves the looper clock one second so the click is not dropped by the throttle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        benButton.performClick();
        // Unfollowing waits on a confirm dialog; the table held only the Ann to Ben row, so it
        // must end up empty.
        ProfileScreens.confirm();
        await(() -> standIn.server.table("follows").isEmpty(), root);
        await(() -> "Follow".equals(button(row(root, "Ben")).getText().toString()), root);
    }

    @Test
    public void followersShowTheMutualLabelAndFollowBack() throws Exception {
        ProfileScreens.startSignedIn(standIn.server, ANN);
        long ben = userId("Ben");
        long cai = userId("Cai");
        // Ben and Ann follow each other, while Cai follows only Ann: Ben's row reads Mutual and
        // Cai's reads Follow.
        standIn.server.table("follows").add(map("follower_id", ben, "user_id", ANN));
        standIn.server.table("follows").add(map("follower_id", ANN, "user_id", ben));
        standIn.server.table("follows").add(map("follower_id", cai, "user_id", ANN));

        View root = root(Robolectric.buildActivity(FollowerActivity.class, route("//user/my_funs")).setup().visible().get());
        await(() -> row(root, "Ben") != null && row(root, "Cai") != null, root);
        assertEquals("Mutual", button(row(root, "Ben")).getText().toString());
        assertEquals("Follow", button(row(root, "Cai")).getText().toString());

        // clicks closer than the throttle to the clock's start are dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        button(row(root, "Cai")).performClick();
        // Three seeded rows plus the follow-back make four, and the new row is expected last, at
        // index 3, with Ann following Cai.
        await(() -> standIn.server.table("follows").size() == 4, root);
        Map<String, Object> back = standIn.server.table("follows").get(3);
        assertEquals(ANN, id(back, "follower_id"));
        assertEquals(cai, id(back, "user_id"));
        await(() -> "Mutual".equals(button(row(root, "Cai")).getText().toString()), root);
    }

    /** The page's intent as the profile header opens it: the route with the user's id. */
    private static Intent route(String path) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", ANN);
        return Router.open(RuntimeEnvironment.getApplication(), path).withBundle(bundle).buildIntent();
    }

    /**
     * Returns the user_id of the first users row with this name, or fails the test with the name.
     */
    private long userId(String name) {
        for (Map<String, Object> user : standIn.server.table("users")) {
            if (name.equals(user.get("name"))) {
                return id(user, "user_id");
            }
        }
        throw new AssertionError(name);
    }

    /** The list row whose name reads this. */
    private static View row(View v, String name) {
        // Depth-first in child order; isShown skips rows whose view or an ancestor is not visible,
        // so a match on a hidden page is not returned.
        if (v.getId() == R.id.rl_following_item && v.isShown()
                && name.equals(((TextView) v.findViewById(R.id.tv_name)).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView button(View row) {
        return row.findViewById(R.id.tv_following);
    }

    /**
     * The first TextView, depth-first, whose text equals the title; unlike row(), visibility is
     * not checked.
     */
    private static View tab(View v, String title) {
        if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tab(((ViewGroup) v).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
