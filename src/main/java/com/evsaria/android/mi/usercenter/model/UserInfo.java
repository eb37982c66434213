/*
 * Holds one user's profile as Gson fills it from the server's JSON, with each field bound to its
 * snake_case key by @SerializedName. Gson leaves any key absent from the JSON at the Java default:
 * 0, false or null. Most fields have only getters. The id, the follower count and the two follow
 * flags also have setters, so only those values can be changed after parsing. The class is
 * Serializable, so an instance can be written with Java serialization as it stands.
 */
package com.evsaria.android.mi.usercenter.model;

import com.evsaria.android.base.model.ImageModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user as the server sends it (under "user" or "author") and as the user center keeps it.
 * isFollowing: the viewer follows this user; isFollowed: this user follows the viewer.
 */
public class UserInfo implements Serializable {
    /**
     * Fixing the id stops Java serialization from deriving one from the class shape, so compatible
     * field changes still read older serialized forms, with new fields left at their defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A response without "user_id" leaves id at 0, and setId is the only way to change it
     * afterwards.
     */
    @SerializedName("user_id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private ImageModel avatar;
    @SerializedName("large_avatar")
    private ImageModel largeAvatar;
    @SerializedName("profile_schema")
    private String profileSchema;
    @SerializedName("description")
    private String description;
    @SerializedName("city")
    private String city;
    /**
     * An absent "gender" stays 0, which getGender's rule counts as unknown.
     */
    @SerializedName("gender")
    private int gender;
    @SerializedName("followers_count")
    private int followersCount;
    @SerializedName("following_count")
    private int followingCount;
    @SerializedName("like_count")
    private int likeCount;
    @SerializedName("is_following")
    private boolean following;
    @SerializedName("is_followed")
    private boolean followed;
    @SerializedName("is_default_name")
    private boolean defaultName;

    /**
     * A blank user with an empty avatar, for places that show a user before one is known.
     */
    public static UserInfo defaultObject() {
        // The name is "" rather than null and the avatar is a real object, so callers reading
        // either on the blank user get no null. Every other field keeps its default.
        UserInfo info = new UserInfo();
        info.name = "";
        info.avatar = ImageModel.defaultObject();
        return info;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public ImageModel getAvatar() {
        return avatar;
    }

    public ImageModel getLargeAvatar() {
        return largeAvatar;
    }

    public String getProfileSchema() {
        return profileSchema;
    }

    public String getDescription() {
        return description;
    }

    public String getCity() {
        return city;
    }

    /**
     * 1 male, 2 female, anything else unknown.
     */
    public int getGender() {
        return gender;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isDefaultName() {
        return defaultName;
    }
}
