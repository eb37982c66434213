/*
 * Holds the endpoint URLs of the comment and reply API as constants, each built by appending a
 * relative path to ApiUrls.apiHost when the class is initialized.
 */
package com.evsaria.android.module.feed.repo.url;

import com.evsaria.android.utils.url.ApiUrls;

public class CommentUrls {


    /**
     * 评论回复
     * 发表评论、回复评论、删除评论、删除回复、点赞评论、点赞回复、拉取评论和回复等相关接口。
     * <p>
     * 发表评论	 /bds/comment/post/
     * 回复评论	 /bds/reply/post/
     * 拉取Item评论	 /bds/item/comment/
     * 获取单条评论  /bds/comment/detail/
     * 拉取用户的互动 /bds/user/comment/
     * 删除评论	 /bds/comment/delete/
     * 删除回复	 /bds/reply/delete/
     * 点赞评论	 /bds/comment/like/
     * 取消点赞评论  /bds/comment/cancellike/
     * 点赞回复	 /bds/reply/like/
     * 取消点赞回复  /bds/reply/cancellike/
     * 获取单条回复  /bds/reply/detail/
     * 获取回复列表  /bds/comment/reply/
     */

    public final static String POST_COMMENT = ApiUrls.apiHost + "bds/comment/post/";
    /**
     * The paths carry no leading slash, so the host string has to end with one for the joined URL
     * to be well formed.
     */
    public final static String DELETE_COMMENT = ApiUrls.apiHost + "bds/comment/delete/";
    public final static String LIKE_COMMENT = ApiUrls.apiHost + "bds/comment/like/";
    public final static String ITEM_COMMENTS = ApiUrls.apiHost + "bds/item/comment/";
    public final static String COMMENT_DETAIL = ApiUrls.apiHost + "bds/comment/detail/";
    public final static String CANCEL_LIKE_COMMENT = ApiUrls.apiHost + "bds/comment/cancellike/";

    /**
     * Reply endpoints mirror the comment ones; CANCEL_LIKE_REPLY below completes the pair with
     * LIKE_REPLY.
     */
    public final static String POST_REPLY = ApiUrls.apiHost + "bds/reply/post/";
    public final static String DELETE_REPLY = ApiUrls.apiHost + "bds/reply/delete/";
    public final static String LIKE_REPLY = ApiUrls.apiHost + "bds/reply/like/";
    public final static String COMMENT_REPLIES = ApiUrls.apiHost + "bds/comment/reply/";
    public final static String REPLY_DETAIL = ApiUrls.apiHost + "bds/reply/detail/";
    public final static String USER_COMMENTS = ApiUrls.apiHost + "bds/user/comment/";



    public final static String CANCEL_LIKE_REPLY = ApiUrls.apiHost + "bds/reply/cancellike/";


}
