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
    void initUserCenter(Context context);
    boolean isLogin();
    boolean isFollowing(long userId);
    UserInfo getCachedUser(long userId);
    UserInfo getUser(long userId);
    void refreshUser(long userId, UserInfoListener listener);
    void fetchUser(long userId, UserInfoListener listener);
    void addUserListener(UserInfoListener listener);
    void removeUserListener(UserInfoListener listener);
    void addFollowListener(int listenerOwner, FollowListener listener);
    long getCurrentUserId();
    UserInfo getCurrentUser();
    UserInfo getLoginUser();

    void setTabIndex(int index);

    /**
     * Takes a raw ResultCallback, so the result type is not checked at compile time and callers
     * must cast it.
     */
    void loadUserFeed(int tabIndex, long offset, ResultCallback callback);
    /**
     * Paging takes a cursor, an offset and a count together.
     */
    void loadUserList(int type, long dataId, long cursor, long offset, int count, ResultCallback callback);
    void loadFollowing(int type, long cursor, ResultCallback callback);
    /**
     * The only loader here whose callback is typed, with UserInfo.
     */
    void modifyUser(final UserModifyBuilder builder, final ResultCallback<UserInfo> callback);
}
