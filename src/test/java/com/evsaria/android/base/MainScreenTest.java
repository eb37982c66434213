package com.evsaria.android.base;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.evsaria.android.base.profile.view.MyProfileFragment;
import com.evsaria.android.shell.launch.LaunchTimer;
import com.evsaria.android.superb.SplashActivity;
import com.evsaria.android.uikit.base.MainTabManager;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.evsaria.android.shell.ShellApplicationTest.awaitTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3: the main screen as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class MainScreenTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /** Opens the main screen the way the launcher does. */
    public static ActivityController<MainActivity> openMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        awaitTasks(app, com.evsaria.android.shell.R.string.init_applog);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void tabsPublishAndBackTwice() throws Exception {
        // nothing unread on the server, so the mine tab shows no dot
        standIn.server.table("notification_unread").clear();
        MainActivity main = openMain().get();
        Application app = RuntimeEnvironment.getApplication();
        // launch time reported once the main screen shows
        assertTrue(LaunchTimer.instance.isReported());

        // the home tab from the feed module first, then the mine tab with the user centre's fragment
        assertEquals("home", MainTabManager.getInstance().getCurrentTabTag());
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        MainTabManager.TabViewHolder mine = MainTabManager.getInstance().getTabViewHolder("mine");
        assertEquals(main.getString(R.string.tab_mine), mine.title.getText().toString());
        assertEquals(View.GONE, mine.dot.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        MainTabManager.getInstance().getTabView("mine").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mine", MainTabManager.getInstance().getCurrentTabTag());
        assertTrue(MainTabManager.getInstance().getCurrentFragment() instanceof MyProfileFragment);
        // signed out since the start: the header asks to sign in and shows no counts
        assertEquals(main.getString(R.string.profile_tx_my_login),
                ((TextView) main.findViewById(R.id.profile_tx_my_name)).getText().toString());
        assertEquals("-", ((TextView) main.findViewById(R.id.profile_tx_my_fans_num)).getText().toString());
        // the tab animation: the chosen tab's title takes the selected colour, the other the plain one
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(main.getResources().getColor(R.color.c1), mine.title.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.c3),
                MainTabManager.getInstance().getTabViewHolder("home").title.getCurrentTextColor());

        // publish while logged out: the login page, told where the publish came from
        main.findViewById(R.id.iv_publish).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("com.evsaria.android.m_account.mobile.LoginActivity", login.getComponent().getClassName());
        assertEquals("feed", login.getStringExtra("enter_from"));
        assertEquals("publish", login.getStringExtra("source"));

        // back once: a tip; back again within 2 s: the app quits
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_pressed_continuous_tip), lastToastText());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    /** Detail pages opened above the feed nest: the tab bar shows again only when the last one closes. */
    @Test
    public void detailPagesHideTheTabBarUntilTheLastCloses() throws Exception {
        MainActivity main = openMain().get();
        View tabs = main.findViewById(android.R.id.tabs);
        View publish = main.findViewById(R.id.iv_publish);
        main.setPaused(true);
        main.setPaused(true);
        main.setPaused(false);
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(View.GONE, publish.getVisibility());
        main.setPaused(false);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.VISIBLE, publish.getVisibility());
    }

    static String lastToastText() {
        View view = ShadowToast.getLatestToast().getView();
        if (view == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView text = view.findViewById(com.evsaria.android.uikit.R.id.text);
        return text.getText().toString();
    }
}
