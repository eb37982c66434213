/*
 * Gson-mapped entry for one hashtag: its base HashTagInfo, a schema string, whether it is
 * followed, and counts of works and followers. Absent keys leave null, false or 0. The accessors
 * read and write the fields without checks.
 */
package com.evsaria.android.mi.usercenter.model;

import com.google.gson.annotations.SerializedName;

public class HashTagSchemaInfo {

    @SerializedName("base_hashtag")
    private HashTagInfo baseHashTag;

    /**
     * Has no SerializedName, so under Gson's default naming it maps to the key "schema" and
     * renaming the field changes parsing.
     */
    private String schema;

    /**
     * Filled from "is_follow"; the accessors are isFollowing and setFollowing.
     */
    @SerializedName("is_follow")
    private boolean isFollowing;

    @SerializedName("works_num")
    private long workNum;

    @SerializedName("followers_num")
    private long followerNum;


    public HashTagInfo getBaseHashTag() {
        return baseHashTag;
    }

    public void setBaseHashTag(HashTagInfo baseHashTag) {
        this.baseHashTag = baseHashTag;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public long getWorkNum() {
        return workNum;
    }

    public void setWorkNum(long workNum) {
        this.workNum = workNum;
    }

    public long getFollowerNum() {
        return followerNum;
    }

    public void setFollowerNum(long followerNum) {
        this.followerNum = followerNum;
    }
}
