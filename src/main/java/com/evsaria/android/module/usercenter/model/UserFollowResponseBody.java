package com.evsaria.android.module.usercenter.model;

import com.evsaria.android.mi.usercenter.model.FollowListInfo;
import com.google.gson.annotations.SerializedName;

/**
 * The server envelope of a following or follower list response.
 */
public class UserFollowResponseBody extends VoidResponseBody {

    @SerializedName("data")
    private FollowListInfo data;

    public FollowListInfo getData() {
        return data;
    }
}
