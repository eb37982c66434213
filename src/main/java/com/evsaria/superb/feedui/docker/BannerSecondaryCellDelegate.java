/*
 * Renders a hashtag header cell in the feed and drives its follow button. On each bind the
 * delegate hands the model to the holder, which fills the styled tag name, the works count and the
 * follow button from the profile's base hashtag. Follow clicks go through the controller's
 * FeedCellBackHandler. The holder shows a loading state when consumeBack accepts a request, and a
 * BackListener registered through onTagChanged clears it later. The holder's tagId field ties
 * those late callbacks to the tag currently shown, because a holder can be rebound to another tag
 * before they arrive.
 */
package com.evsaria.superb.feedui.docker;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.base.model.UserProfileModel;
import com.evsaria.android.uikit.base.LoadingLayout;
import com.evsaria.android.uikit.base.SettingDialogBuilder;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.uikit.ids.BaseLoadMoreBinder;
import com.evsaria.android.uikit.widget.ThrottledClickListener;
import com.evsaria.android.uikit.widget.TypefaceStyleSpan;
import com.evsaria.android.utils.HashTagUtils;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.FeedCellTypes;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.cell.UserCellMapper.UserCellModel;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellBackHandler;

public class BannerSecondaryCellDelegate extends BaseLoadMoreBinder<BannerSecondaryCellDelegate.TagHeaderHolder, UserCellModel> {

    public static class TagHeaderHolder extends BaseLoadMoreViewHolder<UserCellModel> {

        private final TextView tagNameView;
        private final TextView itemCountView;
        private final TextView followView;
        private final LoadingLayout followLoadingView;
        /**
         * Hashtag id of the current binding, or 0 when the model has no base hashtag.
         */
        private long tagId;

        private TagHeaderHolder(View itemView) {
            super(itemView);
            tagNameView = itemView.findViewById(R.id.feedui_tv_cell_tag_header_tag_name);
            itemCountView = itemView.findViewById(R.id.feedui_tv_cell_tag_header_item_count);
            followView = itemView.findViewById(R.id.feedui_tv_cell_tag_header_follow);
            followLoadingView = itemView.findViewById(R.id.feedui_tv_cell_tag_header_follow_loading);
        }

        @Override
        public int getViewType() {
            return FeedCellTypes.FeedViewTypes.USER_VIEW;
        }

        /**
         * Binds the tag, or resets every view when the profile or its hashtag is missing. Without
         * a back handler the button still shows its state, but a click only checks the network.
         */
        private void bindTag(final ControllerContext controllerContext, final UserCellModel model) {
            final UserProfileModel profileModel = model.getUserData().user;
            final FeedCellBackHandler backHandler = controllerContext.getController(FeedCellBackHandler.class);
            if (profileModel != null && profileModel.getBaseHashtag() != null) {
                UserProfileModel.HashtagModel tagModel = profileModel.getBaseHashtag();
                // The previous id is kept before it is overwritten, so the loading reset below
                // fires only on a real tag switch.
                final long lastTagId = this.tagId;
                this.tagId = tagModel.getHashtagId();

                // The first character of the formatted text gets the hashtag typeface and
                // everything after it is bold.
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(controllerContext.getResources().getString(R.string.feedui_hash_tag_name_prefix, tagModel.getName()));
                stringBuilder.setSpan(new TypefaceStyleSpan(HashTagUtils.INSTANCE.getHashTagTypeface(controllerContext)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 1, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tagNameView.setText(stringBuilder);

                itemCountView.setText(controllerContext.getString(R.string.feedui_tag_item_count, profileModel.getWorksNum()));
                // Rebinding tag 5 while its request is pending keeps the spinner, while rebinding
                // the same holder to tag 7 drops it.
                if (lastTagId != this.tagId) {
                    followLoadingView.setLoading(false);
                }
                // Has no effect while loading is shown, so a pending request keeps the button as
                // it is until the listener below fires.
                updateFollowButton(profileModel.isFollow());
                // Per-binding copy of the id: the listener compares it with the live field, so a
                // callback that arrives after the holder moved to another tag changes nothing.
                final long mTagId = this.tagId;
                if (backHandler != null) {
                    backHandler.onTagChanged(new FeedCellBackHandler.BackListener() {
                        @Override
                        public void onBack() {
                            if (mTagId == tagId) {
                                followLoadingView.setLoading(false);
                                updateFollowButton(profileModel.isFollow());
                            }
                        }
                    });
                }
                // The listener is replaced on every bind, so a click acts on the profile from the
                // latest binding.
                followView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (!NetworkUtils.isNetworkAvailable(controllerContext)) {
                            ToastUtils.showResourceDefault(controllerContext, R.string.error_poor_network_condition);
                        } else {
                            if (backHandler != null) {
                                if (!profileModel.isFollow()) {
                                    // Following needs no confirmation: consumeBack gets true, and
                                    // loading is shown only when it returns true.
                                    if (backHandler.consumeBack(!profileModel.isFollow())) {
                                        followLoadingView.setLoading(true);
                                    }
                                } else {
                                    // Unfollowing asks for confirmation first, and consumeBack
                                    // runs only from the positive button.
                                    new SettingDialogBuilder(controllerContext)
                                            .setTitleRes(R.string.feedui_cancel_follow_confirm)
                                            .setPositiveListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (backHandler.consumeBack(!profileModel.isFollow())) {
                                                        followLoadingView.setLoading(true);
                                                    }
                                                }
                                            })
                                            .setContentBackground(R.drawable.profile_setting_dialog_top_bg).create().show();
                                }

                            }
                        }
                    }
                });
            } else {
                // Empty state: resets the id and views, detaches the click listener and passes
                // null to onTagChanged instead of a listener.
                this.tagId = 0;
                tagNameView.setText("");
                itemCountView.setText(controllerContext.getString(R.string.feedui_tag_item_count, 0));
                followView.setOnClickListener(null);
                // Loading is cleared before the button update, because updateFollowButton is
                // skipped while loading.
                followLoadingView.setLoading(false);
                updateFollowButton(false);
                if (backHandler != null) {
                    backHandler.onTagChanged(null);
                }
            }
        }

        /**
         * Switches text, background and text color between the followed and not-followed looks,
         * only when nothing is loading.
         */
        private void updateFollowButton(boolean isFollowing) {
            if (!followLoadingView.isLoading()) {
                if (isFollowing) {
                    followView.setText(R.string.feedui_already_follow);
                    followView.setBackgroundResource(R.drawable.bg_c5_round_corner);
                    followView.setTextColor(followView.getResources().getColor(R.color.c4));
                } else {
                    followView.setText(R.string.feedui_follow);
                    followView.setBackgroundResource(R.drawable.bg_c1_round_corner);
                    followView.setTextColor(followView.getResources().getColor(R.color.c7));
                }
            }
        }
    }

    @Override
    public TagHeaderHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new TagHeaderHolder(view);
    }

    @Override
    public final int getViewType() {
        return FeedCellTypes.FeedViewTypes.USER_VIEW;
    }

    public final int getLayoutId() {
        return R.layout.feedui_cell_type_tag_header;
    }

    @Override
    public void bindView(ControllerContext controllerContext, TagHeaderHolder holder, UserCellModel model) {
        // The base binder runs first, then the holder binds the tag.
        super.bindView(controllerContext, holder, model);
        holder.bindTag(controllerContext, model);
    }
}
