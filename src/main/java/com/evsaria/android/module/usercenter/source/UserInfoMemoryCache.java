/*
 * Keeps UserInfo objects in a LongSparseArray keyed by user id and answers lookups straight from
 * that map, returning null on a miss; nothing is removed.
 */
package com.evsaria.android.module.usercenter.source;

import android.util.LongSparseArray;

import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.model.UserInfo;

public class UserInfoMemoryCache implements UserInfoCache {
    private LongSparseArray<UserInfo> userInfos;

    public UserInfoMemoryCache() {
        userInfos = new LongSparseArray<>();
    }

    @Override
    public UserInfo getUserInfo(long userId, ResultCallback<UserInfo> callback) {
        return userInfos.get(userId);
    }

    @Override
    public void saveUserInfo(UserInfo userInfo) {
        // A later save with the same id replaces the earlier entry, and a null userInfo fails at
        // getId().
        userInfos.put(userInfo.getId(), userInfo);
    }
}
