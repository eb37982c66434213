package com.evsaria.android.module.usercenter.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server envelope of a user profile response.
 */
public class UserReponseBody extends VoidResponseBody {

    @SerializedName("data")
    private NetworkUserDataInfo data;

    public NetworkUserDataInfo getData() {
        return data;
    }
}
