/*
 * Adapts a DiggCommentItem, a like on one of the user's comments, to the shared like row. Each
 * override takes the base model and casts it, so binding any other model type throws
 * ClassCastException. The preview comes from the liked comment, and a deleted comment shows the
 * placeholder text set in the constructor. A row tap opens the comment's item detail, and asks for
 * the comment itself only while the comment still exists.
 */
package com.evsaria.android.m_message.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.i_detail.DetailService;
import com.evsaria.android.m_message.R;
import com.evsaria.android.m_message.data.BaseModel;
import com.evsaria.android.m_message.data.DiggCommentItem;
import com.evsaria.android.m_message.text.MessageTextUtils;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.common.utility.NetworkUtils;

import java.util.List;

public class DiggCommentViewHolder extends DiggVH {
    @Override
    View.OnClickListener getClickListener(BaseModel model) {
        return buildClickListener((DiggCommentItem)model);
    }

    @Override
    CharSequence getTitleText(BaseModel model) {
        return buildTimeText((DiggCommentItem) model);
    }

    @Override
    boolean isVideo(BaseModel model) {
        return isCommentVideo((DiggCommentItem) model);
    }
    @Override
    boolean isOffline(BaseModel model) {
        return isCommentDeleted((DiggCommentItem) model);
    }

    @Override
    ImageModel getPreviewCover(BaseModel model) {
        return getCommentCover((DiggCommentItem) model);
    }

    @Override
    CharSequence getPreviewText(BaseModel model) {
        return getCommentText((DiggCommentItem) model);
    }

    @Override
    List getUserList(BaseModel model) {
        return getFromUsers((DiggCommentItem) model);
    }

    public DiggCommentViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
        // The placeholder text is set once here; bind only shows or hides it.
        previewObsoleteView.setText(R.string.message_cover_comment_delete);
    }

    List<UserInfo> getFromUsers(DiggCommentItem model) {
        return model.from;
    }

    CharSequence getCommentText(DiggCommentItem model) {
        // Returns null when there is no comment, which leaves the text preview empty.
        return model.comment != null ? model.comment.text : null;
    }

    ImageModel getCommentCover(DiggCommentItem model) {
        return model.comment != null ? model.comment.cover : null;
    }

    boolean isCommentDeleted(DiggCommentItem model) {
        // Status 0 marks the comment as deleted. A missing comment does not count as deleted, and
        // its preview is then blank rather than the placeholder.
        return model.comment != null
                && model.comment.status == 0;
    }

    boolean isCommentVideo(DiggCommentItem model) {
        // Comment type 3 shows the play icon over the cover.
        return model.comment != null && model.comment.type == 3;
    }

    CharSequence buildTimeText(DiggCommentItem model) {
        // The liker span is built from the from list and the total count, followed by the
        // like-comment string and the time.
        return MessageTextUtils.appendTimeText(context, model.timestamp,
                MessageTextUtils.buildUsersSpan(context, model.from, model.count, R.string.message_digg_your_comment));
    }

    View.OnClickListener buildClickListener(final DiggCommentItem model) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showResourceDefault(context, R.string.error_no_connections);
                    return;
                }
                DetailService detailService = ServiceLocator.getInstance().getService(DetailService.class);
                // A tap needs both a comment and a registered DetailService; otherwise it does
                // nothing.
                if (model.comment != null && detailService != null) {
                    Bundle bundle = getBaseArguments();
                    // Only a comment that is not deleted adds the from-comment flag and its id;
                    // for a deleted comment the item opens without them.
                    if (model.comment.status != 0) {
                        bundle.putBoolean("detail_from_comment", true);
                        bundle.putLong("sticker_commentids", model.comment.comment_id);
                    }
                    detailService.openDetailWithBundle(context, model.comment.item.item_id, bundle);
                }
            }
        };
    }
}
