/*
 * Exposes the user info from a user center service as LiveData. The view model registers itself as
 * the service's listener when it is built and unregisters in onCleared. onUserLoaded posts each
 * user it receives, and getUserInfo seeds the value once from the login user.
 */
package com.evsaria.android.base.profile.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.UserInfoListener;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.ies.servicemanager.ServiceManager;

public class MyViewModel extends ViewModel implements UserInfoListener {

    private MutableLiveData<UserInfo> userInfoLiveData = new MutableLiveData<>();
    private long userId;
    private UserCenterService userCenter;

    public MyViewModel(long userId) {
        this.userId = userId;
        userCenter = ServiceManager.create(UserCenterService.class);
        userCenter.addUserListener(this);
    }

    /**
     * The seed uses postValue, so getValue stays null until the main thread runs it, and calls
     * made before then may post again. A null login user leaves the value empty.
     */
    public LiveData<UserInfo> getUserInfo() {
        if (userInfoLiveData.getValue() == null) {
            UserInfo userInfo = userCenter.getLoginUser();
            if (userInfo != null) {
                userInfoLiveData.postValue(userInfo);
            }
        }
        return userInfoLiveData;
    }

    /**
     * Ignores the return value; a new user reaches the LiveData only through onUserLoaded.
     */
    public void refresh() {
        userCenter.getCurrentUser();
    }

    @Override
    public void onUserLoaded(UserInfo user) {
        userInfoLiveData.postValue(user);
    }

    @Override
    protected void onCleared() {
        // Unregistering stops the service from calling back into a cleared view model.
        userCenter.removeUserListener(this);
        super.onCleared();
    }

    public static class MyViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final long userId;

        public MyViewModelFactory(long userId) {
            this.userId = userId;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Builds a MyViewModel for any requested class, through an unchecked cast.
            return (T) new MyViewModel(userId);
        }
    }
}
