/*
 * Holds the endpoint URLs for the home feed stream and for item actions, detail, stats and user
 * item lists, each a relative path appended to ApiUrls.apiHost once, at class initialization.
 */
package com.evsaria.android.module.feed.repo.url;

import com.evsaria.android.utils.url.ApiUrls;

/**
 * 首页 Feed 和内容页的相关接口
 */

public class ItemUrls {

    /**
     * Built like the rest; as the paths carry no leading slash, apiHost must end with one.
     */
    public final static String STREAM_FEED = ApiUrls.apiHost + "bds/feed/stream/";


    /**
     * (1)点赞  /bds/item/like/
     * (2)取消点赞 /bds/item/cancellike/
     * (3)获取详情 /bds/item/detail/
     * (4)拉取Item统计数据 /bds/item/stats_data/
     * (5)统计跳转详情页   /bds/item/go_detail/
     * (6)分享          /bds/item/share_item/
     * (7)视频播放       /bds/item/play/
     * (8)视频下载       /bds/item/download/
     * (9)item删除      /bds/item/delete/
     * (10)收藏         /bds/item/favorite/
     * (11)收藏解除     /bds/item/unfavorite/
     * (12)获取用户的收藏列表   /bds/user/favorite/
     * (13)获取用户发布列表   /bds/user/userfeed/
     * (14)获取审核状态的发布列表    /bds/user/publish_list/
     */

    public final static String LIKE_ITEM = ApiUrls.apiHost + "bds/item/like/";
    /**
     * Item actions that can be undone come in pairs: like with cancel-like, and favorite with
     * unfavorite.
     */
    public final static String CANCEL_LIKE_ITEM = ApiUrls.apiHost + "bds/item/cancellike/";
    public final static String ITEM_DETAIL = ApiUrls.apiHost + "bds/item/detail/";
    public final static String ITEM_STATS = ApiUrls.apiHost + "bds/item/stats_data/";
    public final static String GO_DETAIL = ApiUrls.apiHost + "bds/item/go_detail/";
    public final static String SHARE_ITEM = ApiUrls.apiHost + "bds/item/share_item/";
    public final static String PLAY_ITEM = ApiUrls.apiHost + "bds/item/play/";
    public final static String DOWNLOAD_ITEM = ApiUrls.apiHost + "bds/item/download/";
    public final static String DELETE_ITEM = ApiUrls.apiHost + "bds/item/delete/";
    public final static String FAVORITE_ITEM = ApiUrls.apiHost + "bds/item/favorite/";
    public final static String UNFAVORITE_ITEM = ApiUrls.apiHost + "bds/item/unfavorite/";
    /**
     * The last three return lists tied to a user rather than to a single item.
     */
    public final static String USER_FAVORITES = ApiUrls.apiHost + "bds/user/favorite/";
    public final static String USER_FEED = ApiUrls.apiHost + "bds/user/userfeed/";
    public final static String USER_PUBLISH_LIST = ApiUrls.apiHost + "bds/user/publish_list/";




}
