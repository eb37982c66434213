/*
 * Checks that a comment sent from a feed cell's comment hint shows as a fake comment at once and
 * is later replaced by the server's comment. With Ann signed in on both sides, the test waits for
 * a home-list cell with a comment hint and takes that cell's item id from the adapter. It
 * registers a listener under the item's share schema, waits out the cell's tap delay and opens the
 * comment dialog. It shows that an empty box cannot be sent, then sends text. Finally it matches
 * the two listener events against the row the server stored.
 */
package com.evsaria.android.module.publish;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.mi.feed.repo.CommentService;
import com.evsaria.android.mi.feed.repo.FeedRepoService;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.mi.feed.repo.listener.CommentListener;
import com.evsaria.android.module.publish.view.PublishCommentDialog;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;
import com.evsaria.superb.feedui.view.FeedAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.evsaria.android.module.publish.PublishScreens.await;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4: a comment written from a feed cell's comment entry is shown at once as a fake comment and
 * becomes the server's comment when it lands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class PublishCommentTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void commentFromAFeedCellLandsOnTheServer() throws Exception {
        PublishScreens.signInOnServer(standIn.server, ANN);
        MainActivity main = PublishScreens.openMain();
        RecyclerView list = PublishScreens.homeList(main);
        // The list is fetched again on each poll, and the hint is then read from the laid-out
        // list.
        await(() -> hint(PublishScreens.homeList(main)) != null);
        View hint = hint(list);
        // The hint's row gives the adapter position, and the adapter's cell at that position gives
        // the item id used for the listener and for the server row.
        long itemId = ((AbsFeedCell) ((FeedAdapter) list.getAdapter()).getCell(list.getChildAdapterPosition(
                (View) cellOf(hint, list)))).getCellId();
        List<String> heard = new ArrayList<>();
        // The listener is keyed by the item's share schema, which the feed repo service builds
        // from the item id.
        ServiceLocator.create(CommentService.class).addCommentListener(
                ServiceLocator.create(FeedRepoService.class).getShareSchema(itemId), new CommentListener() {
                    @Override
                    public void onCommentAdded(Comment comment) {
                        // The test expects the first event to come from onCommentAdded, for the
                        // fake comment.
                        heard.add("added " + comment.getText() + " fake=" + comment.isFake());
                    }

                    @Override
                    public void onCommentRemoved(Comment comment) {
                        // The test expects the second event to come from onCommentRemoved,
                        // carrying the server's comment id with fake set to false.
                        heard.add("landed " + comment.getCommentId() + " fake=" + comment.isFake());
                    }

                    @Override
                    public void onCommentReply(Comment comment, String subject) {
                        heard.add("failed");
                    }
                });

        // a cell takes a tap 300 ms after it was bound
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        hint.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PublishCommentDialog);
        // an empty box is not sent: Send starts disabled and a tap on it does nothing
        View send = dialog.findViewById(R.id.tv_comment_publish);
        assertFalse(send.isEnabled());
        // Raw down and up touch events are used because performClick() would run the click
        // listener even on a disabled view; touches on a disabled view do not click.
        long now = SystemClock.uptimeMillis();
        send.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets any posted click handling run before checking that the dialog is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("Nice one");
        // With text typed, Send sends, and the dialog closes at once, before the server answers.
        send.performClick();
        assertFalse(dialog.isShowing());

        // Waits for both listener events, the fake comment and the server's comment.
        await(() -> heard.size() == 2);
        // The stored row must belong to the cell's item and to Ann.
        Map<String, Object> row = PublishScreens.row(standIn.server.table("comments"), "text", "Nice one");
        assertEquals(itemId, ((Number) row.get("item_id")).longValue());
        assertEquals(ANN, ((Number) row.get("user_id")).longValue());
        assertEquals("added Nice one fake=true", heard.get(0));
        assertEquals("landed " + row.get("comment_id") + " fake=false", heard.get(1));
        // the tap on the empty box sent nothing
        assertFalse(standIn.server.table("comments").stream().anyMatch(c -> "".equals(c.get("text"))));
    }

    // Returns the comment hint of the first attached row that has one, or null when none does.
    private static View hint(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View hint = list.getChildAt(i).findViewById(com.evsaria.superb.feedui.R.id.feedui_tv_part_bottom_comment_hint);
            if (hint != null) {
                return hint;
            }
        }
        return null;
    }

    // Walks up to the direct child of the list, which the caller passes to
    // getChildAdapterPosition.
    private static Object cellOf(View view, RecyclerView list) {
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }
}
