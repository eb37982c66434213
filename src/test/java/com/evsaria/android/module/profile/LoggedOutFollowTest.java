/*
 * Runs with no signed-in user. The test waits for the service, network and image startup tasks,
 * then seeds the first users row following the second. It opens the second user's profile and
 * follower page by route. On each page the follow button must start the login route, with
 * enter_from naming the page and source "follow". The follows table must still hold only the
 * seeded row.
 */
package com.evsaria.android.module.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evsaria.android.module.profile.view.FollowerActivity;
import com.evsaria.android.module.profile.view.ProfileActivity;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.router.Router;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.evsaria.android.module.profile.ProfileScreens.await;
import static com.evsaria.android.module.profile.ProfileScreens.first;
import static com.evsaria.android.module.profile.ProfileScreens.id;
import static com.evsaria.android.module.profile.ProfileScreens.root;
import static com.evsaria.android.module.profile.ProfileScreens.text;
import static com.evsaria.standin.StandInServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nobody is signed in: following from a profile or from a list asks for the sign-in first. */
@RunWith(RobolectricTestRunner.class)
public class LoggedOutFollowTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void followFromAProfileOrAFansListOpensTheSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing here signs in or starts the app's tasks, so the test waits for these three
        // itself before opening screens.
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_sm,
                com.evsaria.android.shell.R.string.init_network, com.evsaria.android.shell.R.string.init_fresco);
        // The first two users rows are Ann and Ben; Ann following Ben gives Ben's follower page
        // one row with a button.
        long ann = id(standIn.server.table("users").get(0), "user_id");
        long ben = id(standIn.server.table("users").get(1), "user_id");
        standIn.server.table("follows").add(map("follower_id", ann, "user_id", ben));

        Bundle bundle = new Bundle();
        bundle.putLong("user_id", ben);
        Activity profile = Robolectric.buildActivity(ProfileActivity.class,
                Router.open(app, "//user/profile").withBundle(bundle).buildIntent()).setup().visible().get();
        View root = root(profile);
        await(() -> "Ben".equals(text(root, R.id.tv_user_name)), root);
        // On another user's profile this button follows, so with nobody signed in it must open the
        // sign-in.
        first(root, R.id.btn_edit_user_profile).performClick();
        assertSignIn(profile, "other_profile_detail");

        Activity fans = Robolectric.buildActivity(FollowerActivity.class,
                Router.open(app, "//user/my_funs").withBundle(bundle).buildIntent()).setup().visible().get();
        View list = root(fans);
        await(() -> first(list, R.id.tv_following) != null, list);
        // clicks closer than the throttle to the clock's start are dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        first(list, R.id.tv_following).performClick();
        assertSignIn(fans, "other_fans");
        // the row's spinner stops when the sign-in opens instead of the follow
        assertFalse(((com.evsaria.android.uikit.base.LoadingLayout) first(list, R.id.follower_loading_layout)).isLoading());
        // Still only the seeded row: the click sent no follow.
        assertTrue(standIn.server.table("follows").size() == 1);
    }

    private static void assertSignIn(Activity from, String enterFrom) {
        // Takes the next activity started from the given one and checks its class against what the
        // login route resolves to, plus both extras.
        Intent login = shadowOf(from).getNextStartedActivity();
        assertEquals(Router.resolve("//user/login"), login.getComponent().getClassName());
        assertEquals(enterFrom, login.getStringExtra("enter_from"));
        assertEquals("follow", login.getStringExtra("source"));
    }
}
