package com.evsaria.android.module.usercenter.model;

import com.evsaria.android.mi.usercenter.model.FollowingHashTagListInfo;
import com.google.gson.annotations.SerializedName;

/**
 * The server envelope of a followed hashtag list response.
 */
public class HashTagFollowResponseBody extends VoidResponseBody {

    @SerializedName("data")
    private FollowingHashTagListInfo data;

    public FollowingHashTagListInfo getData() {
        return data;
    }
}
