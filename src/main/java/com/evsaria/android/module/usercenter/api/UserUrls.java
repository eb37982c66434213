/*
 * Holds the endpoint addresses for the user-center network calls, each built by appending a path
 * to ApiUrls.API_HOST, so changing that host moves every endpoint together. UserRemoteSource reads
 * the profile, following, follower and hashtag-list addresses with GET, and sends POST requests to
 * the modify, follow and unfollow addresses.
 */
package com.evsaria.android.module.usercenter.api;

import com.evsaria.android.utils.url.ApiUrls;

public class UserUrls {

    public static final String USER_PROFILE_URL = ApiUrls.API_HOST + "bds/user/user_profile/";          // 获取用户信息
    public static final String MODIFY_USER_URL = ApiUrls.API_HOST + "bds/user/modify_user/";            // 修改用户信息
    public static final String FOLLOW_URL = ApiUrls.API_HOST + "bds/user/follow/";                      // 关注用户
    public static final String UNFOLLOW_URL = ApiUrls.API_HOST + "bds/user/unfollow/";                  // 取消关注用户
    public static final String FOLLOWING_URL = ApiUrls.API_HOST + "bds/user/following/";                // 获取用户关注的用户列表
    public static final String FOLLOWER_URL = ApiUrls.API_HOST + "bds/user/follower/";                  // 获取用户的粉丝列表
    public static final String HASHTAG_FOLLOW_URL = ApiUrls.API_HOST + "bds/hashtag/follow/";          // 关注话题
    public static final String HASHTAG_UNFOLLOW_URL = ApiUrls.API_HOST + "bds/hashtag/unfollow/";      // 取消关注话题
    public static final String HASHTAG_FOLLOW_LIST_URL = ApiUrls.API_HOST + "bds/hashtag/follow_list/";// 获取用户关注的话题列表

}
