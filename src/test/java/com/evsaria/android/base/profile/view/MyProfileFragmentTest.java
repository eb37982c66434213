package com.evsaria.android.base.profile.view;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.evsaria.android.base.R;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static com.evsaria.standin.StandInServer.map;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The "mine" tab with the user saved by an earlier run signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class)
public class MyProfileFragmentTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void headerShowsTheUserAndEachRowOpensItsRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_network,
                com.evsaria.android.shell.R.string.init_fresco);
        // One follow by the saved user, so the following count should read "1".
        standIn.server.table("follows").add(map("follower_id", ANN, "user_id", 1002L));
        UserCenterService service = ServiceLocator.create(UserCenterService.class);
        // Polls for sign-in for up to 100 rounds of 50 ms; no assertion here, so a sign-in that
        // never comes shows up in the header checks below.
        for (int i = 0; i < 100 && !service.isLogin(); i++) {
            Thread.sleep(50);
        }

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MyProfileFragment()).commitNow();
        TextView following = activity.findViewById(R.id.profile_tx_my_following_Num);
        // The counts arrive asynchronously; each round runs queued main-thread work and sleeps, up
        // to 100 rounds, until the following count reads "1".
        for (int i = 0; i < 100 && !"1".contentEquals(following.getText()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.profile_tx_my_name)).getText().toString());
        assertEquals("1", following.getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.profile_tx_my_fans_num)).getText().toString());

        assertOpens(activity, R.id.profile_ll_my_contribute, "com.evsaria.android.base.profile.view.PublishHistoryActivity", "bundle_user_id");
        assertOpens(activity, R.id.profile_ll_my_collection, "com.evsaria.android.base.profile.view.CollectionActivity", "bundle_user_id");
        assertOpens(activity, R.id.profile_ll_my_comment, "com.evsaria.android.detail.ui.MyCommentActivity", null);
        assertOpens(activity, R.id.profile_ll_my_message, "com.evsaria.android.m_message.MessageActivity", null);
        assertOpens(activity, R.id.profile_ll_my_setting, "com.evsaria.android.base.profile.view.SettingActivity", null);
        assertOpens(activity, R.id.profile_ll_my_feedback, "com.evsaria.android.base.profile.view.FeedbackActivity", null);
        assertOpens(activity, R.id.profile_ll_my_following, "com.evsaria.android.module.profile.view.FollowingActivity", "user_id");
        assertOpens(activity, R.id.profile_ll_my_fans, "com.evsaria.android.module.profile.view.FollowerActivity", "user_id");
    }

    /**
     * Clicks the row and takes the next intent Robolectric recorded as started (this also removes
     * it from the queue, so each call sees only its own row's intent). It checks the target class
     * by name and, when an extra key is given, that the long extra equals the saved user's id; the
     * default of -1 makes a missing extra fail.
     */
    private static void assertOpens(FragmentActivity activity, int row, String target, String userExtra) {
        activity.findViewById(row).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(target, intent.getComponent().getClassName());
        if (userExtra != null) {
            assertEquals(ANN, intent.getLongExtra(userExtra, -1));
        }
    }
}
