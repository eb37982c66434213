/*
 * Adapts BaseFollowAdapter to a fans list of UserInfo items with list type 3. The class extends
 * the raw type, so each abstract method receives an Object. Every override casts it to UserInfo
 * and calls a typed overload, and that cast is what makes Java pick the typed overload instead of
 * the override calling itself. The follow button is hidden on the viewer's own row, and a mutual
 * follow is reported when the user is both followed and following.
 */
package com.evsaria.android.module.profile.adapter;

import android.app.Activity;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.module.profile.UserUtils;
import com.evsaria.router.Router;

public class FansUserAdapter extends BaseFollowAdapter {
    public FansUserAdapter(Activity activity, long userId) {
        super(activity, userId);
    }

    protected ImageModel getAvatar(UserInfo user) {
        return user.getAvatar();
    }

    protected String getName(UserInfo user) {
        return user.getName();
    }

    @Override
    protected int getListType() {
        // 3 makes the base adapter send this type with follow requests and name the login event
        // my_fans or other_fans.
        return 3;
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
        return isOtherUser((UserInfo) item);
    }

    @Override
    protected boolean isMutualFollow(Object item) {
       return isMutualFollow((UserInfo) item);
    }

    protected boolean isMutualFollow(UserInfo item) {
        // Both flags must be set; the base adapter then shows the smaller each-other label instead
        // of the plain following label.
        return item.isFollowed() && item.isFollowing();
    }

    protected boolean isOtherUser(UserInfo user) {
        return !UserUtils.isCurrentUser(user.getId());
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
