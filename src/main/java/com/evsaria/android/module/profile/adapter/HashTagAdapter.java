/*
 * Adapts BaseFollowAdapter to followed hashtags held as HashTagSchemaInfo, with list type 2. The
 * name, icon and id come from the nested base hashtag, so an entry without one shows an empty
 * name, no image and id -1. Each Object override casts to HashTagSchemaInfo and delegates to a
 * typed overload. The adapter turns on square avatars and the hashtag placeholder and icon, and a
 * row click opens the entry's schema through the router.
 */
package com.evsaria.android.module.profile.adapter;

import android.app.Activity;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.mi.usercenter.model.HashTagSchemaInfo;
import com.evsaria.android.module.profile.R;
import com.evsaria.router.Router;

public class HashTagAdapter extends BaseFollowAdapter {

    public HashTagAdapter(Activity activity, long userId) {
        super(activity, userId);
    }

    protected ImageModel getAvatar(HashTagSchemaInfo hashTag) {
        return hashTag.getBaseHashTag() == null ? null : hashTag.getBaseHashTag().getIcon();
    }

    protected String getName(HashTagSchemaInfo hashTag) {
        return hashTag.getBaseHashTag() == null ? "" : hashTag.getBaseHashTag().getName();
    }

    @Override
    protected int getListType() {
        // Any value other than 1 and 3 makes the base adapter pick my_follow_hashtags or
        // other_follow_hashtags as the event name.
        return 2;
    }

    protected long getId(HashTagSchemaInfo hashTag) {
        return hashTag.getBaseHashTag() == null ? -1 : hashTag.getBaseHashTag().getId();
    }

    protected String getDescription(HashTagSchemaInfo hashTag) {
        long count = hashTag.getWorkNum();
        // Negative counts are shown as zero: a work count of -3 gives "0" followed by the label
        // text, and a count of 12 gives "12" followed by the label.
        return  Long.toString(count < 0 ? 0 : count) + activity.getResources().getString(R.string.label_following_hashtag_des);
    }

    protected boolean isFollowing(HashTagSchemaInfo user) {
        return user.isFollowing();
    }

    protected void setFollowing(HashTagSchemaInfo user, boolean isFollowing) {
        user.setFollowing(isFollowing);
    }

    /**
     * applyFollowState routes here only when the hashtag id equals the list owner's id, and the
     * item is then left unchanged.
     */
    protected void setFollowed(HashTagSchemaInfo user, boolean isFollowed) {
        // Hashtag not has followed field
    }

    protected void openSchema(HashTagSchemaInfo user) {
        Router.build(activity, user.getSchema()).open();
    }

    @Override
    protected boolean isAvatarRounded() {
        // False gives square images with 4 dp corners in the base bind code.
        return false;
    }

    @Override
    protected boolean isHashTag() {
        // True shows the hashtag icon and uses the hashtag placeholder in each row.
        return true;
    }

    @Override
    protected boolean isFollowing(Object item) {
        return isFollowing((HashTagSchemaInfo) item);
    }

    @Override
    protected void setFollowingState(Object item, boolean isFollow) {
        setFollowing((HashTagSchemaInfo) item, isFollow);
    }

    @Override
    protected void setFollowedState(Object item, boolean isFollowing) {
        setFollowed((HashTagSchemaInfo) item, isFollowing);
    }

    @Override
    protected void onItemClick(Object item) {
        openSchema((HashTagSchemaInfo) item);
    }

    @Override
    protected ImageModel getAvatar(Object item) {
        return getAvatar((HashTagSchemaInfo) item);
    }

    @Override
    protected String getDisplayName(Object item) {
        return getName((HashTagSchemaInfo) item);
    }

    @Override
    protected long getTargetId(Object item) {
        return getId((HashTagSchemaInfo) item);
    }

    @Override
    protected String getDescription(Object item) {
        return getDescription((HashTagSchemaInfo) item);
    }
}
