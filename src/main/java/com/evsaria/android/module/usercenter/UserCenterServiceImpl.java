/*
 * Implements UserCenterService as a thin facade: each method fetches the UserCenterManager
 * singleton and forwards the call, so all state, caching and threading live in the manager. init
 * must run before anything is saved, because the manager needs the Context. Several methods map to
 * differently named manager calls, such as getLoginUser to a cache-only read and the
 * follow-listener methods to per-tab slots.
 */
package com.evsaria.android.module.usercenter;

import android.content.Context;

import com.evsaria.android.mi.usercenter.FollowListener;
import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.UserInfoListener;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.mi.usercenter.model.UserModifyBuilder;

public class UserCenterServiceImpl implements UserCenterService {

    /**
     * Volatile, so the double-checked locking below hands other threads a fully built instance.
     */
    private static volatile UserCenterServiceImpl instance = null;

    public static UserCenterServiceImpl getInstance() {
        if (instance == null) {
            synchronized (UserCenterServiceImpl.class) {
                if (instance == null) {
                    instance = new UserCenterServiceImpl();
                }
            }
        }

        return instance;
    }

    @Override
    public void init(Context context) {
        UserCenterManager.getInstance().init(context);
    }

    @Override
    public long getCurrentUserId() {
        return UserCenterManager.getInstance().getUserId();
    }

    @Override
    public UserInfo getCurrentUser() {
        // Returns the cached current user and also starts a network refresh of it.
        return UserCenterManager.getInstance().getCurrentUser();
    }

    @Override
    public UserInfo getLoginUser() {
        // Reads the cache only, with no network request; returns null when logged out.
        return UserCenterManager.getInstance().getCurrentUserInfo(true);
    }

    @Override
    public boolean isLogin() {
        return UserCenterManager.getInstance().isLogin();
    }

    @Override
    public boolean isCurrentUser(long userId) {
        return UserCenterManager.getInstance().isCurrentUser(userId);
    }

    @Override
    public UserInfo getUser(long userId) {
        // The return value is the cached profile from before the refresh, possibly null; the fresh
        // data reaches only UserInfoListener observers.
        return UserCenterManager.getInstance().getUserInfo(userId, false);
    }

    @Override
    public UserInfo getCachedUser(long userId) {
        return UserCenterManager.getInstance().getUserInfo(userId, true);
    }

    @Override
    public void modifyUser(UserModifyBuilder builder, ResultCallback<UserInfo> callback) {
        // The interface variant always delivers its callback on the main thread through the
        // manager's handler.
        modifyUser(builder, callback, true);
    }

    /**
     * With async false the callback runs on the remote source's callback thread.
     */
    public void modifyUser(UserModifyBuilder builder, ResultCallback<UserInfo> callback, boolean async) {
        UserCenterManager.getInstance().modifyUser(builder, callback, async);
    }

    @Override
    public void addUserInfoListener(long userId, UserInfoListener userInfoListener) {
        UserCenterManager.getInstance().addUserObserver(userId, userInfoListener);
    }

    @Override
    public void removeUserInfoListener(long userId, UserInfoListener userInfoListener) {
        UserCenterManager.getInstance().removeUserObserver(userId, userInfoListener);
    }

    @Override
    public void addFollowListener(int tabIndex, FollowListener followListener) {
        // One listener per tab: registering replaces any earlier listener for that index.
        UserCenterManager.getInstance().setListener(tabIndex, followListener);
    }

    @Override
    public void removeFollowListener(int tabIndex) {
        UserCenterManager.getInstance().clearListener(tabIndex);
    }

    @Override
    public void follow(int tabIndex, long userId, ResultCallback resultCallback) {
        // With a null callback the request is still sent, but the refresh and the listener update
        // are skipped.
        UserCenterManager.getInstance().requestFollow(tabIndex, userId, resultCallback);
    }

    @Override
    public void addUserListener(UserInfoListener userInfoListener) {
        // Global listeners are kept in a set and hear only about the logged-in user.
        UserCenterManager.getInstance().addGlobalObserver(userInfoListener);
    }

    @Override
    public void removeUserListener(UserInfoListener userInfoListener) {
        UserCenterManager.getInstance().removeGlobalObserver(userInfoListener);
    }

    @Override
    public void unfollow(int tabIndex, long userId, ResultCallback resultCallback) {
        UserCenterManager.getInstance().requestUnfollow(tabIndex, userId, resultCallback);
    }

    @Override
    public void loadFollowList(int tabIndex, long userId, long minCursor, long maxCursor,
            int count, ResultCallback resultCallback) {
        UserCenterManager.getInstance().loadFollowList(tabIndex,
                userId, minCursor, maxCursor, count, resultCallback);
    }
}
