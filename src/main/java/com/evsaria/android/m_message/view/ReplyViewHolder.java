/*
 * Feeds a reply-to-your-comment notification into the shared comment row: each hook reads one
 * field of the ReplyItem, and data about the commented source comes from item.comment, with null
 * or false when it is absent. Tapping opens the comment detail for that comment and this reply,
 * but only with a network and a comment whose status is not 0; otherwise a toast explains why
 * nothing opened.
 */
package com.evsaria.android.m_message.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.i_detail.DetailService;
import com.evsaria.android.m_message.R;
import com.evsaria.android.m_message.data.ItemInfo;
import com.evsaria.android.m_message.data.ReplyItem;
import com.evsaria.android.m_message.text.MessageTextUtils;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.common.utility.NetworkUtils;

import java.util.List;

public class ReplyViewHolder extends CommentReplyVH<ReplyItem> {

    public ReplyViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
        // The preview's obsolete label is set once, when the row is created, to the
        // deleted-comment wording.
        previewObsoleteView.setText(R.string.message_cover_comment_delete);
    }

    @Override
    long getCommentId(ReplyItem item) {
        return item.reply_id;
    }

    @Override
    UserInfo getUserInfo(ReplyItem item) {
        return item.user;
    }

    @Override
    CharSequence getCommentText(ReplyItem item) {
        return item.text;
    }

    @Override
    ItemInfo getItem(ReplyItem item) {
        // Null when there is no source comment, so the row has no item to show.
        return item.comment != null ? item.comment.item : null;
    }

    @Override
    CharSequence getItemContent(ReplyItem item) {
        return item.comment != null ? item.comment.text : null;
    }

    @Override
    ImageModel getItemCover(ReplyItem item) {
        return item.comment != null ? item.comment.cover : null;
    }

    @Override
    boolean isItemOffline(ReplyItem item) {
        // Comment status 0 is deleted, which shows the source as gone. A missing comment is never offline.
        return item.comment != null && item.comment.status == 0;
    }

    @Override
    boolean isItemVideo(ReplyItem item) {
        // Type 3 on the source comment marks it as video; no comment means false.
        return item.comment != null && item.comment.type == 3;
    }

    @Override
    CharSequence getTitle(ReplyItem item) {
        // The replier's name fills the string resource, then the time text for item.timestamp is
        // appended.
        final String pattern = context.getString(R.string.message_reply_your_publish, item.user.getName());
        return MessageTextUtils.appendTimeText(context, item.timestamp, pattern);
    }

    @Override
    List<ImageModel> getImages(ReplyItem item) {
        return item.images;
    }

    @Override
    VideoModel getVideo(ReplyItem item) {
        return item.video;
    }

    @Override
    boolean isDeleted(ReplyItem item) {
        // This is the notification's own status; isItemOffline looks at the source comment
        // instead.
        return item.status == 0;
    }

    @Override
    long getCommentCount(ReplyItem item) {
        return item.reply_count;
    }

    @Override
    View.OnClickListener getClickListener(final ReplyItem item) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showResourceDefault(context, R.string.error_no_connections);
                    return;
                }

                // Status 0 matches isItemOffline, so a deleted or missing comment falls through to
                // the toast below.
                if (item.comment != null && item.comment.status != 0) {
                    DetailService service = ServiceLocator.getInstance().getService(DetailService.class);
                    if (service != null) {
                        final long commentId = item.comment.comment_id;
                        final long replyId = item.reply_id;
                        // Unlike the reply-to-reply row, no base arguments are passed here.
                        service.openDetail(context, commentId, replyId, null);
                    }
                    // Returns even when DetailService is missing, so the deleted-source toast is
                    // shown only for a missing or status 0 comment.
                    return;
                }
                ToastUtils.showResourceDefault(context, R.string.message_source_comment_delete);
            }
        };
    }
}
