/*
 * Adapts BaseFollowAdapter to a list of followed users held as UserInfo, with list type 1. Because
 * the class extends the raw type, each Object override casts to UserInfo and delegates to a typed
 * overload, which the cast selects over the override itself. It keeps the base isMutualFollow, so
 * a followed row always shows the plain following label.
 */
package com.evsaria.android.module.profile.adapter;

import android.app.Activity;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.module.profile.UserUtils;
import com.evsaria.router.Router;

public class FollowingUserAdapter extends BaseFollowAdapter {
    public FollowingUserAdapter(Activity activity, long userId) {
        super(activity, userId);
    }

    protected void setFollowing(UserInfo user, boolean isFollowing) {
        user.setFollowing(isFollowing);
    }

    protected void setFollowed(UserInfo user, boolean isFollowed) {
        user.setFollowed(isFollowed);
    }

    protected void openProfile(UserInfo user) {
        Router.build(activity, user.getProfileSchema()).open();
    }

    @Override
    protected boolean isFollowButtonVisible(Object item) {
        // Hidden only on the viewer's own row, which is checked through UserCenterService on each
        // bind.
        return isOtherUser((UserInfo) item);
    }

    protected boolean isOtherUser(UserInfo user) {
        return !UserUtils.isCurrentUser(user.getId());
    }

    protected ImageModel getAvatar(UserInfo user) {
        return user.getAvatar();
    }

    protected String getName(UserInfo user) {
        return user.getName();
    }

    @Override
    protected int getListType() {
        // 1 makes the base adapter choose my_follow_users or other_follow_users as the login event
        // name.
        return 1;
    }

    protected long getId(UserInfo user) {
        return user.getId();
    }

    protected String getDescription(UserInfo user) {
        return user.getDescription();
    }

    protected boolean isFollowing(UserInfo user) {
        return user.isFollowing();
    }

    @Override
    protected boolean isFollowing(Object item) {
        return isFollowing((UserInfo) item);
    }

    @Override
    protected void setFollowingState(Object item, boolean isFollow) {
        setFollowing((UserInfo) item, isFollow);
    }

    @Override
    protected void setFollowedState(Object item, boolean isFollowing) {
        // Called by the base adapter only when the row's id equals the list owner's id.
        setFollowed((UserInfo) item, isFollowing);
    }

    @Override
    protected void onItemClick(Object item) {
        openProfile((UserInfo) item);
    }

    @Override
    protected ImageModel getAvatar(Object item) {
        return getAvatar((UserInfo) item);
    }

    @Override
    protected String getDisplayName(Object item) {
        return getName((UserInfo) item);
    }

    @Override
    protected long getTargetId(Object item) {
        return getId((UserInfo) item);
    }

    @Override
    protected String getDescription(Object item) {
        return getDescription((UserInfo) item);
    }
}
