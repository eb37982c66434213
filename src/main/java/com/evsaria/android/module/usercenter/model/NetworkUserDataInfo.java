package com.evsaria.android.module.usercenter.model;

import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.google.gson.annotations.SerializedName;

/**
 * The data of a user profile response: the user under "user".
 */
public class NetworkUserDataInfo {

    @SerializedName("user")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
