/*
 * Represents a user's profile summary parsed by Gson: work and follower counts, the follow flag,
 * and a nested base hashtag with its icon and background images. fromJson parses the whole tree in
 * one pass. When Gson throws, it falls back to defaultObject, whose hashtag images carry empty URL
 * lists.
 */
package com.evsaria.android.base.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class UserProfileModel {
    @SerializedName("base_hashtag")
    private HashtagModel baseHashtag;
    @SerializedName("works_num")
    private long worksNum;
    @SerializedName("followers_num")
    private long followersNum;
    @SerializedName("is_follow")
    private boolean following;


    public HashtagModel getBaseHashtag() {
        return baseHashtag;
    }

    public boolean isFollow() {
        return this.following;
    }

    public void setFollow(boolean follow) {
        this.following = follow;
    }

    public long getWorksNum() {
        return worksNum;
    }

    public void setWorksNum(long worksNum) {
        this.worksNum = worksNum;
    }

    public long getFollowersNum() {
        return followersNum;
    }

    public void setFollowersNum(long followersNum) {
        this.followersNum = followersNum;
    }

    /**
     * Its two images reuse ImageModel, so they are read with that class's JSON keys.
     */
    public static class HashtagModel {
        @SerializedName("id")
        private long hashtagId;
        @SerializedName("name")
        private String name;
        @SerializedName("icon")
        private ImageModel icon;
        @SerializedName("background_image")
        private ImageModel backgroundImage;

        public long getHashtagId() {
            return hashtagId;
        }

        public String getName() {
            return name;
        }

        public ImageModel getIcon() {
            return icon;
        }

        /**
         * Fills both images with ImageModel defaults, so reading the icon's URL list gives an
         * empty list rather than null. The name stays null and the id stays zero.
         */
        public static HashtagModel defaultObject() {
            HashtagModel result = new HashtagModel();
            result.icon = ImageModel.defaultObject();
            result.backgroundImage = ImageModel.defaultObject();
            return result;
        }
    }


    /**
     * Null in, null out. After a successful parse, a profile without base_hashtag has a null
     * baseHashtag. The defaults from defaultObject apply only when parsing throws.
     */
    public static UserProfileModel fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Gson gson = new Gson();
        UserProfileModel result = defaultObject();
        try {
            result = gson.fromJson(jsonObject.toString(), UserProfileModel.class);
        } catch (Exception ignore) {
        }
        return result;
    }

    public static UserProfileModel defaultObject() {
        UserProfileModel result = new UserProfileModel();
        result.baseHashtag = HashtagModel.defaultObject();
        return result;
    }
}
