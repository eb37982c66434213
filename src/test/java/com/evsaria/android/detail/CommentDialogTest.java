package com.evsaria.android.detail;

import android.support.v4.app.Fragment;
import android.view.View;

import com.evsaria.android.detail.R;
import com.evsaria.android.detail.action.DetailRouter;
import com.evsaria.android.detail.ui.CommentDialogFragment;
import com.evsaria.android.detail.ui.DetailActivity;
import com.evsaria.android.detail.viewholder.CommentViewHolder2;
import com.evsaria.android.i_detail.DetailService;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.evsaria.android.detail.DetailCommentActionsTest.openItemOf;
import static com.evsaria.android.detail.DetailScreens.await;
import static com.evsaria.android.detail.DetailScreens.awaitStart;
import static com.evsaria.android.detail.DetailScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J5: a comment's replies in a dialog over the page, the root comment on top; dialogs stack; other
 * modules open it with just the comment id, and the root comment is fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void aCommentsRepliesStackAndTheRootIsFetched() throws Exception {
        awaitStart();
        // the seed's first comment has a reply
        Map<String, Object> comment = standIn.server.table("comments").get(0);
        DetailActivity activity = openItemOf(comment);
        long commentId = ((Number) comment.get("comment_id")).longValue();
        // the item's comments in a dialog, as a link item's comment button opens them
        DetailRouter.Companion.openCommentDialog(activity, ((Number) comment.get("item_id")).longValue(), false, -1, null);
        await(() -> dialogs(activity).size() == 1 && rowOf(dialogs(activity).get(0), commentId) != null, activity);

        // a comment in it opens its replies in a second dialog, the comment on top
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        rowOf(dialogs(activity).get(0), commentId).itemLayout.performClick();
        await(() -> dialogs(activity).size() == 2 && dialogTexts(dialogs(activity).get(1)).contains("A reply"), activity);
        assertEquals(commentId, rowOf(dialogs(activity).get(1), commentId).getComment().getCommentId());
        assertTrue(dialogTexts(dialogs(activity).get(1)).contains(activity.getString(R.string.second_comment_title, 1)));
        // back closes the top one
        dialogs(activity).get(1).getDialog().findViewById(R.id.second_title_back_img).performClick();
        await(() -> dialogs(activity).size() == 1, activity);

        // other modules hand only the comment's id: the root comment comes from the server
        ServiceLocator.getInstance().getService(DetailService.class).openDetail(activity, commentId, 0, null);
        await(() -> dialogs(activity).size() == 2 && dialogTexts(dialogs(activity).get(1)).contains("A reply"), activity);
        assertEquals(0, list(dialogs(activity).get(1)).getChildAdapterPosition(rowOf(dialogs(activity).get(1), commentId).itemView));
    }

    static List<CommentDialogFragment> dialogs(DetailActivity activity) {
        List<CommentDialogFragment> out = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommentDialogFragment) {
                out.add((CommentDialogFragment) fragment);
            }
        }
        return out;
    }

    static android.support.v7.widget.RecyclerView list(CommentDialogFragment dialog) {
        return dialog.getDialog().findViewById(R.id.second_comment_recycler_view);
    }

    /** The dialog's row of the comment, if shown. */
    static CommentViewHolder2 rowOf(CommentDialogFragment dialog, long commentId) {
        if (dialog.getDialog() == null) {
            return null;
        }
        android.support.v7.widget.RecyclerView list = list(dialog);
        DetailScreens.settle(dialog.getDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            Object holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof CommentViewHolder2 && ((CommentViewHolder2) holder).getComment() != null
                    && ((CommentViewHolder2) holder).getComment().getCommentId() == commentId) {
                return (CommentViewHolder2) holder;
            }
        }
        return null;
    }

    static List<String> dialogTexts(CommentDialogFragment dialog) {
        if (dialog.getDialog() == null) {
            return new ArrayList<>();
        }
        View decor = dialog.getDialog().getWindow().getDecorView();
        DetailScreens.settle(decor);
        return texts(decor);
    }
}
