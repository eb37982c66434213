package com.evsaria.android.base.profile.view;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.evsaria.android.base.R;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.evsaria.android.base.profile.view.SettingActivityTest.await;
import static com.evsaria.android.base.profile.view.SettingActivityTest.openFromMine;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * P11: the signed-in user's own posts, as the "mine" tab's posts row opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class)
public class PublishHistoryActivityTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Waits for the app's sign-in, signs the same user in on the server, then opens the screen and
     * waits for more than one adapter entry and at least one laid-out row.
     */
    private RecyclerView openOwnPosts() throws Exception {
        UserCenterService userCenter = ServiceLocator.create(UserCenterService.class);
        await(userCenter::isLogin);
        StandInRule.signIn(standIn.server, ANN);
        PublishHistoryActivity history = Robolectric.buildActivity(PublishHistoryActivity.class,
                openFromMine(R.id.profile_ll_my_contribute)).setup().get();
        RecyclerView list = history.findViewById(R.id.profile_rv_publish_fragment);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1 && list.getChildCount() > 0);
        return list;
    }

    /** Ann's newest live post: the first row. */
    private Map<String, Object> newestOwnPost() {
        // Stays null when the user has no post with a status other than 2; with equal create times
        // the first one met is kept.
        Map<String, Object> newest = null;
        for (Map<String, Object> item : standIn.server.table("items")) {
            // Keeps posts by the saved user whose status is not 2 (the status the delete test
            // expects after deleting), taking the greatest create_time.
            if (Long.valueOf(ANN).equals(item.get("author_id")) && !Integer.valueOf(2).equals(item.get("status"))
                    && (newest == null || ((Number) item.get("create_time")).longValue()
                    > ((Number) newest.get("create_time")).longValue())) {
                newest = item;
            }
        }
        return newest;
    }

    @Test
    public void ownPostsAreListedAndOneIsDeleted() throws Exception {
        RecyclerView list = openOwnPosts();
        Map<String, Object> newest = newestOwnPost();
        int rows = list.getAdapter().getItemCount();

        // Row 0 is expected to be the post newestOwnPost found.
        list.getChildAt(0).findViewById(R.id.profile_my_publish_iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.my_setting_dialog_tx_positive).performClick();
        // The check reads the same map object the server's table holds, so it only passes if the
        // server updates that row in place to status 2, with the list also one entry shorter.
        await(() -> Integer.valueOf(2).equals(newest.get("status")) && list.getAdapter().getItemCount() == rows - 1);
    }

    @Test
    public void aFrozenPostIsNotDeleted() throws Exception {
        Map<String, Object> newest = newestOwnPost();
        // Set before the screen opens, so the list loads the post with status 4.
        newest.put("status", 4);
        RecyclerView list = openOwnPosts();
        // The latest dialog before the click; if the delete control showed a confirm dialog, the
        // latest dialog would change.
        Dialog before = ShadowDialog.getLatestDialog();

        list.getChildAt(0).findViewById(R.id.profile_my_publish_iv_delete).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNotEquals(2, newest.get("status"));
    }
}
