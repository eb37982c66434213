/*
 * Binds one follow-notification row from the message_item_follow layout. bind casts the model to
 * FollowItem, so any other type throws ClassCastException. One listener is shared by the row and
 * the title: with one follower it opens that follower's profile, and with more it opens the
 * current user's fan list. The avatar always shows the first follower, and an empty list clears
 * every view and listener so a reused row stays inert.
 */
package com.evsaria.android.m_message.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsaria.android.m_message.R;
import com.evsaria.android.m_message.data.BaseModel;
import com.evsaria.android.m_message.data.FollowItem;
import com.evsaria.android.m_message.text.MessageTextUtils;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.router.Router;

public class FollowViewHolder extends BaseMessageViewHolder {
    private final Context context;
    private final TextView titleView;
    private final SimpleDraweeView avatarView;

    @Override
    public void bind(BaseModel model) {
        bindFollowers((FollowItem) model);
    }

    public FollowViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.message_item_follow, parent, false));
        this.context = context;
        titleView = (TextView) itemView.findViewById(R.id.txt_title);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_portrait);
    }

    public void bindFollowers(final FollowItem model) {
        // The row is cleared when the followers list is empty.
        if (model.followers.size() > 0) {
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice depends on the list size, not on model.count: a list of one
                    // follower with a count of 5 still opens that one profile.
                    if (model.followers.size() == 1) {
                        UserInfo info = model.followers.get(0);
                        Router.buildRoute(context, info.getProfileSchema()).open();
                    } else {
                        // When the service or the current user is missing, a tap with several
                        // followers does nothing.
                        UserCenterService userCenterService = ServiceLocator.create(UserCenterService.class);
                        if (userCenterService != null) {
                            UserInfo userInfo = userCenterService.getCurrentUser();
                            if (userInfo != null) {
                                Bundle bundle = new Bundle();
                                // The fan list is keyed by the signed-in user's id, not by any
                                // follower's id.
                                bundle.putLong("user_id", userInfo.getId());
                                Router.buildRoute(context, "//user/my_funs")
                                        .withParams(bundle).open();
                            }
                        }
                    }
                }
            };
            itemView.setOnClickListener(listener);
            final UserInfo info = model.followers.get(0);
            // A first follower without an avatar clears the image but keeps the profile click
            // target.
            if (info.getAvatar() != null) {
                FrescoHelper.display(avatarView, info.getAvatar().toImageInfo());
            } else {
                avatarView.setImageURI((Uri) null);
            }
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.buildRoute(context, info.getProfileSchema()).open();
                }
            });
            // The title is the followers span built from the list and total count, then the follow
            // string and the time.
            titleView.setText(MessageTextUtils.appendTimeText(context, model.timestamp,
                    MessageTextUtils.buildUsersSpan(context, model.followers, model.count, R.string.message_follow_your)));

            titleView.setMovementMethod(LinkMovementMethod.getInstance());
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that lands on a link span leaves a selection, so only a tap with both
                    // selection ends negative reaches the shared listener.
                    if (titleView.getSelectionStart() < 0 && titleView.getSelectionEnd() < 0) {
                        listener.onClick(v);
                    }
                }
            });
        } else {
            itemView.setOnClickListener(null);
            avatarView.setImageURI((Uri) null);
            avatarView.setOnClickListener(null);
            // The text and listeners are cleared, so a reused row shows no title and does not
            // react to taps.
            titleView.setText(null);
            titleView.setOnClickListener(null);
        }
    }
}
