/*
 * Contract shared by the memory and remote user sources: look up a user by id, or store one.
 */
package com.evsaria.android.module.usercenter.source;

import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.model.UserInfo;

public interface UserInfoCache {

    UserInfo getUserInfo(long userId, ResultCallback<UserInfo> callback);

    void saveUserInfo(UserInfo userInfo);
}
