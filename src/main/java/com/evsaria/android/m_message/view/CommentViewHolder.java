/*
 * Adapts a CommentItem to the shared comment row by reading its own fields and those of the item
 * it belongs to. Item-derived accessors return null or false when the comment has no item, which
 * leaves the preview slot empty. A row tap first checks the network and then opens the item's
 * detail page with the comment id attached.
 */
package com.evsaria.android.m_message.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.i_detail.DetailBundleBuilder;
import com.evsaria.android.i_detail.DetailService;
import com.evsaria.android.m_message.R;
import com.evsaria.android.m_message.data.CommentItem;
import com.evsaria.android.m_message.data.ItemInfo;
import com.evsaria.android.m_message.text.MessageTextUtils;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.common.utility.NetworkUtils;

import java.util.List;

public class CommentViewHolder extends CommentReplyVH<CommentItem> {

    public CommentViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    long getCommentId(CommentItem model) {
        return model.comment_id;
    }

    @Override
    UserInfo getUserInfo(CommentItem model) {
        return model.user;
    }

    @Override
    CharSequence getCommentText(CommentItem model) {
        return model.text;
    }

    @Override
    ItemInfo getItem(CommentItem model) {
        return model.item;
    }

    @Override
    CharSequence getItemContent(CommentItem model) {
        // Null when the comment has no item; the base class then treats the text preview as empty.
        return model.item != null ? model.item.content : null;
    }

    @Override
    ImageModel getItemCover(CommentItem model) {
        return model.item != null ? model.item.cover : null;
    }

    @Override
    boolean isItemOffline(CommentItem model) {
        // Only item status values 3 and 2 count as offline. With no item the row is not offline,
        // and the cover and text are also null, so the preview stays blank.
        return model.item != null &&
                (model.item.status == 3 || model.item.status == 2);
    }

    @Override
    boolean isItemVideo(CommentItem model) {
        // Only item_type 2 puts the play icon over the cover.
        return model.item != null &&
                model.item.item_type == 2;
    }

    @Override
    CharSequence getTitle(CommentItem model) {
        // The title is the author's name span with the "your publish" string, followed by the
        // appended time text for the comment's timestamp.
        return MessageTextUtils.appendTimeText(context, model.timestamp,
                MessageTextUtils.buildUserNameSpan(context, model.user, R.string.message_comment_your_publish));
    }

    @Override
    List<ImageModel> getImages(CommentItem model) {
        return model.images;
    }

    @Override
    VideoModel getVideo(CommentItem model) {
        return model.video;
    }

    @Override
    boolean isDeleted(CommentItem model) {
        // This checks the comment's own status, not the item's: a status of 0 hides the body and
        // shows the delete label.
        return model.status == 0;
    }

    @Override
    long getCommentCount(CommentItem model) {
        return model.comment_count;
    }

    @Override
    View.OnClickListener getClickListener(final CommentItem model) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection the tap only shows a toast and opens nothing.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showResourceDefault(context, R.string.error_no_connections);
                    return;
                }
                // Nothing opens when there is no item or when no DetailService is registered.
                if (model.item != null) {
                    DetailService detailService = ServiceLocator.getInstance().getService(DetailService.class);
                    if (detailService != null) {
                        // The bundle carries the comment id, a from-comment flag and the holder's
                        // base log arguments, in that order.
                        DetailBundleBuilder builder = DetailBundleBuilder.obtain();
                        builder.setCommentId(model.comment_id);
                        builder.setFromComment(true);
                        builder.setLogInfo(getBaseArguments());
                        Bundle bundle = builder.getBundle();
                        detailService.openDetailWithBundle(context, model.item.item_id, bundle);
                    }
                }
            }
        };
    }
}
