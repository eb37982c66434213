/*
 * Exercises comment actions on the detail page against the rule's test server, reading results
 * back from the server's tables and the page's views. Each test seeds a comment straight into the
 * server's comments table, opens the item's page and finds the comment's row by its text,
 * scrolling as needed. The first test likes and unlikes, copies and reports another user's
 * comment. The second reports the item from the more panel. The third signs in, deletes its own
 * comment after confirming, and waits for it to leave both the server and the page.
 */
package com.evsaria.android.detail;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaria.android.detail.R;
import com.evsaria.android.detail.ui.DetailActivity;
import com.evsaria.android.detail.viewholder.CommentViewHolder2;
import com.evsaria.android.i_detail.DetailBundleBuilder;
import com.evsaria.android.m_sharecontroller.dialog.ShareDialog;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.evsaria.android.detail.DetailInPlaceTest.newest;
import static com.evsaria.android.detail.DetailScreens.await;
import static com.evsaria.android.detail.DetailScreens.awaitStart;
import static com.evsaria.android.detail.DetailScreens.first;
import static com.evsaria.android.detail.DetailScreens.signIn;
import static com.evsaria.android.detail.DetailScreens.texts;
import static com.evsaria.standin.StandInServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J6-J9: what a reader does with a comment under an item: like it and take the like back, copy its
 * text, report someone else's, delete their own.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailCommentActionsTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void likeCopyAndReportAComment() throws Exception {
        awaitStart();
        // The comment is written as a seeded user while no reader is signed in, which is why the
        // menu below offers report and not delete.
        Map<String, Object> comment = addComment(standIn.server.table("users").get(1).get("user_id"), "Worth copying");
        DetailActivity activity = openItemOf(comment);
        CommentViewHolder2 row = row(activity, "Worth copying");

        // J6: like, then take it back; the server keeps the like between the two
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The clock is moved a second before each like click. The like is then checked both in the
        // server's comment_likes table and in the like image's selected state.
        row.itemView.findViewById(R.id.detail_comment_like_layout).performClick();
        await(() -> standIn.server.table("comment_likes").size() == 1, activity);
        assertTrue(row.itemView.findViewById(R.id.detail_comment_item_like_img).isSelected());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.itemView.findViewById(R.id.detail_comment_like_layout).performClick();
        await(() -> standIn.server.table("comment_likes").isEmpty(), activity);

        // J9: copy from the long-press menu
        row.itemView.findViewById(R.id.detail_comment_item_layout).performLongClick();
        // getLatestDialog returns the most recently shown dialog, so it must be read right after
        // the long-press that opened the menu.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(texts(menu.getWindow().getDecorView()).contains(activity.getString(R.string.handle_dialog_report)));
        assertFalse(texts(menu.getWindow().getDecorView()).contains(activity.getString(R.string.handle_dialog_delete)));
        click(menu, activity.getString(R.string.handle_dialog_copy));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Worth copying", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.detail_copy_tip), DetailScreens.lastToast());
        assertFalse(menu.isShowing());

        // J8: someone else's comment is reported; the menu hands it on and closes
        row.itemView.findViewById(R.id.detail_comment_item_layout).performLongClick();
        // The menu is opened anew for the report, because the copy closed the previous one.
        menu = ShadowDialog.getLatestDialog();
        click(menu, activity.getString(R.string.handle_dialog_report));
        assertFalse(menu.isShowing());
    }

    /** The page's more button reports the page's item: the server's item reasons, an item report. */
    @Test
    public void reportFromThePagesMorePanel() throws Exception {
        awaitStart();
        Map<String, Object> comment = addComment(standIn.server.table("users").get(1).get("user_id"), "Seen it");
        DetailActivity activity = openItemOf(comment);
        row(activity, "Seen it");
        View more = first(activity.getWindow().getDecorView(), R.id.detail_title_more_img);
        // the panel opens once the item has loaded
        await(() -> {
            more.performClick();
            return ShadowDialog.getLatestDialog() instanceof ShareDialog;
        }, activity);
        ShadowDialog.getLatestDialog().findViewById(com.evsaria.android.module.m_sharecontroller.R.id.ll_report).performClick();
        // Drains the main looper so the reasons dialog is shown before it is read as the latest
        // dialog.
        ShadowLooper.idleMainLooper();
        Dialog reasons = ShadowDialog.getLatestDialog();
        ListView list = reasons.findViewById(com.evsaria.android.m_accuse.R.id.list_accuse);
        await(() -> list.getChildCount() > 0, reasons.getWindow().getDecorView());
        assertTrue(texts(list).contains("Vulgar content"));
        // Picks the first reason in the list, then submits it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        reasons.findViewById(com.evsaria.android.m_accuse.R.id.btn_finish).performClick();
        await(() -> standIn.server.table("reports").size() == 1, activity);
        Map<String, Object> report = standIn.server.table("reports").get(0);
        // The report is stored with type 1, the item id as a string and no comment id, so it is an
        // item report.
        assertEquals(1L, report.get("report_type"));
        assertEquals(String.valueOf(comment.get("item_id")), report.get("item_id"));
        assertFalse(report.containsKey("comment_id"));
    }

    @Test
    public void deleteOwnComment() throws Exception {
        awaitStart();
        // Signing in makes this comment the reader's own, which is what puts delete in the menu.
        long me = signIn(standIn.server, "13600136000");
        Map<String, Object> comment = addComment(me, "I take this back");
        DetailActivity activity = openItemOf(comment);
        CommentViewHolder2 row = row(activity, "I take this back");

        row.itemView.findViewById(R.id.detail_comment_item_layout).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        click(menu, activity.getString(R.string.handle_dialog_delete));
        // asked first
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(activity.getString(R.string.delete_my_comment_content)));
        View positive = confirm.findViewById(com.evsaria.android.uikit.R.id.my_setting_dialog_tx_positive);
        positive.performClick();
        // contains compares maps by their entries, so this waits until no row equal to the seeded
        // comment is left on the server.
        await(() -> !standIn.server.table("comments").contains(comment), activity);
        await(() -> !texts(activity.getWindow().getDecorView()).contains("I take this back"), activity);
    }

    /**
     * Builds a comment for the item picked by newest(..., 1) and adds it to the server's comments
     * table before the page is opened, so the page's load includes it. The id comes from the
     * server's counter and the create time is fixed.
     */
    private Map<String, Object> addComment(Object userId, String text) {
        Map<String, Object> note = newest(standIn.server.table("items"), 1);
        Map<String, Object> comment = map("comment_id", standIn.server.nextId(), "item_id", note.get("item_id"),
                "user_id", userId, "text", text, "create_time", 1800000000L);
        standIn.server.table("comments").add(comment);
        return comment;
    }

    static DetailActivity openItemOf(Map<String, Object> comment) throws Exception {
        return DetailCommentsTest.open(((Number) comment.get("item_id")).longValue(), DetailBundleBuilder.obtain().getBundle());
    }

    /**
     * Looks through the list's attached rows for a CommentViewHolder2 whose texts include the
     * given text. On a miss it scrolls 200 px down and lets await retry. The one-element array
     * carries the match out of the lambda.
     */
    static CommentViewHolder2 row(DetailActivity activity, String text) throws Exception {
        RecyclerView list = (RecyclerView) first(activity.getWindow().getDecorView(), R.id.detail_comment_rv);
        CommentViewHolder2[] found = {null};
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof CommentViewHolder2 && texts(holder.itemView).contains(text)) {
                    found[0] = (CommentViewHolder2) holder;
                    return true;
                }
            }
            list.scrollBy(0, 200);
            return false;
        }, activity);
        return found[0];
    }

    /**
     * Finds the first view in the dialog showing exactly the label and clicks it, or its parent
     * when the label itself is not clickable, as when the text sits inside a clickable row. The
     * looper is then drained so handlers posted by the click run before the caller reads the next
     * dialog.
     */
    static void click(Dialog dialog, String label) {
        View view = withText(dialog.getWindow().getDecorView(), label);
        ((View) (view.isClickable() ? view : view.getParent())).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text has the same
     * characters as the given string, or null when none does.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
