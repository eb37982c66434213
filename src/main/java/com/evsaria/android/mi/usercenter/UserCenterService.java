package com.evsaria.android.mi.usercenter;

import android.content.Context;

import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.mi.usercenter.model.UserModifyBuilder;
import com.evsaria.ies.sm.service.ServiceDeclaration;

/**
 * Bound to the user center module by key. Users are identified by plain long ids throughout.
 */
@ServiceDeclaration(key = "com.evsaria.android.module.usercenter.UserCenterModule", module = "com.evsaria.android.module.usercenter")
public interface UserCenterService {
    void init(Context context);

    default void initUserCenter(Context context) {
        init(context);
    }

    boolean isLogin();
    /**
     * Whether the current user follows userId, as far as the cached user tells.
     */
    default boolean isFollowing(long userId) {
        UserInfo user = getCachedUser(userId);
        return user != null && user.isFollowing();
    }

    boolean isCurrentUser(long userId);

    default long getUserId() {
        return getCurrentUserId();
    }
    UserInfo getCachedUser(long userId);
    UserInfo getUser(long userId);
    void addUserInfoListener(long userId, UserInfoListener listener);
    void removeUserInfoListener(long userId, UserInfoListener listener);

    /**
     * Stops listening to userId (the pair of fetchUser).
     */
    default void refreshUser(long userId, UserInfoListener listener) {
        removeUserInfoListener(userId, listener);
    }

    /**
     * Listens to userId; the listener hears each load of that user.
     */
    default void fetchUser(long userId, UserInfoListener listener) {
        addUserInfoListener(userId, listener);
    }
    void addUserListener(UserInfoListener listener);
    void removeUserListener(UserInfoListener listener);
    void addFollowListener(int listenerOwner, FollowListener listener);
    long getCurrentUserId();
    UserInfo getCurrentUser();
    UserInfo getLoginUser();

    void removeFollowListener(int tabIndex);

    /**
     * Drops the follow listener of the tab (the pair of addFollowListener).
     */
    default void setTabIndex(int index) {
        removeFollowListener(index);
    }

    /**
     * Takes a raw ResultCallback, so the result type is not checked at compile time and callers
     * must cast it.
     */
    default void loadUserFeed(int tabIndex, long offset, ResultCallback callback) {
        follow(tabIndex, offset, callback);
    }

    /**
     * type 1 or 3 follows the user id, type 2 the hashtag id.
     */
    void follow(int type, long id, ResultCallback callback);
    void unfollow(int type, long id, ResultCallback callback);
    /**
     * Paging takes a cursor, an offset and a count together.
     */
    default void loadUserList(int type, long dataId, long cursor, long offset, int count, ResultCallback callback) {
        loadFollowList(type, dataId, cursor, offset, count, callback);
    }
    void loadFollowList(int type, long userId, long minCursor, long maxCursor, int count, ResultCallback callback);

    /**
     * Unfollows: type 1 or 3 the user id, type 2 the hashtag id.
     */
    default void loadFollowing(int type, long cursor, ResultCallback callback) {
        unfollow(type, cursor, callback);
    }
    /**
     * The only loader here whose callback is typed, with UserInfo.
     */
    void modifyUser(final UserModifyBuilder builder, final ResultCallback<UserInfo> callback);
}
