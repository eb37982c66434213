/*
 * Runs one paged user-list query for a given user id and follow type, and publishes each callback
 * result through a single LiveData. A nested factory hands out one instance per user id and follow
 * type from a static two-level cache. Each instance removes its own entry from that cache when the
 * framework clears it.
 */
package com.evsaria.android.module.profile.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.ies.servicemanager.ServiceManager;

public class FollowViewModel<T> extends ViewModel {
    private long userId;
    private int followType;
    private MutableLiveData<ApiResult<T>> resultLiveData;

    public FollowViewModel(int followType, long userId) {
        resultLiveData = new MutableLiveData<>();
        this.followType = followType;
        this.userId = userId;
    }

    public LiveData<ApiResult<T>> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * Posts the callback's result as is, success or failure, and postValue lets that callback
     * arrive on any thread. If no UserCenterService is available, nothing is posted and observers
     * see no change. Passes 1 where loadFollowings passes 2, and forwards lastId untouched.
     */
    public void loadFollowers(long lastId) {
        UserCenterService service = ServiceManager.create(UserCenterService.class);
        if (service != null) {
            service.loadUserList(followType, userId, 20L, lastId, 1, new ResultCallback<T>() {
                @Override
                public void onResult(ApiResult<T> result) {
                    resultLiveData.postValue(result);
                }
            });
        }
    }

    /**
     * Same request as loadFollowers except that the fifth argument is 2. Both calls share
     * resultLiveData, so an observer cannot tell which call a result came from.
     */
    public void loadFollowings(long lastId) {
        UserCenterService service = ServiceManager.create(UserCenterService.class);
        if (service != null) {
            service.loadUserList(followType, userId, 20L, lastId, 2, new ResultCallback<T>() {
                @Override
                public void onResult(ApiResult<T> result) {
                    resultLiveData.postValue(result);
                }
            });
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Compares by identity so that a cleared instance never removes a different model cached
        // under the same key. The inner array is dropped once it is empty, so the static cache
        // keeps no empty per-user entries.
        SparseArray<FollowViewModel> models = FollowViewModelFactory.modelCache.get(userId);
        if (models != null && models.get(followType) == this) {
            models.remove(followType);
            if (models.size() == 0) {
                FollowViewModelFactory.modelCache.remove(userId);
            }
        }
    }

    public static class FollowViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        // Models are shared per user id and follow type across factory instances.
        private static final LongSparseArray<SparseArray<FollowViewModel>> modelCache = new LongSparseArray<>();
        private final int followType;
        private final long userId;

        public FollowViewModelFactory(int type, long userId) {
            super();
            followType = type;
            this.userId = userId;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass: every call for the same user id and follow type returns the one
            // cached instance, created on the first request. For example, two screens asking for
            // user 42 with type 1 get the same object and see the same results.
            SparseArray<FollowViewModel> modelSparseArray = modelCache.get(userId);
            if (modelSparseArray == null) {
                modelSparseArray = new SparseArray<>();
                modelCache.put(userId, modelSparseArray);
            }

            FollowViewModel viewModel = modelSparseArray.get(followType);
            if (viewModel == null) {
                viewModel = new FollowViewModel<>(followType, userId);
                modelSparseArray.put(followType, viewModel);
            }
            return (T) viewModel;
        }
    }
}
