package com.evsaria.android.module.profile;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.module.profile.view.FollowerActivity;
import com.evsaria.android.module.profile.view.FollowingActivity;
import com.evsaria.android.module.profile.view.ProfileActivity;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.router.Router;
import com.evsaria.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.evsaria.android.module.profile.ProfileScreens.await;
import static com.evsaria.android.module.profile.ProfileScreens.first;
import static com.evsaria.android.module.profile.ProfileScreens.id;
import static com.evsaria.android.module.profile.ProfileScreens.root;
import static com.evsaria.android.module.profile.ProfileScreens.text;
import static com.evsaria.android.module.profile.ProfileScreens.texts;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Ann is signed in on the device, but the server's session has no user: what the profile and
 * follow pages do with a refused follow, and what empty lists say, own and another's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class)
public class ProfileRulesTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Ben's user id, read from the second row (index 1) of the server's users table before each
     * test.
     */
    private long ben;

    /**
     * Unlike ProfileScreens.startSignedIn, this never calls StandInRule.signIn, so the server's
     * session stays without a user and follows are refused.
     */
    @Before
    public void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_sm,
                com.evsaria.android.shell.R.string.init_network, com.evsaria.android.shell.R.string.init_fresco);
        UserCenterService service = ServiceLocator.create(UserCenterService.class);
        // A null view means the wait only sleeps between checks; nothing is laid out while the
        // login restore finishes.
        await(service::isLogin, null);
        ben = id(standIn.server.table("users").get(1), "user_id");
    }

    @Test
    public void aRefusedFollowShowsTheFailureAndKeepsTheButton() throws Exception {
        // a user's profile schema, as the server gives it, opens the page with the id as a long
        Intent intent = Router.build(RuntimeEnvironment.getApplication(), "bds://user/profile?user_id=" + ben).buildIntent();
        // setup() runs create, start and resume, and visible() attaches the window, so isShown()
        // works for the view lookups below.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().visible().get();
        View root = root(activity);
        // Waits up to about ten seconds for the profile to load Ben's name before any tap, so the
        // button below belongs to a loaded page.
        await(() -> "Ben".equals(text(root, R.id.tv_user_name)), root);

        // first() returns the first shown view with this id; on another user's profile it is the
        // Follow button, as the last assertion shows.
        first(root, R.id.btn_edit_user_profile).performClick();
        String failed = activity.getString(R.string.profile_follow_failed);
        // The failure toast is compared with the app's own string resource, so the test does not
        // depend on its wording.
        await(() -> failed.equals(ProfileScreens.toast()), root);
        // The refused follow must leave the follows table empty, and the button must still read
        // Follow afterwards.
        assertTrue(standIn.server.table("follows").isEmpty());
        assertEquals("Follow", text(root, R.id.btn_edit_user_profile));
    }

    @Test
    public void emptyListsSayWhoseTheyAre() throws Exception {
        // Ben's following page has two empty lists, hashtags and users, and both must use the
        // third-person wording.
        View others = root(Robolectric.buildActivity(FollowingActivity.class, route("//user/my_follow", ben)).setup().visible().get());
        await(() -> texts(others).contains("This user follows no hashtags yet")
                && texts(others).contains("This user follows nobody yet"), others);

        // The follower page opened with Ann's own id must use the second-person wording.
        View own = root(Robolectric.buildActivity(FollowerActivity.class, route("//user/my_funs", ANN)).setup().visible().get());
        await(() -> texts(own).contains("Nobody follows you yet"), own);

        // without a user id the page has no list to show, and closes
        Intent noUser = Router.open(RuntimeEnvironment.getApplication(), "//user/my_funs").buildIntent();
        // Only create() runs, and the activity must already be finishing by then.
        assertTrue(Robolectric.buildActivity(FollowerActivity.class, noUser).create().get().isFinishing());
    }

    /**
     * Puts the id into a Bundle as a long under "user_id", while the profile schema above carries
     * it as text in the query string.
     */
    private static Intent route(String path, long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        return Router.open(RuntimeEnvironment.getApplication(), path).withBundle(bundle).buildIntent();
    }
}
