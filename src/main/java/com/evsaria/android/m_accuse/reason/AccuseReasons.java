/*
 * Gson model holding three lists of reasons, one each for items, users and comments, keyed by
 * their JSON names.
 */
package com.evsaria.android.m_accuse.reason;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccuseReasons {
    @SerializedName("item_reasons")
    public List<Reason> itemReasons;
    @SerializedName("user_reasons")
    public List<Reason> userReasons;
    @SerializedName("comment_reasons")
    public List<Reason> commentReasons;
}
