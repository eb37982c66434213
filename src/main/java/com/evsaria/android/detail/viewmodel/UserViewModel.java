/*
 * Holds two LiveData streams for a user screen: one for the user whose id is set, one for the
 * logged-in user. setUserId starts a fetch whose listener posts into userInfoLiveData and
 * subscribes currentUserListener to current-user updates. The load methods fill each stream from
 * the service only while it is still empty, and onCleared detaches the current-user listener.
 * Every service call is skipped when the service is null, and setUserId should run before
 * loadUserInfo because that method reads userId.
 */
package com.evsaria.android.detail.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.UserInfoListener;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.ies.servicemanager.ServiceLocator;

public class UserViewModel extends ViewModel {
    /**
     * Stays zero until setUserId runs; loadUserInfo and onCleared both use this value.
     */
    private long userId;
    private MutableLiveData<UserInfo> userInfoLiveData = new MutableLiveData<>();
    private MutableLiveData<UserInfo> currentUserLiveData = new MutableLiveData<>();
    /**
     * Posts rather than sets, so the service may deliver the user from any thread.
     */
    private UserInfoListener userInfoListener = new UserInfoListener() {
        @Override
        public void onUserLoaded(UserInfo userInfo) {
            userInfoLiveData.postValue(userInfo);
        }
    };
    private UserInfoListener currentUserListener = new UserInfoListener() {
        @Override
        public void onUserLoaded(UserInfo userInfo) {
            currentUserLiveData.postValue(userInfo);
        }
    };

    private UserCenterService userService = ServiceLocator.create(UserCenterService.class);

    public void setUserId(final long id) {
        userId = id;
        if (userService != null) {
            userService.fetchUser(userId, userInfoListener);
            userService.addUserListener(currentUserListener);
        }
    }

    public void registerCurrentUserListener() {
        if (userService != null) {
            userService.addUserListener(currentUserListener);
        }
    }

    /**
     * cached picks getCachedUser over getUser. A null result leaves the stream empty, and the same
     * LiveData instance is returned either way so callers can observe it.
     */
    public MutableLiveData<UserInfo> loadUserInfo(boolean cached) {
        // getValue does not yet see a value still queued by postValue, so a call made just after a
        // post can query the service again.
        if (userInfoLiveData.getValue() == null) {
            if (userService != null) {
                final UserInfo info;
                if (cached) {
                    info = userService.getCachedUser(userId);
                } else {
                    info = userService.getUser(userId);
                }
                if (info != null) {
                    userInfoLiveData.postValue(info);
                }
            }
        }
        return userInfoLiveData;
    }

    /**
     * Same empty-only rule for the logged-in user; forceRefresh chooses getLoginUser, otherwise
     * getCurrentUser is read.
     */
    public MutableLiveData<UserInfo> loadCurrentUserInfo(boolean forceRefresh) {
        if (currentUserLiveData.getValue() == null) {
            if (userService != null) {
                final UserInfo userInfo;
                if (forceRefresh) {
                    userInfo = userService.getLoginUser();
                } else {
                    userInfo = userService.getCurrentUser();
                }
                if (userInfo != null) {
                    currentUserLiveData.postValue(userInfo);
                }
            }
        }
        return currentUserLiveData;
    }

    @Override
    protected void onCleared() {
        // removeUserListener detaches currentUserListener so the service no longer posts into this
        // cleared view model.
        if (userService != null) {
            userService.refreshUser(userId, userInfoListener);
            userService.removeUserListener(currentUserListener);
        }
        super.onCleared();
    }
}
