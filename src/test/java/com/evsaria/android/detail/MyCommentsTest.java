/*
 * Checks that cell type 4 is registered at start, and that a comment by the signed-in user is
 * listed in MyCommentActivity, opened from the mine tab. The test signs in through the real
 * screen, then adds a comment for the newest type 1 item under that user's id. Next it clicks the
 * mine tab and its comments row. Started intents are drained until the one for MyCommentActivity,
 * which the test builds itself because Robolectric does not launch started activities.
 */
package com.evsaria.android.detail;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.detail.ui.MyCommentActivity;
import com.evsaria.android.uikit.base.MainTabManager;
import com.evsaria.standin.StandInRule;
import com.evsaria.superb.dockerbase.CellRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.evsaria.android.detail.DetailInPlaceTest.newest;
import static com.evsaria.android.detail.DetailScreens.await;
import static com.evsaria.android.detail.DetailScreens.first;
import static com.evsaria.android.detail.DetailScreens.signIn;
import static com.evsaria.android.detail.DetailScreens.texts;
import static com.evsaria.standin.StandInServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18, J19: the signed-in user's comments, opened from the "mine" tab's comments row, listed from
 * the server; the "my comment" cells are registered with the feed lists at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class MyCommentsTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void mineTabOpensMyCommentsFromTheServer() throws Exception {
        MainActivity main = DetailScreens.startHome();
        // registered at start through the detail service: cell type 4 is a "my comment" cell
        assertTrue(CellRegistry.getNamed("feedui").isRegistered(4));

        // signIn returns the id the user centre reports. The comment uses this id so the server
        // counts it as this user's.
        long me = signIn(standIn.server, "13300133000");
        Map<String, Object> note = newest(standIn.server.table("items"), 1);
        standIn.server.table("comments").add(map("comment_id", standIn.server.nextId(), "item_id", note.get("item_id"),
                "user_id", me, "text", "My own words", "create_time", 1800000000L));

        // Runs a second of main looper time so work posted during sign-in runs before the tab is
        // clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainTabManager.getInstance().getTabView("mine").performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // first finds only a shown row, so this line throws a NullPointerException if the mine tab
        // did not come up.
        first(main.getWindow().getDecorView(), com.evsaria.android.base.R.id.profile_ll_my_comment).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Other activities may have started earlier in the test, so their intents are skipped. If
        // none matches, intent ends as null and the next line throws.
        while (intent != null && !MyCommentActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MyCommentActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent so that it gets the extras the row sent.
        MyCommentActivity activity = Robolectric.buildActivity(MyCommentActivity.class, intent).setup().get();
        await(() -> texts(activity.getWindow().getDecorView()).contains("My own words"), activity);
        RecyclerView list = (RecyclerView) first(activity.getWindow().getDecorView(), R.id.my_comment_recycler_view);
        // Exactly one row is expected: only the comment added for this user.
        assertEquals(1, list.getAdapter().getItemCount());
        // the row shows the post the comment is under
        assertTrue(texts(activity.getWindow().getDecorView()).contains(String.valueOf(note.get("text"))));
    }
}
