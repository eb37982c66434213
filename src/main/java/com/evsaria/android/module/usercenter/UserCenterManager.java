/*
 * Process-wide singleton that tracks the logged-in user's id, caches user profiles in memory,
 * saves the current user's profile as JSON in SharedPreferences and passes remote results on to
 * listeners. init must run first: it sets the Context and subscribes to id changes from
 * AccountService, and onUserIdChanged then drives the fetches. Successful profile results go
 * through updateUser, which refreshes the cache, notifies per-user and global observers and saves
 * the current user. Modify and follow results are parked in per-id callback maps and posted to the
 * main-thread handler; handleMsg runs the callback and updates the matching tab's FollowListener.
 */
package com.evsaria.android.module.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.google.gson.Gson;
import com.evsaria.android.i_account.AccountService;
import com.evsaria.android.i_account.callback.UserIdCallback;
import com.evsaria.android.mi.usercenter.FollowListener;
import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.UserInfoListener;
import com.evsaria.android.mi.usercenter.model.FollowListInfo;
import com.evsaria.android.mi.usercenter.model.FollowingHashTagListInfo;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.mi.usercenter.model.UserModifyBuilder;
import com.evsaria.android.module.usercenter.source.UserInfoCache;
import com.evsaria.android.module.usercenter.source.UserInfoMemoryCache;
import com.evsaria.android.module.usercenter.source.UserRemoteSource;
import com.evsaria.android.module.usercenter.utils.MainThreadUtils;
import com.evsaria.android.module.usercenter.model.MainThreadResultWrapper;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.ies.servicemanager.ServiceLocator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用户模块的数据层，负责数据的缓存、整合等操作
 * 主要职责在于管理本地用户信息缓存和远程用户信息
 * 通过代理完成网络请求操作，并分发监听用户信息的状态至UI层
 */

public class UserCenterManager implements WeakHandler.IHandler {

    /**
     * The current user's profile is stored as JSON under this file and key; an empty string value
     * means no user is saved.
     */
    private static final String SP_MY_USER = "sp_my_user";
    private static final String KEY_MY_USER = "key_my_user";

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile UserCenterManager instance = null;
    /**
     * 0 means logged out; only values above 0 count as logged in for isLogin and isCurrentUser.
     */
    private long userId = 0;
    private Context context;
    /**
     * Follow listeners for tabs 1, 2 and 3 in that order. setListener sets them, and
     * setFollowState tells them of follow-state changes.
     */
    private FollowListener primaryListener;
    private FollowListener secondaryListener;
    private FollowListener tertiaryListener;

    /**
     * Registered with AccountService in init; passes each id change to onUserIdChanged.
     */
    private UserIdCallback userIdObserver = new UserIdCallback() {
        @Override
        public void onUserIdChanged(long userId) {
            UserCenterManager.this.onUserIdChanged(userId);
        }
    };

    /**
     * Bound to the main looper, so handleMsg, and the callbacks it runs, execute on the UI thread.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);

    /**
     * Observers keyed by user id and guarded by this object's monitor; notifyUserChanged calls
     * only the list for the changed profile's id.
     */
    private LongSparseArray<List<UserInfoListener>> observersByUserId = new LongSparseArray<>();
    /**
     * Each pending callback is stored just before its message is posted and removed by handleMsg
     * after it runs. If a second result for the same id arrives before the first message is
     * handled, the later callback replaces the earlier one in the map.
     */
    private LongSparseArray<ResultCallback<UserInfo>> userInfoCallbacks = new LongSparseArray<>();
    private LongSparseArray<ResultCallback<Void>> followCallbacks = new LongSparseArray<>();
    private LongSparseArray<ResultCallback<Void>> hashtagCallbacks = new LongSparseArray<>();
    private UserInfoCache userInfoCache = new UserInfoMemoryCache(); //内存缓存
    private UserRemoteSource userInfoRemote = new UserRemoteSource(); //网络服务
    /**
     * Global observers, called only for the logged-in user's profile. Because this is a HashSet,
     * adding the same listener twice keeps a single entry.
     */
    private Set<UserInfoListener> userObservers = new HashSet();

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check inside
     * the lock stops two racing threads from each creating one.
     */
    public static UserCenterManager getInstance() {
        if (instance == null) {
            synchronized (UserCenterManager.class) {
                if (instance == null) {
                    instance = new UserCenterManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化回调，AccountService中获取用户ID
     * 读取SharedPreference中当前用户的信息，并解析为UserInfo
     */
    public void init(Context context) {
        // Set first, because the preference loader started below and saveUserAsync both skip their
        // work while context is null.
        this.context = context;

        // Without an AccountService, id changes are never observed, and userId can only come from
        // the saved profile loaded below.
        AccountService accountService = ServiceLocator.create(AccountService.class);
        if (accountService != null) {
            accountService.registerUserIdCallback(userIdObserver);
        }

        // The loader's callback runs on the worker thread. It adopts the saved id only if no login
        // id has arrived yet (userId <= 0), and then calls getCurrentUser only for the network
        // refresh it starts. On a cold start userId is 0, so the loader does not push the saved
        // profile into the cache, and the cache fills only when that fetch returns.
        loadUserFromPrefs(new ResultCallback<UserInfo>() {
            @Override
            public void onResult(ApiResult<UserInfo> result) {
                if (result.isSuccess()) {
                    UserInfo info = result.getData();
                    if (info != null && userId <= 0) {
                        userId = info.getId();
                        getCurrentUser();
                    }
                }
            }
        });
    }

    /**
     * 保存当前用户(其UserInfo)到SharedPreference
     */
    private void saveUserToPrefs(UserInfo info) {
        // commit writes synchronously, so callers go through saveUserAsync to keep this off the
        // main thread. A null user writes an empty string, which loadUserFromPrefs reads as no
        // saved user. Any exception, such as a Gson failure, is printed and swallowed.
        try {
            String toJson = "";
            if (info != null) {
                Gson gson = new Gson();
                toJson = gson.toJson(info);
            }
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences sp = context.getSharedPreferences(SP_MY_USER, 0);
            sp.edit().putString(KEY_MY_USER, toJson).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存当前用户(其UserInfo)到SharedPreference
     * 判断当前是否属于UI线程，分情况处理
     */
    private void saveUserAsync(final UserInfo user) {
        // Before init sets the context this does nothing, so an update made in that window is
        // cached but not saved.
        if (context != null) {
            // On the main thread the write is handed to TaskExecutor. On any other thread it runs
            // in place and blocks that thread until commit finishes.
            if (MainThreadUtils.isMainThread()) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        saveUserToPrefs(user);
                    }
                });
            } else {
                saveUserToPrefs(user);
            }
        }
    }

    /**
     * 通过SharedPreference获取当前用户，并包装为ApiResult回调
     */
    private void loadUserFromPrefs(final ResultCallback<UserInfo> callback) {
        // Always runs on TaskExecutor, so the callback is invoked on that worker thread, not on
        // the main thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo info = null;

                try {
                    if (context != null) {
                        SharedPreferences sp = context.getSharedPreferences(SP_MY_USER, 0);
                        String fromJson = sp.getString(KEY_MY_USER, "");

                        if (!TextUtils.isEmpty(fromJson)) {
                            Gson gson = new Gson();
                            info = gson.fromJson(fromJson, UserInfo.class);

                            if (info != null) {
                                // A saved profile without a name counts as absent: it is not
                                // applied here and is not reported as success below.
                                if (!TextUtils.isEmpty(info.getName())) {
                                    //仅当保存的是当前登录用户时才更新
                                    if (userId != 0 && userId == info.getId()) {
                                        // updateUser notifies observers and saves the same profile
                                        // again, so a matching saved profile reaches listeners
                                        // before any network result.
                                        updateUser(info);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs even after an exception. A profile parsed before the failure with
                    // a non-empty name still counts as success, anything else counts as failure,
                    // and a null callback is skipped.
                    ApiResult<UserInfo> result;

                    if (info != null && !TextUtils.isEmpty(info.getName())) {
                        result = ApiResult.success("", info);
                    } else {
                        result = ApiResult.failure();
                    }

                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * 处理监听到用户ID变动后
     * 用户注销(ID=0): 通知原用户的监听器，并清除本地保存的当前用户
     * 用户登录(ID>0): 主动请求当前用户的UserInfo
     */
    private void onUserIdChanged(long userId) {
        // Logout: the old id's observers receive a blank UserInfo that carries only that id. This
        // happens before userId is cleared, so isCurrentUser still matches and global observers
        // hear it too. The blank profile is also passed to the cache, and the saved profile is
        // erased.
        if (userId == 0) {
            UserInfo info = new UserInfo();
            info.setId(this.userId);
            notifyUserChanged(info);
            this.userId = userId;
            saveUserAsync(null);
        } else if (userId > 0) {
            this.userId = userId;
            getCurrentUser();
        }
    }

    /**
     * 判断是否已登录，即userId>0
     */
    public boolean isLogin() {
        return userId > 0;
    }

    /**
     * 判断当前登录的用户是否为目标用户，即判断传入值与当前登录userId是否一致
     */
    public boolean isCurrentUser(long userId) {
        // The id must also be positive, so 0 never matches, even while userId is 0 after logout.
        return this.userId == userId && userId > 0;
    }

    /**
     * 获取当前用户的ID
     */
    public long getUserId() {
        return userId;
    }

    /**
     * 获取当前登录用户的信息
     */
    public UserInfo getCurrentUser() {
        return getCurrentUserInfo(false);
    }

    /**
     * 获取当前登录用户的信息
     */
    public UserInfo getCurrentUserInfo(boolean cacheOnly) {
        // Returns null when logged out, without starting any fetch.
        return userId > 0 ? getUserInfo(userId, cacheOnly) : null;
    }

    /**
     * 获取指定用户的信息
     * 先从内存缓存中获取，缓存中不存在时返回null
     * cacheOnly=false 时还会发起网络请求刷新数据，结果通过监听器分发
     * @param userId 指定用户ID
     * @param cacheOnly 是否只从缓存中获取
     */
    public UserInfo getUserInfo(long userId, boolean cacheOnly) {
        // The cache is read before the refresh starts, so the value returned is the entry from
        // before this refresh.
        UserInfo info = userInfoCache.getUserInfo(userId, null);

        if (!cacheOnly) {
            fetchUserInfo(userId);
        }
        return info;
    }

    /**
     * 根据ID请求指定用户的信息，并处理回调
     */
    private void fetchUserInfo(long userId) {
        // Every result goes to handleUserResult, which ignores failures, so a failed fetch leaves
        // the cache unchanged and notifies no one.
        userInfoRemote.getUserInfo(userId, new ResultCallback<UserInfo>() {
            @Override
            public void onResult(ApiResult<UserInfo> result) {
                handleUserResult(result);
            }
        });
    }

    /**
     * 修改用户信息
     * @param builder 修改内容
     * @param callback 回调
     * @param async 是否通过主线程Handler回调
     */
    public void modifyUser(final UserModifyBuilder builder, final ResultCallback<UserInfo> callback, final boolean async) {
        // Shared state is updated through handleUserResult before the caller hears the result.
        // With async false the callback runs directly on the remote callback's thread. Otherwise
        // it is parked under the builder's id and the result is posted as message 1000 with result
        // type 1, for handleMsg to deliver on the main thread.
        ResultCallback<UserInfo> resultCallback = new ResultCallback<UserInfo>() {
            @Override
            public void onResult(ApiResult<UserInfo> result) {
                handleUserResult(result);
                if (callback != null) {
                    if (!async) {
                        callback.onResult(result);
                    } else {
                        userInfoCallbacks.put(builder.getId(), callback);
                        handler.obtainMessage(1000,
                                new MainThreadResultWrapper(builder.getId(), result, 1)).sendToTarget();
                    }
                }
            }
        };
        userInfoRemote.modifyUser(builder, resultCallback);
    }

    /**
     * 根据Result解析、获取用户信息
     */
    private void handleUserResult(ApiResult<UserInfo> result) {
        if (result.isSuccess()) {
            UserInfo info = result.getData();
            if (info != null) {
                updateUser(info);
            }
        }
    }

    /**
     * 更新用户状态
     * 更新本地缓存
     * 分发监听器
     */
    private void notifyUserChanged(UserInfo info) {
        // The cache is updated before any listener runs, so listeners that read the cache during
        // onUserLoaded see the new profile.
        cacheUser(info);

        // Listeners are called while this object's lock is held, the same lock the add and remove
        // methods take, so registrations from other threads wait until dispatch ends.
        synchronized (this) {
            List<UserInfoListener> observers = observersByUserId.get(info.getId());
            if (observers != null) {
                for (UserInfoListener observer : observers) {
                    if (observer != null) {
                        observer.onUserLoaded(info);
                    }
                }
            }
        }

        // Global observers hear only about the logged-in user.
        if (isCurrentUser(info.getId())) {
            synchronized (this) {
                for (UserInfoListener observer : userObservers) {
                    if (observer != null) {
                        observer.onUserLoaded(info);
                    }
                }
            }
        }
    }

    /**
     * 更新当前用户的信息
     */
    private void updateUser(UserInfo info) {
        // Only the logged-in user's profile is saved to preferences; other users are kept in
        // memory only.
        notifyUserChanged(info);

        if (isCurrentUser(info.getId())) {
            saveUserAsync(info);
        }
    }

    /**
     * 根据Tab设置关注的状态，Tab分为: User(关注用户)、HashTag(关注话题)
     * 监听的方法在FollowListener中
     * @param tabIndex  用户设置
     * @param userId    目标用户
     * @param isFollow  是否关注
     */
    private void setFollowState(int tabIndex, long userId, boolean isFollow) {
        // Tab 1 maps to the primary listener, 2 to the secondary and 3 to the tertiary. Any other
        // index, or a listener that was never set, drops the change.
        FollowListener listener = null;
        if (tabIndex == 1) {
            listener = primaryListener;
        } else if (tabIndex == 3) {
            listener = tertiaryListener;
        } else if (tabIndex == 2) {
            listener = secondaryListener;
        }

        if (listener != null) {
            listener.onFollowChanged(userId, isFollow);
        }
    }

    /**
     * 保存指定用户信息到内存缓存中
     */
    public void cacheUser(UserInfo info) {
        userInfoCache.saveUserInfo(info);
    }

    /**
     * 为指定用户(ID)增加用户信息(UserInfo)的监听器(UserInfoListener)
     */
    public synchronized void addUserObserver(long userId, UserInfoListener userInfoListener) {
        // Each id's list is created on first use and never removed, even once it is empty.
        // ArrayList keeps duplicates, so a listener added twice is notified twice.
        List<UserInfoListener> observers = observersByUserId.get(userId);
        if (observers == null) {
            observers = new ArrayList<>();
            observersByUserId.put(userId, observers);
        }
        observers.add(userInfoListener);
    }

    /**
     * 移除指定用户的指定监听器
     */
    public synchronized void removeUserObserver(long userId, UserInfoListener userInfoListener) {
        List<UserInfoListener> observers = observersByUserId.get(userId);
        if (observers != null) {
            // Removes a single occurrence; the emptied list stays in the map.
            observers.remove(userInfoListener);
        }
    }

    /**
     * 根据不同Tab设置关注变动的监听器
     */
    public void setListener(int index, FollowListener followListener) {
        // Each tab holds one listener, so a later call replaces the earlier one. Indexes other
        // than 1 to 3 are ignored.
        if (index == 1) {
            primaryListener = followListener;
        } else if (index == 2) {
            secondaryListener = followListener;
        } else if (index == 3) {
            tertiaryListener = followListener;
        }
    }

    /**
     * 增加全局用户(UserInfo)的监听器(Listener)
     */
    public synchronized void addGlobalObserver(UserInfoListener userInfoListener) {
        userObservers.add(userInfoListener);
    }

    /**
     * 移除全局用户(UserInfo)的监听器(Listener)
     */
    public synchronized void removeGlobalObserver(UserInfoListener userInfoListener) {
        userObservers.remove(userInfoListener);
    }

    /**
     * 清理某一个Tab中关注监听
     */
    public void clearListener(int index) {
        // Clears the tab's slot whichever listener was registered in it.
        if (index == 1) {
            primaryListener = null;
        } else if (index == 2) {
            secondaryListener = null;
        } else if (index == 3) {
            tertiaryListener = null;
        }
    }

    /**
     * 根据Tab刷新指定用户的信息
     */
    private void refreshUser(long userId, int tabIndex) {
        // Tabs 1 and 3 refetch the target id, and also the logged-in user when the target is
        // someone else. Tab 2 refetches only the logged-in user. Each fetch reports through
        // handleUserResult to the observers.
        switch (tabIndex) {
            case 1:
            case 3:
                fetchUserInfo(userId);
                if (!isCurrentUser(userId)) {
                    fetchUserInfo(this.userId);
                }
                break;
            case 2:
                fetchUserInfo(this.userId);
                break;
            default:
                break;
        }
    }

    /**
     * 根据Tab处理对指定用户添加关注的网络请求，并分发请求的结果至UI端监听器
     */
    public void requestFollow(final int tabIndex, final long userId, final ResultCallback callback) {
        ResultCallback<Void> resultCallback = new ResultCallback<Void>() {
            @Override
            public void onResult(ApiResult<Void> result) {
                // All result handling depends on a callback: with a null callback the request is
                // still sent, but no refresh starts and no FollowListener is told.
                if (callback != null) {
                    int followType = 0;
                    // Tabs 1 and 3 park the callback in followCallbacks with result types 2 and 4;
                    // tab 2 uses hashtagCallbacks with type 3. For any other tab the type stays 0,
                    // which matches no branch in handleMsg, so the callback is never called.
                    if (tabIndex == 1 || tabIndex == 3) {
                        followCallbacks.put(userId, callback);
                        followType = tabIndex == 1 ? 2 : 4;
                    } else if (tabIndex == 2) {
                        hashtagCallbacks.put(userId, callback);
                        followType = 3;
                    }

                    // The refresh starts on the remote callback's thread before the message is
                    // posted, so profile updates can begin before the caller hears the result.
                    if (result.isSuccess()) {
                        refreshUser(userId, tabIndex);
                    }
                    // Code 2000 marks a follow; handleMsg derives from it the follow state it
                    // reports to the tab's listener.
                    handler.obtainMessage(2000,
                            new MainThreadResultWrapper(userId, result, followType)).sendToTarget();
                }
            }
        };
        userInfoRemote.followUser(tabIndex, userId, resultCallback);
    }

    /**
     * 根据Tab处理对指定用户移除关注的网络请求，并分发请求的结果至UI端监听器
     */
    public void requestUnfollow(final int tabIndex, final long userId, final ResultCallback callback) {
        ResultCallback<Void> resultCallback = new ResultCallback<Void>() {
            @Override
            public void onResult(ApiResult<Void> result) {
                // Applies the same rules for null callbacks and tab indexes as requestFollow.
                if (callback != null) {
                    int followType = 0;
                    if (tabIndex == 1 || tabIndex == 3) {
                        followCallbacks.put(userId, callback);
                        followType = tabIndex == 1 ? 2 : 4;
                    } else if (tabIndex == 2) {
                        hashtagCallbacks.put(userId, callback);
                        followType = 3;
                    }

                    if (result.isSuccess()) {
                        refreshUser(userId, tabIndex);
                    }

                    // Code 3000 marks an unfollow, which handleMsg turns into a not-following
                    // state when the request succeeds.
                    handler.obtainMessage(3000,
                            new MainThreadResultWrapper(userId, result, followType)).sendToTarget();
                }
            }
        };
        userInfoRemote.unfollowUser(tabIndex, userId, resultCallback);
    }

    /**
     * 分段加载列表
     * @param tabIndex TAB 索引
     * @param callback 回调
     */
    public void loadFollowList(int tabIndex, long userId, long minCursor, long maxCursor, int count, final ResultCallback callback) {
        // Tabs 1 and 3 call getFollowList and tab 2 calls getFollowingHashTags. Each result goes
        // straight to the untyped callback on the remote source's callback thread, with no hop to
        // the main thread. Any other tab sends nothing and never calls back.
        switch (tabIndex) {
            case 1:
            case 3:
                userInfoRemote.getFollowList(tabIndex, userId, minCursor, maxCursor, count, new ResultCallback<FollowListInfo>() {
                    @Override
                    public void onResult(ApiResult<FollowListInfo> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
                break;
            case 2:
                userInfoRemote.getFollowingHashTags(userId, minCursor, maxCursor, count, new ResultCallback<FollowingHashTagListInfo>() {
                    @Override
                    public void onResult(ApiResult<FollowingHashTagListInfo> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 消息: 1000 修改用户信息，2000 关注，3000 取消关注
     * 结果类型: 1 用户信息，2 Tab1关注，4 Tab3关注，3 话题关注
     */
    @Override
    public void handleMsg(Message msg) {
        // The result type in the wrapper, not the message code, decides which callback map is
        // read.
        if (msg == null) {
            return;
        }

        if (msg.what == 1000
                || msg.what == 2000
                || msg.what == 3000) {

            // Every message posted by this class carries a MainThreadResultWrapper.
            MainThreadResultWrapper resultWrapper = (MainThreadResultWrapper) msg.obj;

            if (resultWrapper != null) {
                long userId = resultWrapper.getId();
                int type = resultWrapper.getResultType();

                if (type == 1) {
                    ResultCallback<UserInfo> userCallback = userInfoCallbacks.get(userId);
                    ApiResult modelResult = resultWrapper.getModelResult();

                    if (userCallback != null && modelResult != null) {
                        userCallback.onResult(modelResult);
                    }
                    // Removed even when no callback was found, so each posted result is delivered
                    // at most once.
                    userInfoCallbacks.remove(userId);
                } else if (type == 2 || type == 4) {
                    ResultCallback<Void> followCallback = followCallbacks.get(userId);
                    ApiResult modelResult = resultWrapper.getModelResult();

                    // The tab listener is updated only after the callback has run, and only when
                    // both the callback and the result exist.
                    if (followCallback != null && modelResult != null) {
                        followCallback.onResult(modelResult);
                        // Start from the state the request aimed for: 1 (following) for 2000 and 0
                        // for 3000.
                        int resultCode = resultCodeToIndex(msg.what);
                        if (resultCode >= 0) {
                            // A failed request flips that target, so the listener is told the
                            // state stayed as it was. Example: a failed unfollow (3000) turns 0
                            // into 1, which reports still following.
                            switch (msg.what) {
                                case 2000:
                                    if (!modelResult.isSuccess()) {
                                        resultCode = resultCode == 1 ? 0 : 1;
                                    }
                                    break;
                                case 3000:
                                    if (!modelResult.isSuccess()) {
                                        resultCode = resultCode == 1 ? 0 : 1;
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // Type 2 goes to tab 1's listener and type 4 to tab 3's.
                            if (type == 2) {
                                setFollowState(1, userId, resultCode == 1 ? true : false);
                            } else if (type == 4) {
                                setFollowState(3, userId, resultCode == 1 ? true : false);
                            }
                        }
                    }
                    followCallbacks.remove(userId);
                } else if (type == 3) {
                    ResultCallback<Void> hashtagCallback = hashtagCallbacks.get(userId);
                    ApiResult modelResult = resultWrapper.getModelResult();

                    if (hashtagCallback != null && modelResult != null) {
                        hashtagCallback.onResult(modelResult);
                        int resultCode = resultCodeToIndex(msg.what);
                        if (resultCode >= 0) {
                            switch (msg.what) {
                                case 2000:
                                    if (!modelResult.isSuccess()) {
                                        resultCode = resultCode == 1 ? 0 : 1;
                                    }
                                    break;
                                case 3000:
                                    if (!modelResult.isSuccess()) {
                                        resultCode = resultCode == 1 ? 0 : 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Hashtag results always go to tab 2's listener.
                            setFollowState(2, userId, resultCode == 1 ? true : false);
                        }
                    }
                    hashtagCallbacks.remove(userId);
                }

            }
        }
    }

    /**
     * Maps 2000 to 1 and 3000 to 0. Any other code, including 1000, gives -1, which handleMsg
     * reads as no follow state to report.
     */
    private int resultCodeToIndex(int messageCode) {
        int code = -1;

        if (messageCode == 2000) {
            code = 1;
        } else if (messageCode == 3000) {
            code = 0;
        }

        return code;
    }
}
