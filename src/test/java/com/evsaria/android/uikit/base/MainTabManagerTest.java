/*
 * Drives MainTabManager over a FragmentTabHost built by hand and switches between two tabs. It
 * then checks the current tag, the shown fragment, what the switch listener reported and a tab's
 * title view.
 */
package com.evsaria.android.uikit.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import com.evsaria.android.uikit.R;
import com.evsaria.ies.uikit.tabhost.FragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTabManagerTest {

    @Test
    public void switchingTabShowsItsFragmentAndReportsTheOldOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentTabHost host = new FragmentTabHost(activity);
        // The host, the tab strip and the content frame carry the ids of a tab-host layout. The
        // whole hierarchy is set as content before setupTabs runs.
        host.setId(android.R.id.tabhost);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        TabWidget tabs = new TabWidget(activity);
        tabs.setId(android.R.id.tabs);
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.realtabcontent);
        column.addView(tabs);
        column.addView(content);
        host.addView(column);
        activity.setContentView(host);

        List<String> switches = new ArrayList<>();
        MainTabManager manager = MainTabManager.getInstance();
        manager.setTabSwitchListener((tag, current, old) ->
                switches.add(tag + ":" + current.getTag() + ":" + (old == null ? null : old.getTag())));
        manager.setupTabs(activity, Arrays.asList(
                new MainTabManager.TabItem("home", R.string.download_success, R.drawable.bg_sticky_toast, Fragment.class, null),
                new MainTabManager.TabItem("mine", R.string.download_fail, R.drawable.bg_sticky_toast, Fragment.class, null)));
        manager.setCurrentTab("mine");
        manager.setCurrentTab("home");
        // Runs the main looper's pending work so the fragment changes from both switches take
        // effect before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("home", manager.getCurrentTabTag());
        assertEquals("home", manager.getCurrentFragment().getTag());
        // The first switch, to mine, reported no old fragment; going back to home reported mine as
        // the old one.
        assertEquals(Arrays.asList("mine:mine:null", "home:home:mine"), switches);
        // The tab view for mine shows the title string resource its TabItem was given.
        assertEquals(activity.getString(R.string.download_fail), manager.getTabViewHolder("mine").title.getText().toString());
    }
}
