/*
 * Feeds a reply-to-a-reply notification into the shared comment row: each hook pulls one field
 * from the ReplyReplyItem, and anything about the replied-to content goes through item.reply,
 * returning null or false when that reply is absent. Tapping the row checks the network first,
 * then opens the detail screen for the reply's parent comment with this reply's id and the base
 * arguments.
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
import com.evsaria.android.m_message.data.ReplyReplyItem;
import com.evsaria.android.m_message.text.MessageTextUtils;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.common.utility.NetworkUtils;

import java.util.List;

public class ReplyReplyViewHolder extends CommentReplyVH<ReplyReplyItem> {

    public ReplyReplyViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    long getCommentId(ReplyReplyItem item) {
        return item.reply_id;
    }

    @Override
    UserInfo getUserInfo(ReplyReplyItem item) {
        return item.user;
    }

    @Override
    CharSequence getCommentText(ReplyReplyItem item) {
        return item.text;
    }

    @Override
    ItemInfo getItem(ReplyReplyItem item) {
        // The reply and its comment may each be absent; either case gives null instead of a
        // NullPointerException.
        return item.reply != null && item.reply.comment != null
                ? item.reply.comment.item
                : null;
    }

    @Override
    CharSequence getItemContent(ReplyReplyItem item) {
        return item.reply != null ? item.reply.text : null;
    }

    @Override
    ImageModel getItemCover(ReplyReplyItem item) {
        return item.reply != null ? item.reply.cover : null;
    }

    @Override
    boolean isItemOffline(ReplyReplyItem item) {
        // Reply status 0 is deleted, which shows the source as gone. A missing reply is never offline.
        return item.reply != null && item.reply.status == 0;
    }

    @Override
    boolean isItemVideo(ReplyReplyItem item) {
        // A reply of type 3 counts as video; with no reply the row is never a video.
        return item.reply != null && item.reply.type == 3;
    }

    @Override
    CharSequence getTitle(ReplyReplyItem item) {
        // The title puts the replier's name into the string resource, then appends the time text
        // for item.timestamp.
        final String pattern = context.getString(R.string.message_reply_your_publish, item.user.getName());
        return MessageTextUtils.appendTimeText(context, item.timestamp, pattern);
    }

    @Override
    List<ImageModel> getImages(ReplyReplyItem item) {
        return item.images;
    }

    @Override
    VideoModel getVideo(ReplyReplyItem item) {
        return item.video;
    }

    @Override
    boolean isDeleted(ReplyReplyItem item) {
        // Unlike isItemOffline, this checks the notification's own status, not the replied-to
        // reply.
        return item.status == 0;
    }

    @Override
    long getCommentCount(ReplyReplyItem item) {
        return item.reply_count;
    }

    @Override
    View.OnClickListener getClickListener(final ReplyReplyItem item) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network the tap only shows a toast and opens nothing.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showResourceDefault(context, R.string.error_no_connections);
                    return;
                }

                DetailService service = ServiceLocator.getInstance().getService(DetailService.class);
                // If the reply or the DetailService is missing, the tap does nothing and shows no
                // message.
                if (item.reply != null && service != null) {
                    // The detail screen is keyed by the parent comment, and replyId picks this
                    // reply within it.
                    final long commentId = item.reply.parentCommentId;
                    final long replyId = item.reply_id;
                    service.openDetail(context, commentId, replyId, getBaseArguments());
                }
            }
        };
    }
}
