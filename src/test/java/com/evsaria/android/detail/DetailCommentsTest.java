/*
 * Seeds one item with a very long text and 25 comments on the test server, opens its page as if
 * from the first comment, and checks the comment list's paging and initial scroll. The list first
 * holds 22 adapter items, and the first comment's row must sit at the title bar's height.
 * Scrolling to the end must then load the remaining five, for 27 in all. The static open helper
 * starts the detail through DetailService and is reused by the other detail tests.
 */
package com.evsaria.android.detail;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evsaria.android.detail.ui.DetailActivity;
import com.evsaria.android.i_detail.DetailBundleBuilder;
import com.evsaria.android.i_detail.DetailService;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static com.evsaria.android.detail.DetailInPlaceTest.newest;
import static com.evsaria.android.detail.DetailScreens.await;
import static com.evsaria.android.detail.DetailScreens.awaitStart;
import static com.evsaria.android.detail.DetailScreens.first;
import static com.evsaria.android.detail.DetailScreens.settle;
import static com.evsaria.standin.StandInServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4: the comments under an item, page by page as the list reaches its end, with the footer
 * telling whether more may come; opened from a comment, the page scrolls to the comments.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailCommentsTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void commentsLoadPageByPageAndOpenAtTheComments() throws Exception {
        awaitStart();
        Map<String, Object> note = newest(standIn.server.table("items"), 1);
        // a long post: its header is taller than the screen
        note.put("text", new String(new char[80]).replace("\0", "A long line of the post\n"));
        long firstComment = 0;
        for (int i = 0; i < 25; i++) {
            long id = standIn.server.nextId();
            // Keeps the first id handed out, with 0 marking that none is set yet.
            firstComment = firstComment == 0 ? id : firstComment;
            // Authors rotate through the first three users, and create times rise by one per
            // comment.
            standIn.server.table("comments").add(map("comment_id", id, "item_id", note.get("item_id"),
                    "user_id", standIn.server.table("users").get(i % 3).get("user_id"), "text", "Comment " + i,
                    "create_time", 1800000000L + i));
        }
        // The bundle names the first comment and marks the opening as coming from a comment, which
        // is what starts the list at the comments.
        DetailActivity activity = open(((Number) note.get("item_id")).longValue(),
                DetailBundleBuilder.obtain().setCommentId(firstComment).setFromComment(true).getBundle());
        RecyclerView list = (RecyclerView) first(activity.getWindow().getDecorView(), com.evsaria.android.detail.R.id.detail_comment_rv);
        // the header, the first twenty comments, the footer
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 22, list);
        // opened from a comment: the list starts at the comments, under the header
        int titleBar = activity.getResources().getDimensionPixelSize(com.evsaria.android.detail.R.dimen.detail_title_bar_height);
        // Position 1 is the first comment after the header. Its top must equal the title bar
        // height, so it sits just below the title bar.
        await(() -> list.findViewHolderForAdapterPosition(1) != null
                && list.findViewHolderForAdapterPosition(1).itemView.getTop() == titleBar, list);

        // reaching the end loads the rest; the server has no more after them
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() < 27; i++) {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            settle(list);
            Thread.sleep(100);
        }
        await(() -> list.getAdapter().getItemCount() == 27, list);
    }

    /**
     * Opens the detail through DetailService from a throwaway activity and builds DetailActivity
     * from the intent it started. It then waits until either the comment list or the full web
     * layout is present, so it serves both kinds of item.
     */
    static DetailActivity open(long itemId, android.os.Bundle params) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceLocator.getInstance().getService(DetailService.class).openDetailWithBundle(from, itemId, params);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        await(() -> first(root, com.evsaria.android.detail.R.id.detail_comment_rv) != null
                || first(root, com.evsaria.android.detail.R.id.detail_web_full_layout) != null, root);
        return activity;
    }
}
