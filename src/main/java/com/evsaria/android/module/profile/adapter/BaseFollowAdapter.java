/*
 * Shows a list of followed users, fans or hashtags with an avatar, name, description and follow
 * button, leaving item access to subclasses through abstract getters and setters. Rows are read
 * from the adapter's own items list, which updateItems replaces and diffs by object identity, not
 * from the paged list of the parent class. A follow click checks the network and login, then calls
 * UserCenterService; on success it changes the item through applyFollowState and rebinds the row.
 * An unfollow passes through a confirmation dialog first, and getListType selects both the request
 * type and the login event name.
 */
package com.evsaria.android.module.profile.adapter;

import android.app.Activity;
import android.arch.paging.PagedListAdapter;
import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.module.profile.R;
import com.evsaria.android.module.profile.UserUtils;
import com.evsaria.android.module.profile.widget.CommonViewHolder;
import com.evsaria.android.module.profile.widget.TouchAreaUtil;
import com.evsaria.android.module.profile.widget.ViewUtils;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.uikit.base.LoadingLayout;
import com.evsaria.android.uikit.base.SettingDialogBuilder;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.uikit.widget.ThrottledClickListener;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.router.Router;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseFollowAdapter<T> extends PagedListAdapter<T, RecyclerView.ViewHolder> {

    protected Activity activity;
    /**
     * The rows actually shown; getItemCount and onBindViewHolder read this list, so only
     * updateItems, prependItems and in-place state changes alter what is displayed.
     */
    private List<T> items = new ArrayList<>();
    protected long userId;

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected BaseFollowAdapter(Activity activity, long userId) {
        // Identity comparison for the paging callback: two items count as the same only if they
        // are one object, so a refreshed copy with equal data is treated as a different row.
        super(new DiffUtil.ItemCallback<T>() {
            @Override
            public boolean areItemsTheSame(T oldItem, T newItem) {
                return oldItem == newItem;
            }

            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return oldItem == newItem;
            }
        });
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same following_item layout, whatever the viewType.
        RecyclerView.ViewHolder holder = CommonViewHolder.createFromLayout(activity, null, R.layout.following_item);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder ,int position) {
        if (holder instanceof CommonViewHolder) {
            CommonViewHolder commonViewHolder = (CommonViewHolder) holder;
            if (commonViewHolder != null) {
                // Reads from items rather than the paged list, matching getItemCount.
                final T item = items.get(position);
                bindItemView(activity, commonViewHolder, item, position);
            }
        }
    }

    private void bindItemView(Context context, final CommonViewHolder holder, final T item, final int position) {
        LinearLayout layout = (LinearLayout) holder.findView(R.id.rl_following_item);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });

        SimpleDraweeView headImage = (SimpleDraweeView) holder.findView(R.id.iv_head_image);
        if (headImage != null) {
            GenericDraweeHierarchy generalHeb = headImage.getHierarchy();
            if (generalHeb == null) {
                generalHeb = new GenericDraweeHierarchyBuilder(activity.getResources()).build();
            }

            // Hashtag lists get a hashtag placeholder instead of the default avatar while the
            // image loads or when none is set.
            if (isHashTag()) {
                generalHeb.setPlaceholderImage(R.drawable.ic_hash_tag_default_icon);
            } else {
                generalHeb.setPlaceholderImage(R.drawable.ic_default_avatar);
            }


            ImageModel model = getAvatar(item);
            if (model != null) {
                // setRoundingParams is only called when the rounding mode set by params.setRoundAsCircle(...)
                // disagrees with isAvatarRounded(), which avoids resetting the hierarchy on every
                // bind.
                boolean hasChanged = false;
                RoundingParams params = headImage.getHierarchy().getRoundingParams();
                // Rounded lists use circles; other lists turn circles off and round the corners by
                // 4 dp converted to pixels.
                if (isAvatarRounded()) {
                    if (!params.getRoundAsCircle()) {
                        hasChanged = true;
                        params.setRoundAsCircle(true);
                    }
                } else {
                    if (params.getRoundAsCircle()) {
                        hasChanged = true;
                        params.setRoundAsCircle(false);
                        params.setCornersRadius((float) ViewUtils.dp2px(activity, 4.0));
                    }
                }

                if (hasChanged) {
                    headImage.getHierarchy().setRoundingParams(params);
                }
                headImage.setImageURI(model.getUri());
                FrescoHelper.display(headImage, model.toImageInfo());
            } else {
                // Clearing the URI stops a recycled row from keeping the previous item's image.
                headImage.setImageURI((android.net.Uri) null);
            }
        }

        ImageView hashTagIcon = (ImageView) holder.findView(R.id.iv_hashtag);

        if (isHashTag()) {
            hashTagIcon.setVisibility(View.VISIBLE);
        } else {
            hashTagIcon.setVisibility(View.GONE);
        }

        TextView followName = (TextView) holder.findView(R.id.tv_name);
        if (followName != null) {
            followName.setText(getDisplayName(item));
        }

        TextView followDescription = (TextView) holder.findView(R.id.tv_description);
        if (followDescription != null) {
            String description = getDescription(item);
            if (TextUtils.isEmpty(description)) {
                followDescription.setText(context.getResources().getString(R.string.label_following_default_description));
            } else {
                followDescription.setText(description);
            }
        }

        final LoadingLayout followedLoading = (LoadingLayout) holder.findView(R.id.follower_loading_layout);
        TextView followingBtn = (TextView) holder.findView(R.id.tv_following);
        if(followingBtn != null){
            //设置点击区域
            TouchAreaUtil.expandTouchArea(followingBtn, 20, 20, 0, 0);
            if (isFollowButtonVisible(item)) {
                followingBtn.setVisibility(View.VISIBLE);
            } else {
                followingBtn.setVisibility(View.GONE);
            }

            // The size is reset to 12 on every bind because a recycled view may still carry the
            // smaller mutual-follow size of 10.
            followingBtn.setTextSize(12);
            if (isFollowing(item)) {
                followingBtn.setSelected(true);
                followingBtn.setTextColor(context.getResources().getColor(R.color.c4));
                //如果是互相关注的情况
                if (this.isMutualFollow(item)) {
                    followingBtn.setTextSize(10);
                    followingBtn.setText(context.getResources().getString(R.string.label_following_each_other));
                } else {
                    followingBtn.setText(context.getResources().getString(R.string.label_has_following));
                }
            } else {
                followingBtn.setSelected(false);
                followingBtn.setTextColor(context.getResources().getColor(R.color.c7));
                followingBtn.setText(context.getResources().getString(R.string.label_following));
            }
            // Each bind ends any spinner left from an earlier request, which is how a successful
            // follow or unfollow hides it after notifyItemChanged.
            followedLoading.setLoading(false);
            followingBtn.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Checked before the spinner starts, so an offline click only shows a toast.
                    if (!NetworkUtils.isNetworkAvailable(AppInfo.getInstance().getContext())) {
                        ToastUtils.showResourceDefault(AppInfo.getInstance().getContext(),R.string.error_poor_network_condition);
                        return;
                    }

                    followedLoading.setLoading(true);
                    // isFollowing is read at click time, not bind time, so the same listener
                    // either follows or asks to unfollow according to the item's current state.
                    if (!isFollowing(item)) {
                        UserCenterService service = ServiceLocator.create(UserCenterService.class);
                        // A logged-out user is sent to the login page with enter_from taken from
                        // getFollowEventName and source set to follow, and no request is made.
                        if (service.isLogin()) {
                            service.follow(getListType(), getTargetId(item), new ResultCallback<Void>() {
                                @Override
                                public void onResult(ApiResult<Void> result) {
                                    if (result.isSuccess()) {
                                        // On success the item is changed in place and its row is
                                        // rebound, and the rebind also clears the spinner.
                                        // The row is looked up again since the list may have changed.
                                        applyFollowState(item, true);
                                        int index = items.indexOf(item);
                                        if (index >= 0) {
                                            notifyItemChanged(index);
                                        }
                                    } else {
                                        // On failure the item is left unchanged; only the spinner
                                        // is hidden and a toast is shown.
                                        followedLoading.setLoading(false);
                                        ToastUtils.showResourceDefault(AppInfo.getInstance().getContext(), R.string.profile_follow_failed);
                                    }
                                }
                            });
                        } else {
                            followedLoading.setLoading(false);
                            Router.build(activity, "//user/login")
                                    .withParam("enter_from", getFollowEventName())
                                    .withParam("source", "follow")
                                    .open();
                        }
                    } else {
                        showCancelFollowDialog(item, position, followedLoading);
                    }
                }
            });
        }
    }

    private void showCancelFollowDialog(final T item, final int position, final LoadingLayout followedLoading) {
        // The spinner started by the click is hidden while the dialog is open; it starts again
        // only if the positive button is pressed, and the negative button just closes the dialog.
        followedLoading.setLoading(false);
        SettingDialogBuilder builder = new SettingDialogBuilder(activity);
        builder.setTitleRes(R.string.tip_cancel_following)
                .setPositiveText(activity.getResources().getString(R.string.label_cancel_following))
                .setNegativeText(activity.getResources().getString(R.string.label_close))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followedLoading.setLoading(true);
                        UserCenterService service = ServiceLocator.create(UserCenterService.class);
                        service.unfollow(getListType(), getTargetId(item), new ResultCallback<Void>() {
                            @Override
                            public void onResult(ApiResult<Void> result) {
                                if (result.isSuccess()) {
                                    // Same success path as follow, with the state set to false.
                                    applyFollowState(item, false);
                                    int index = items.indexOf(item);
                                    if (index >= 0) {
                                        notifyItemChanged(index);
                                    }
                                } else {
                                    followedLoading.setLoading(false);
                                    ToastUtils.showResourceDefault(AppInfo.getInstance().getContext(), R.string.profile_cancel_follow_failed);
                                }
                            }
                        });
                    }
                })
                .create().show();
    }

    /**
     * Request type passed to follow and unfollow and read by getFollowEventName: 3 means fans, 1
     * means followed users, and any other value means hashtags.
     */
    protected abstract int getListType();

    protected abstract void onItemClick(T item);

    protected abstract ImageModel getAvatar(T item);

    protected abstract String getDisplayName(T item);

    protected abstract boolean isFollowing(T item);

    /**
     * Called by applyFollowState for entries whose target id differs from userId.
     */
    protected abstract void setFollowingState(T item, boolean isFollow);

    /**
     * Called by applyFollowState for the entry whose target id equals userId.
     */
    protected abstract void setFollowedState(T item, boolean isFollowing);

    /**
     * The default shows the button on every row; subclasses can hide it per item.
     */
    protected boolean isFollowButtonVisible(T item) {
        return true;
    }

    protected abstract long getTargetId(T item);

    protected abstract String getDescription(T item);

    /**
     * The default is false, so the each-other label appears only in subclasses that override this.
     */
    protected boolean isMutualFollow(T item) {
        return false;
    }

    // The entry of the list owner itself updates the followed flag instead of the following flag
    private void applyFollowState(T item, boolean isFollowing) {
        // Example: with userId 42, a follow on the entry with target id 42 calls
        // setFollowedState(item, true), while any other id calls setFollowingState(item, true).
        if (getTargetId(item) == userId) {
            setFollowedState(item, isFollowing);
        } else {
            setFollowingState(item, isFollowing);
        }
    }

    protected boolean isAvatarRounded() {
        return true;
    }
    protected boolean isHashTag() {
        return false;
    }

    /**
     * Inserts the current rows at the front of newItems, so the result is the old rows followed by
     * the new ones, and passes that list to updateItems; the caller's list is modified. Example: 5
     * shown rows and 3 new ones give an 8-item list and a return value of 3.
     */
    public int prependItems(List<T> newItems) {
        newItems.addAll(0, items);
        return updateItems(newItems);
    }

    /**
     * Drops nulls, diffs newItems against items by identity, then swaps the contents and
     * dispatches the diff so the RecyclerView receives inserts, moves and removals. Returns the
     * new size minus the old size after null removal: 10 shown rows and a 12-item list holding 2
     * nulls return 0, and the value is negative when the list shrinks.
     */
    public int updateItems(final List<T> newItems) {
        removeNullItems(newItems);
        int itemAdd = newItems.size() - items.size();
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return items.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return items.get(oldItemPosition) == newItems.get(newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return items.get(oldItemPosition) == newItems.get(newItemPosition);
            }
        });
        // The diff is computed before items is replaced because its callback reads the old list;
        // dispatching after the swap means getItemCount already reports the new size.
        items.clear();
        items.addAll(newItems);
        result.dispatchUpdatesTo(this);
        return itemAdd;
    }

    /**
     * Applies a follow change made elsewhere to every row whose target id matches; several rows
     * can match, and each is rebound. The match uses the parameter userId, while applyFollowState
     * still compares against the field holding the list owner's id.
     */
    public void updateFollowState(long userId, boolean isFollowing) {
        for (int i = 0; i < items.size(); i ++) {
            T item = items.get(i);
            if (item != null && getTargetId(item) == userId) {
                applyFollowState(item, isFollowing);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Removes nulls in place through the iterator; a null or empty list is left as it is.
     */
    private void removeNullItems(List<T> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        Iterator<T> iter = newItems.iterator();
        while (iter.hasNext()) {
            if (iter.next() == null) {
                iter.remove();
            }
        }
    }

    private String getFollowEventName() {
        int listType = getListType();
        String eventType;
        // Example: listType 3 on the viewer's own page gives my_fans, and on another user's page
        // gives other_fans.
        if(listType == 3){
            eventType = UserUtils.isCurrentUser(userId) ? "my_fans" : "other_fans";
        } else if(listType == 1){
            eventType = UserUtils.isCurrentUser(userId) ? "my_follow_users" : "other_follow_users";
        } else {
            eventType = UserUtils.isCurrentUser(userId) ? "my_follow_hashtags" : "other_follow_hashtags";
        }
        return eventType;
    }
}
