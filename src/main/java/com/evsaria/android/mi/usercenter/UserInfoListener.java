/*
 * Callback that receives a loaded UserInfo through onUserLoaded.
 */
package com.evsaria.android.mi.usercenter;

import com.evsaria.android.mi.usercenter.model.UserInfo;

public interface UserInfoListener {

    void onUserLoaded(UserInfo userInfo);

}
