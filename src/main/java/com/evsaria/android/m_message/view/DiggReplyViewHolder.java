/*
 * Adapts a DiggReplyItem, a like on one of the user's replies, to the shared like row. The
 * overrides cast the base model, so any other model type throws ClassCastException. The preview
 * comes from the liked reply, and a deleted reply shows the comment-deleted placeholder set in the
 * constructor. A tap opens the detail for the reply's parent comment, using the reply id.
 */
package com.evsaria.android.m_message.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.i_detail.DetailService;
import com.evsaria.android.m_message.R;
import com.evsaria.android.m_message.data.BaseModel;
import com.evsaria.android.m_message.data.DiggReplyItem;
import com.evsaria.android.m_message.text.MessageTextUtils;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.common.utility.NetworkUtils;

import java.util.List;

public class DiggReplyViewHolder extends DiggVH {
    @Override
    View.OnClickListener getClickListener(BaseModel model) {
        return buildClickListener((DiggReplyItem) model);
    }

    @Override
    CharSequence getTitleText(BaseModel model) {
        return buildTimeText((DiggReplyItem) model);
    }

    @Override
    boolean isVideo(BaseModel model) {
        return isReplyVideo((DiggReplyItem) model);
    }
    @Override
    boolean isOffline(BaseModel model) {
        return isReplyDeleted((DiggReplyItem) model);
    }

    @Override
    ImageModel getPreviewCover(BaseModel model) {
        return getReplyCover((DiggReplyItem) model);
    }

    @Override
    CharSequence getPreviewText(BaseModel model) {
        return getReplyText((DiggReplyItem) model);
    }

    @Override
    List getUserList(BaseModel model) {
        return getFromUsers((DiggReplyItem) model);
    }

    public DiggReplyViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
        // The placeholder text is set once here; bind only toggles its visibility.
        previewObsoleteView.setText(R.string.message_cover_comment_delete);
    }

    List<UserInfo> getFromUsers(DiggReplyItem model) {
        return model.from;
    }

    CharSequence getReplyText(DiggReplyItem model) {
        return model.reply != null ? model.reply.text : null;
    }

    ImageModel getReplyCover(DiggReplyItem model) {
        return model.reply != null ? model.reply.cover : null;
    }

    boolean isReplyDeleted(DiggReplyItem model) {
        // Status 0 marks the reply as deleted, while a missing reply is not deleted and simply
        // shows an empty preview.
        return model.reply != null
                && model.reply.status == 0;
    }

    boolean isReplyVideo(DiggReplyItem model) {
        // Reply type 3 shows the play icon over the cover.
        return model.reply != null && model.reply.type == 3;
    }

    CharSequence buildTimeText(DiggReplyItem model) {
        // The title uses the same like-comment string resource as a liked comment, with the likers
        // and count in front and the time appended.
        return MessageTextUtils.appendTimeText(context, model.timestamp,
                MessageTextUtils.buildUsersSpan(context, model.from, model.count, R.string.message_digg_your_comment));
    }

    View.OnClickListener buildClickListener(final DiggReplyItem model) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showResourceDefault(context, R.string.error_no_connections);
                    return;
                }
                DetailService detailService = ServiceLocator.getInstance().getService(DetailService.class);
                // Unlike a liked comment, the reply's status is not checked here, so a deleted
                // reply opens the same way.
                if (model.reply != null && detailService != null) {
                    // The parent comment id and the reply id are passed together with the base log
                    // arguments.
                    detailService.openDetail(
                            context,
                            model.reply.parentCommentId,
                            model.reply.reply_id,
                            getBaseArguments());
                }
            }
        };
    }
}
