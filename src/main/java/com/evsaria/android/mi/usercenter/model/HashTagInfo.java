package com.evsaria.android.mi.usercenter.model;

import com.evsaria.android.base.model.ImageModel;
import com.google.gson.annotations.SerializedName;

/**
 * A hashtag's own fields, as in the server's "base_hashtag".
 */
public class HashTagInfo {
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private ImageModel icon;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ImageModel getIcon() {
        return icon;
    }
}
