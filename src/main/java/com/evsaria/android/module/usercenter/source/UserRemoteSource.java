/*
 * Sends user-center HTTP requests, parses the JSON replies with Gson and hands an ApiResult to the
 * caller's callback. Each public entry point checks whether it runs on the main thread: if so it
 * moves the work to TaskExecutor, otherwise it runs the request inline on the calling thread. The
 * callback is therefore invoked on whichever thread did the request, not posted back to the main
 * thread. Every call builds its own parameter map and Gson instance, so calls share no mutable
 * state. Request failures and parse failures are never thrown to the caller; they always arrive as
 * ApiResult values.
 */
package com.evsaria.android.module.usercenter.source;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ss.android.socialbase.basenetwork.HttpClient;
import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.model.FollowListInfo;
import com.evsaria.android.mi.usercenter.model.FollowingHashTagListInfo;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.mi.usercenter.model.UserModifyBuilder;
import com.evsaria.android.module.usercenter.api.UserUrls;
import com.evsaria.android.module.usercenter.utils.MainThreadUtils;
import com.evsaria.android.module.usercenter.model.HashTagFollowResponseBody;
import com.evsaria.android.module.usercenter.model.NetworkUserDataInfo;
import com.evsaria.android.module.usercenter.model.UserFollowResponseBody;
import com.evsaria.android.module.usercenter.model.UserReponseBody;
import com.evsaria.android.module.usercenter.model.VoidResponseBody;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

public class UserRemoteSource implements UserInfoCache {

    public UserRemoteSource() {
    }

    @Override
    public UserInfo getUserInfo(final long userId, final ResultCallback<UserInfo> callback) {
        // The network call blocks, so on the main thread it is handed to the executor; off the
        // main thread it runs inline, and the callback fires before this method returns.
        if (MainThreadUtils.isMainThread()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    fetchUserInfo(userId, callback);
                }
            });
        } else {
            fetchUserInfo(userId, callback);
        }
        // The result only ever arrives through the callback, so callers must not treat this null
        // as a cache miss.
        return null;
    }

    @Override
    public void saveUserInfo(UserInfo userInfo) {

    }

    /**
     * Sends user_id as a GET parameter, then lets parseUserResponse turn the body into an
     * ApiResult.
     */
    private void fetchUserInfo(long userId, ResultCallback<UserInfo> callback) {
        ApiResult<UserInfo> apiResult = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", Long.toString(userId));
            String json = HttpClient.request(UserUrls.USER_PROFILE_URL).params(params).get();        // 网络请求

            apiResult = parseUserResponse(json);
        } catch (JsonSyntaxException e) {
            apiResult = new ApiResult<UserInfo>(10000002, "response parse error", null);
        } catch (Exception e) {
            apiResult = ApiResult.networkError();
        } finally {
            if (null != callback) {
                callback.onResult(apiResult);
            }
        }
    }

    /**
     * Uses the same thread hand-off as getUserInfo; the parsed UserInfo reaches the callback.
     */
    public void modifyUser(final UserModifyBuilder builder, final ResultCallback<UserInfo> callback) {
        if (MainThreadUtils.isMainThread()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    performModifyUser(builder, callback);
                }
            });
        } else {
            performModifyUser(builder, callback);
        }
    }

    /**
     * A followType of 1 or 3 follows a user and 2 follows a hashtag; for 2, userId carries the
     * hashtag id.
     */
    public void followUser(final int followType, final long userId, final ResultCallback callback) {
        if (MainThreadUtils.isMainThread()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    performFollow(followType, userId, callback);
                }
            });
        } else {
            performFollow(followType, userId, callback);
        }
    }

    public void unfollowUser(final int followType, final long userId, final ResultCallback callback) {
        if (MainThreadUtils.isMainThread()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    performUnfollow(followType, userId, callback);
                }
            });
        } else {
            performUnfollow(followType, userId, callback);
        }
    }

    /**
     * followType 1 lists the users being followed and 3 lists followers; count, cursor and
     * direction are passed through unchanged as paging parameters.
     */
    public void getFollowList(final int followType, final long userId, final long count, final long cursor, final int direction, final ResultCallback<FollowListInfo> callback) {
        if (MainThreadUtils.isMainThread()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    fetchFollowList(followType, userId, count, cursor, direction, callback);
                }
            });
        } else {
            fetchFollowList(followType, userId, count, cursor, direction, callback);
        }
    }

    /**
     * Same thread hand-off; the query always targets HASHTAG_FOLLOW_LIST_URL.
     */
    public void getFollowingHashTags(final long userId, final long count, final long cursor, final int direction, final ResultCallback<FollowingHashTagListInfo> callback) {
        if (MainThreadUtils.isMainThread()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    fetchFollowingHashTags(userId, count, cursor, direction, callback);
                }
            });
        } else {
            fetchFollowingHashTags(userId, count, cursor, direction, callback);
        }
    }

    /**
     * Builds a POST containing only the fields the builder actually set, so any field left out
     * stays as it is on the server side.
     */
    private void performModifyUser(UserModifyBuilder builder, ResultCallback<UserInfo> callback) {
        ApiResult<UserInfo> apiResult = null;
        try {
            Map<String, String> params = new HashMap<>();
            // An empty or null name is skipped, as are the avatar, background and city values
            // further down.
            if (!TextUtils.isEmpty(builder.getName())) {
                params.put("name", builder.getName());
            }
            // description is checked only against null, so an empty description is still sent,
            // unlike an empty name.
            if (null != builder.getDescription()) {
                params.put("description", builder.getDescription());
            }
            // A gender of -1 means not set and is omitted; any other value is sent as its decimal
            // string.
            if (-1 != builder.getGender()) {
                params.put("gender", String.valueOf(builder.getGender()));
            }
            if (!TextUtils.isEmpty(builder.getHeadImageUri())) {
                params.put("avatar_uri", builder.getHeadImageUri());
            }
            if (!TextUtils.isEmpty(builder.getBackgroundUri())) {
                params.put("background_uri", builder.getBackgroundUri());
            }
            if (!TextUtils.isEmpty(builder.getCity())) {
                params.put("city", builder.getCity());
            }
            String json = HttpClient.request(UserUrls.MODIFY_USER_URL).params(params).post(); // 网络请求

            apiResult = parseUserResponse(json);
        } catch (JsonSyntaxException e) {
            apiResult = new ApiResult<>(10000002, "response parse error", null);
        } catch (Exception e) {
            apiResult = ApiResult.networkError();
        } finally {
            if (null != callback) {
                callback.onResult(apiResult);
            }
        }
    }

    /**
     * url and idString stay empty for any followType other than 1, 2 or 3, and that is how the
     * check below detects an unsupported type.
     */
    private void performFollow(final int followType, final long userId, final ResultCallback callback) {
        ApiResult apiResult = null;
        try {
            Map<String, String> params = new HashMap<>();
            String url = "";
            String idString = "";
            // Types 1 and 3 both go to the user follow endpoint. For example, followType 2 with
            // userId 42 instead POSTs hashtag_id=42 to HASHTAG_FOLLOW_URL.
            if (1 == followType || 3 == followType) {
                url = UserUrls.FOLLOW_URL;
                idString = "user_id";
            } else if (2 == followType) {
                url = UserUrls.HASHTAG_FOLLOW_URL;
                idString = "hashtag_id";
            }

            // Only a recognised type reaches the network; the reply carries no payload, so it is
            // parsed with parseVoidResponse.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(idString)) {
                params.put(idString, Long.toString(userId));
                String json = HttpClient.request(url).params(params).post(); // 网络请求

                apiResult = parseVoidResponse(json);
            } else {
                // An unsupported type sends no request and reports code 10000002 with the type in
                // the message, e.g. "followType error : 5".
                apiResult = new ApiResult<>(10000002, "followType error : " + followType, null);
            }
        } catch (JsonSyntaxException e) {
            apiResult = new ApiResult<>(10000002, "response parse error", null);
        } catch (Exception e) {
            apiResult = ApiResult.networkError();
        } finally {
            if (null != callback) {
                callback.onResult(apiResult);
            }
        }
    }

    /**
     * Mirrors performFollow with the unfollow endpoints: types 1 and 3 use UNFOLLOW_URL with
     * user_id, and type 2 uses HASHTAG_UNFOLLOW_URL with hashtag_id.
     */
    private void performUnfollow(final int followType, final long userId, final ResultCallback callback) {
        ApiResult apiResult = null;
        try {
            Map<String, String> params = new HashMap<>();
            String url = "";
            String idString = "";
            if (1 == followType || 3 == followType) {
                url = UserUrls.UNFOLLOW_URL;
                idString = "user_id";
            } else if (2 == followType) {
                url = UserUrls.HASHTAG_UNFOLLOW_URL;
                idString = "hashtag_id";
            }

            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(idString)) {
                params.put(idString, Long.toString(userId));
                String json = HttpClient.request(url).params(params).post(); // 网络请求

                apiResult = parseVoidResponse(json);
            } else {
                // Unsupported types are reported the same way as in performFollow, and no request
                // is made.
                apiResult = new ApiResult<>(10000002, "followType error : " + followType, null);
            }
        } catch (JsonSyntaxException e) {
            apiResult = new ApiResult<>(10000002, "response parse error", null);
        } catch (Exception e) {
            apiResult = ApiResult.networkError();
        } finally {
            if (null != callback) {
                callback.onResult(apiResult);
            }
        }
    }

    /**
     * Sends user_id, count, cursor and direction as GET parameters; parseFollowingHashTagResponse
     * downgrades a missing data block to an empty result.
     */
    private void fetchFollowingHashTags(long userId, long count, long cursor, int direction, ResultCallback<FollowingHashTagListInfo> callback) {
        ApiResult<FollowingHashTagListInfo> apiResult = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", Long.toString(userId));
            params.put("count", Long.toString(count));
            params.put("cursor", Long.toString(cursor));
            params.put("direction", Integer.toString(direction));
            String json = HttpClient.request(UserUrls.HASHTAG_FOLLOW_LIST_URL).params(params).get();        // 网络请求

            apiResult = parseFollowingHashTagResponse(json);
        } catch (JsonSyntaxException e) {
            apiResult = new ApiResult<FollowingHashTagListInfo>(10000002, "response parse error", null);
        } catch (Exception e) {
            apiResult = ApiResult.networkError();
        } finally {
            if (null != callback) {
                callback.onResult(apiResult);
            }
        }
    }

    /**
     * Only types 1 and 3 are valid here. Type 2, which performFollow accepts, gets an error result
     * because this method has no hashtag branch.
     */
    private void fetchFollowList(final int followType, final long userId, final long count, final long cursor, final int direction, ResultCallback<FollowListInfo> callback) {
        ApiResult<FollowListInfo> apiResult = null;
        try {
            // The paging parameters are built before the type is checked, so an invalid type still
            // fills this map, but no request is sent.
            Map<String, String> params = new HashMap<>();
            params.put("user_id", Long.toString(userId));
            params.put("count", Long.toString(count));
            params.put("cursor", Long.toString(cursor));
            params.put("direction", Integer.toString(direction));

            String url = "";
            if (1 == followType) {
                url = UserUrls.FOLLOWING_URL;
            } else if (3 == followType) {
                url = UserUrls.FOLLOWER_URL;
            }

            // An empty url means the type matched neither branch, so an error is reported instead
            // of a request.
            if (TextUtils.isEmpty(url)) {
                apiResult = new ApiResult<FollowListInfo>(10000002, "followType error ：" + followType, null);
            } else {
                String json = HttpClient.request(url).params(params).get();

                apiResult = parseFollowListResponse(json);
            }
        } catch (JsonSyntaxException e) {
            apiResult = new ApiResult<FollowListInfo>(10000002, "response parse error", null);
        } catch (Exception e) {
            apiResult = ApiResult.networkError();
        } finally {
            if (null != callback) {
                callback.onResult(apiResult);
            }
        }

    }

    /**
     * Turns a profile body into an ApiResult. A null or empty string gives emptyResult, a non-zero
     * status_code gives an error carrying the server's code and prompt, and a zero status gives
     * success.
     */
    private ApiResult<UserInfo> parseUserResponse(String result) {
        ApiResult<UserInfo> apiResult = null;
        if (TextUtils.isEmpty(result)) {
            apiResult = ApiResult.emptyResult();
        } else {
            Gson gson = new Gson();
            UserReponseBody userReponseBody = gson.fromJson(result, UserReponseBody.class);
            // Gson can return null for a body that holds no object, and this check reports that as
            // empty instead of risking a null dereference.
            if (null == userReponseBody) {
                apiResult = ApiResult.emptyResult();
            } else {
                // Zero is the only status treated as success; the prompt is passed through in both
                // branches.
                if (0 != userReponseBody.getStatusCode()) {       // 服务器请求失败
                    apiResult = ApiResult.error(userReponseBody.getStatusCode(), userReponseBody.getPrompt(), null);
                } else {                                                    // 成功
                    // Unlike the list parsers, a missing data block or user still counts as
                    // success here, with a null UserInfo as the payload.
                    NetworkUserDataInfo networkUserDataInfo = userReponseBody.getData();
                    UserInfo userInfo = null;
                    if (null != networkUserDataInfo) {
                        userInfo = networkUserDataInfo.getUserInfo();
                    }
                    apiResult = ApiResult.success(userReponseBody.getPrompt(), userInfo);
                }
            }
        }
        return apiResult;
    }

    /**
     * Used for follow and unfollow replies: only the status and prompt matter, and success carries
     * a null payload.
     */
    private ApiResult<Void> parseVoidResponse(String result) {
        ApiResult<Void> apiResult = null;
        if (TextUtils.isEmpty(result)) {
            apiResult = ApiResult.emptyResult();
        } else {
            Gson gson = new Gson();
            VoidResponseBody voidResponseBody = gson.fromJson(result, VoidResponseBody.class);
            if (null == voidResponseBody) {
                apiResult = ApiResult.emptyResult();
            } else {
                if (0 != voidResponseBody.getStatusCode()) {       // 服务器请求失败
                    apiResult = ApiResult.error(voidResponseBody.getStatusCode(), voidResponseBody.getPrompt(), null);
                } else {                                                    // 成功
                    apiResult = ApiResult.success(voidResponseBody.getPrompt(), null);
                }
            }
        }
        return apiResult;
    }

    /**
     * Same status handling as parseUserResponse, but a success reply whose data is null is
     * downgraded to emptyResult, so a success result here always carries a non-null
     * FollowListInfo.
     */
    private ApiResult<FollowListInfo> parseFollowListResponse(String result) {
        ApiResult<FollowListInfo> apiResult = null;
        if (TextUtils.isEmpty(result)) {
            apiResult = ApiResult.emptyResult();
        } else {
            Gson gson = new Gson();
            UserFollowResponseBody followListResponseBody = gson.fromJson(result, UserFollowResponseBody.class);
            if (null == followListResponseBody) {
                apiResult = ApiResult.emptyResult();
            } else {
                if (0 != followListResponseBody.getStatusCode()) {       // 服务器请求失败
                    apiResult = ApiResult.error(followListResponseBody.getStatusCode(), followListResponseBody.getPrompt(), null);
                } else {                                                    // 成功
                    FollowListInfo followListInfo = followListResponseBody.getData();
                    if (null == followListInfo) {
                        apiResult = ApiResult.emptyResult();
                    } else {
                        apiResult = ApiResult.success(followListResponseBody.getPrompt(), followListInfo);
                    }
                }
            }
        }
        return apiResult;
    }

    /**
     * Hashtag-list counterpart of parseFollowListResponse, with the same rules for empty input, a
     * non-zero status and null data.
     */
    private ApiResult<FollowingHashTagListInfo> parseFollowingHashTagResponse(String result) {
        ApiResult<FollowingHashTagListInfo> apiResult = null;
        if (TextUtils.isEmpty(result)) {
            apiResult = ApiResult.emptyResult();
        } else {
            Gson gson = new Gson();
            HashTagFollowResponseBody followResponseBody = gson.fromJson(result, HashTagFollowResponseBody.class);
            if (null == followResponseBody) {
                apiResult = ApiResult.emptyResult();
            } else {
                if (0 != followResponseBody.getStatusCode()) {       // 服务器请求失败
                    apiResult = ApiResult.error(followResponseBody.getStatusCode(), followResponseBody.getPrompt(), null);
                } else {                                                    // 成功
                    FollowingHashTagListInfo followingHashTagListInfo = followResponseBody.getData();
                    // A zero status without data yields emptyResult, not a success result with a
                    // null payload.
                    if (null == followingHashTagListInfo) {
                        apiResult = ApiResult.emptyResult();
                    } else {
                        apiResult = ApiResult.success(followResponseBody.getPrompt(), followingHashTagListInfo);
                    }
                }
            }
        }
        return apiResult;
    }

}
