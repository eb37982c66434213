package com.evsaria.android.m_message;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.base.MainScreenTest;
import com.evsaria.android.detail.ui.DetailActivity;
import com.evsaria.android.m_message.view.CommentViewHolder;
import com.evsaria.android.m_message.widget.CountPopupWindow;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.android.uikit.base.MainTabManager;
import com.evsaria.android.uikit.widget.refreshlayout.CommonRefreshLayout;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.router.Router;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static com.evsaria.standin.StandInServer.map;
import static com.evsaria.superb.feedui.FeedCellJobsTest.pull;
import static com.evsaria.superb.feedui.FeedHomeTest.await;
import static com.evsaria.superb.feedui.FeedHomeTest.settle;
import static com.evsaria.superb.feedui.FeedHomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre with Ann signed in, against the server's seeded messages (one of each kind).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class MessageCentreTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /** J20: the route opens the list; the dropdown, a row's click, pull and paging each reach the server. */
    @Test
    public void listFiltersOpensRefreshesAndPages() throws Exception {
        Application app = awaitSignedIn();
        Router.buildRoute(app, "//user/my_notification").open();
        Activity activity = start(shadowOf(app).getNextStartedActivity(), MessageActivity.class);
        RecyclerView list = activity.findViewById(R.id.list);
        // all: the seven kinds of 2..8 and the newest system message
        await(() -> list.getAdapter().getItemCount() == 8, list);
        String all = rowTexts(list).toString();
        for (String text : new String[]{"Ben", "Cai", "Comment 1", "Thanks, Ann", "A note post, number 1"}) {
            assertTrue(all, all.contains(text));
        }

        // comments: a reply to a reply, a reply and a comment, which opens its post's detail
        choose(activity, R.id.txt_spinner_dropdown_item_comment);
        await(() -> list.getAdapter().getItemCount() == 3, list);
        RecyclerView.ViewHolder comment = list.findViewHolderForAdapterPosition(2);
        assertTrue(comment instanceof CommentViewHolder);
        comment.itemView.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(standIn.server.table("items").get(0).get("item_id"), detail.getLongExtra("item_id", 0));

        // follows: Ben and Cai in one row, which opens Ann's fans
        choose(activity, R.id.txt_spinner_dropdown_item_follow);
        await(() -> list.getAdapter().getItemCount() == 1, list);
        assertTrue(rowTexts(list).toString(), rowTexts(list).toString().contains("Ben, Cai (2 people)"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent fans = shadowOf(app).getNextStartedActivity();
        assertEquals("com.evsaria.android.module.profile.view.FollowerActivity", fans.getComponent().getClassName());
        assertEquals(ANN, fans.getLongExtra("user_id", 0));

        // 16 new follows: a pull shows the first page of 16, binding its last row loads the rest
        addMessages(16, 8, "user_ids", Arrays.asList(1002L));
        pullAtRest(activity.findViewById(R.id.layout_swipe_listener));
        await(() -> list.getAdapter().getItemCount() >= 16, list);
        list.scrollToPosition(15);
        await(() -> list.getAdapter().getItemCount() == 17, list);
    }

    /** J21: the system row opens the system list; a pull adds the older page and its end; a link row opens its schema. */
    @Test
    public void systemListPagesBackwardsAndOpensLinks() throws Exception {
        Application app = awaitSignedIn();
        addMessages(16, 1, "text", "Notice");
        Activity messages = start(new Intent(app, MessageActivity.class), MessageActivity.class);
        RecyclerView entries = messages.findViewById(R.id.list);
        await(() -> entries.getAdapter().getItemCount() == 8, entries);
        entries.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity activity = start(shadowOf(app).getNextStartedActivity(), SysMessageActivity.class);

        RecyclerView list = activity.findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() == 16, list);
        assertNotEquals(3, list.getAdapter().getItemViewType(15));
        // reversed: the oldest row is at the top, where a pull loads the page before it
        list.scrollToPosition(15);
        pullAtRest(activity.findViewById(R.id.layout_swipe_listener));
        await(() -> list.getAdapter().getItemCount() == 19, list);
        assertEquals(3, list.getAdapter().getItemViewType(18));
        list.scrollToPosition(17);
        settle(list);
        assertTrue(texts(list).contains("Welcome to the message centre"));

        RecyclerView.ViewHolder link = list.findViewHolderForAdapterPosition(16);
        assertTrue(texts(link.itemView).contains("Meet Ben"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        link.itemView.findViewById(R.id.layout_poster).performClick();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals("com.evsaria.android.module.profile.view.ProfileActivity", profile.getComponent().getClassName());
    }

    /** J22: unread messages show the mine tab's dot and the counts' bubble; once the list is read they go. */
    @Test
    public void unreadDotAndBubbleUntilTheListIsRead() throws Exception {
        ActivityController<MainActivity> main = MainScreenTest.openMain();
        Application app = RuntimeEnvironment.getApplication();
        MainTabManager.TabViewHolder mine = MainTabManager.getInstance().getTabViewHolder("mine");
        await(() -> mine.dot.getVisibility() == View.VISIBLE
                && shadowOf(app).getLatestPopupWindow() instanceof CountPopupWindow, mine.icon);
        PopupWindow bubble = shadowOf(app).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        assertEquals("2", count(bubble, R.id.txt_comment_alert_cnt));
        assertEquals("2", count(bubble, R.id.txt_digg_alert_cnt));
        assertEquals("1", count(bubble, R.id.txt_follow_alert_cnt));

        // the mine tab's messages row opens the list, which the server then counts as read
        // clicks closer than the throttle to the clock's start are dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainTabManager.getInstance().getTabView("mine").performClick();
        await(() -> main.get().findViewById(com.evsaria.android.base.R.id.profile_ll_my_message) != null, mine.icon);
        main.get().findViewById(com.evsaria.android.base.R.id.profile_ll_my_message).performClick();
        main.pause();
        Activity list = start(shadowOf(app).getNextStartedActivity(), MessageActivity.class);
        await(() -> ((RecyclerView) list.findViewById(R.id.list)).getAdapter().getItemCount() > 0, list.findViewById(R.id.list));
        for (Map<String, Object> unread : standIn.server.table("notification_unread")) {
            assertEquals(0L, ((Number) unread.get("count")).longValue());
        }
        list.finish();
        main.resume();
        await(() -> mine.dot.getVisibility() == View.GONE, mine.icon);
    }

    private static Application awaitSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_sm,
                com.evsaria.android.shell.R.string.init_network, com.evsaria.android.shell.R.string.init_fresco);
        UserCenterService users = ServiceLocator.create(UserCenterService.class);
        for (int i = 0; i < 100 && !users.isLogin(); i++) {
            Thread.sleep(50);
        }
        return app;
    }

    private static Activity start(Intent intent, Class<? extends Activity> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Newer messages of one type on the server, unread. */
    private void addMessages(int n, int type, Object... refs) {
        for (int i = 0; i < n; i++) {
            Map<String, Object> row = map(refs);
            long id = standIn.server.nextId();
            row.putAll(map("id", id, "type", type, "create_time", 1800000000L + id, "is_read", false));
            standIn.server.table("notifications").add(row);
        }
    }

    private static void choose(Activity activity, int item) throws Exception {
        activity.findViewById(R.id.fl_spinner).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private static List<String> rowTexts(RecyclerView list) throws Exception {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle(list);
            seen.addAll(texts(list));
        }
        return seen;
    }

    /**
     * A load that comes back before the refresh layout's opening frame leaves it spinning or
     * closing, and a pull then starts nothing (the layout's own race with a fast server): the
     * layout is closed first, as a finished load closes it.
     */
    private static void pullAtRest(CommonRefreshLayout refresh) throws Exception {
        refresh.setRefreshing(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pull(refresh);
    }

    private static String count(PopupWindow bubble, int id) {
        return ((TextView) bubble.getContentView().findViewById(id)).getText().toString();
    }
}
