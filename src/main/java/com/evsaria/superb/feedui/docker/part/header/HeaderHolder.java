/*
 * Holds the shared header views of a feed cell (user info block, avatar and username) and looks
 * them up once at construction. bindUser fills them from a UserInfo. It also attaches a click on
 * the user info block that opens the user's profile and sends an "avatar" event through the
 * FeedCellPresenter found in the ControllerContext. DislikeHeaderPart and FollowHeaderPart extend
 * it with their right-side control.
 */
package com.evsaria.superb.feedui.docker.part.header;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.uikit.base.PlaceholderHelper;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.uikit.image.ImageRequestOptions;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.util.FeedRouter;
import com.evsaria.superb.feedui.widget.FeedCellClickListener;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;

public class HeaderHolder {
    /**
     * Package-private so subclasses and parts in this package can reach the root view, for example
     * for its Context.
     */
    View itemView;
    private final SimpleDraweeView avatarView;
    private final TextView usernameView;
    private final View userInfoView;
    private final int avatarSize;
    private final ControllerContext context;

    HeaderHolder(View view, ControllerContext context) {
        itemView = view;
        userInfoView = view.findViewById(R.id.feedui_ll_cell_part_header_user_info);
        avatarView = view.findViewById(R.id.feedui_iv_cell_part_header_avatar);
        usernameView = view.findViewById(R.id.feedui_tv_cell_part_header_username);
        // Avatar size in pixels, used as the square resize target when the image is decoded.
        avatarSize = view.getResources().getDimensionPixelSize(R.dimen.feedui_cell_user_avatar_size);
        this.context = context;
    }

    void bindUser(final UserInfo user, final FeedItem feedItem, final AbsFeedCell cell) {
        // A null user clears every field and the click, so a recycled view keeps nothing from its
        // previous cell.
        if (user == null) {
            userInfoView.setOnClickListener(null);
            avatarView.setImageURI((String)null);
            usernameView.setText("");
            return;
        }

        userInfoView.setOnClickListener(new FeedCellClickListener(cell) {
            @Override
            public void onThrottledClick(View v) {
                // Users with an id of zero or less get no navigation and no event.
                if (user.getId() <= 0)
                    return;
                FeedRouter.openProfile(context, user);

                FeedCellPresenter controller = context.getController(FeedCellPresenter.class);
                if (controller != null)
                    controller.sendCellEventWithExtraAndTime(feedItem.getRequestId(), feedItem.getItemId(), user.getId(), "avatar", -1);
            }
        });

        // The placeholder is set before loading. Without an avatar the image is cleared rather
        // than left over from a previous binding.
        if (user.getAvatar() != null) {
            PlaceholderHelper.INSTANCE.setPlaceholderDrawable(avatarView, R.drawable.ic_image_loading_round);
            FrescoHelper.display(avatarView, user.getAvatar().toImageInfo(),
                    ImageRequestOptions.create().setResizeOptions(new ResizeOptions(avatarSize, avatarSize)), null);
        } else {
            avatarView.setImageURI((String)null);
        }
        usernameView.setText(user.getName());
    }
}
