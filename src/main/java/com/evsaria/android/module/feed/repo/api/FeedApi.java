/*
 * Sends the feed's HTTP calls: list pages, one item's detail, batch stats, likes and other
 * per-item action reports. Each public method builds a parameter map, creates the request with
 * HttpClient and passes it, with a parser for that response, to FeedNetworkHelper. The list and
 * detail requests attach a HeaderList, so response headers can be read after the call. The boolean
 * methods reduce the result to its success flag. The only shared state is a static per-list-type
 * counter that is sent as feed_count.
 */
package com.evsaria.android.module.feed.repo.api;

import com.ss.android.socialbase.basenetwork.HttpClient;
import com.ss.android.socialbase.basenetwork.HttpRequest;
import com.ss.android.socialbase.basenetwork.model.HeaderList;
import com.ss.android.socialbase.basenetwork.model.NameValuePair;
import com.evsaria.android.mi.feed.repo.bean.FeedResponse;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.CellIdGenerator;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.module.feed.repo.url.ItemUrls;
import com.evsaria.android.module.feed.repo.parser.FeedCellsParser;
import com.evsaria.android.module.feed.repo.parser.FeedParser;
import com.evsaria.android.module.feed.repo.parser.FeedResponseParser;
import com.evsaria.android.shell.network.FeedNetworkHelper;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.json.ObjectResultParser;
import com.evsaria.common.utility.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于帖子请求的接口类：
 * 1. 拉取帖子
 * 2. 点赞
 */
public class FeedApi {

    private static final String TAG = FeedApi.class.getSimpleName();

    // 各list type的请求计数
    private static Map<String, Long> requestCounts = new HashMap<>();

    /**
     * @param direction 1：下拉刷新 2：上拉加载更多
     */
    public static ApiResult<FeedResponse> requestFeedList(String listType, int direction, long cursor) {
        Map<String, String> params = new HashMap<>();
        // STREAM_FEED is the default URL, kept for the 3_ hashtag lists and for any type not
        // matched below.
        String url = ItemUrls.STREAM_FEED;
        // list_type starts as the whole listType; the 7_ and 3_ branches may overwrite it with
        // only the part before the first underscore.
        params.put("list_type", listType);
        // 以7_开头的列表id带有用户id
        if (listType.startsWith("7_")) {
            url = ItemUrls.USER_FEED;
            addUserParams(listType, params);
        }
        // 个人主页点赞的帖子
        else if ("8".equals(listType)){
            url = ItemUrls.USER_FAVORITES;
        }
        //用户已发布
        else if ("9".equals(listType)){
            url = ItemUrls.USER_PUBLISH_LIST;
        }
        else if (listType.startsWith("3_")) {
            // 话题详情页
            addHashtagParams(listType, params);
        }

        HeaderList headers = new HeaderList();
        HttpRequest httpRequest = null;

        try {
            // The count is read before it is incremented, so the first request for a listType
            // sends feed_count 0 and the second sends 1. The key is the full listType string, so
            // "7_1" and "7_2" are counted separately, and nothing in this class resets an entry.
            long requestCount = requestCounts.get(listType) == null ? 0 : requestCounts.get(listType);
            requestCounts.put(listType, requestCount + 1);
            params.put("direction", Integer.toString(direction));
            params.put("cursor", Long.toString(cursor));
            params.put("feed_count", Long.toString(requestCount));


            httpRequest = HttpClient.create(url).params(params);

            // The request fills this header list with the response headers, and the same list
            // object is given to the parser below.
            httpRequest.setResponseHeaders(headers);
        } catch (Exception e) {
            Logger.e(TAG, "requestFeedList error", e);
        }

        FeedParser parser = new FeedParser();
        parser.setHttpClient(headers);
        return FeedNetworkHelper.request(parser, httpRequest);
    }

    // 从list type中解析出用户id，用下划线拼接
    private static void addUserParams(String listType, Map<String, String> params) {
        // Example: "7_12345" splits into ["7", "12345"], giving list_type "7" and user_id "12345".
        // For "7_", Java's split drops the trailing empty string and leaves one element, so
        // list_type stays "7_" and no user_id is sent.
        String[] ids = listType.split("_");
        if (ids.length > 1) {
            params.put("list_type", ids[0]);
            params.put("user_id", ids[1]);
        }
    }

    /**
     * Example: "3_42" gives list_type "3" and hashtag_id "42". With a third segment, as in
     * "3_42_news", hashtag_text is also added, taken from CellIdGenerator.extractKeyPayload
     * applied to the whole listType, not to the third piece.
     */
    private static void addHashtagParams(String listType, Map<String, String> params) {
        String[] hashtagInfos = listType.split("_");
        if (hashtagInfos.length > 1) {
            params.put("list_type", hashtagInfos[0]);
            params.put("hashtag_id", hashtagInfos[1]);
        }
        if (hashtagInfos.length > 2) {
            params.put("hashtag_text", CellIdGenerator.extractKeyPayload(listType));
        }
    }

    /**
     * 点赞或取消点赞feed cell
     */
    public static boolean setItemLiked(long itemId, boolean isLiked) {
        HttpRequest httpRequest = null;

        try {
            String url = isLiked ? ItemUrls.LIKE_ITEM : ItemUrls.CANCEL_LIKE_ITEM;

            Map<String, String> param = new HashMap<>();
            param.put("item_id", Long.toString(itemId));

            httpRequest = HttpClient.create(url).params(param);
        } catch (Exception e) {
            Logger.e(TAG, "postItemLike error", e);
        }

        ApiResult<Boolean> result = FeedNetworkHelper.requestStatus(new ObjectResultParser(), httpRequest);

        // A null result counts as failure, the same as an unsuccessful one.
        return result != null ? result.isSuccess() : false;
    }

    /**
     * 请求单个feed cell
     */
    public static ApiResult<AbsFeedCell> requestFeedCell(long itemId) {
        HeaderList headers = new HeaderList();
        HttpRequest httpRequest = null;

        try {
            Map<String, String> param = new HashMap<>();
            param.put("item_id", Long.toString(itemId));

            httpRequest = HttpClient.create(ItemUrls.ITEM_DETAIL).params(param);

            // Response headers are collected so the X-TT-LOGID value can be copied onto the item
            // after the call.
            httpRequest.setResponseHeaders(headers);
        } catch (Exception e) {
            Logger.e(TAG, "requestFeedCell error", e);
        }

        ApiResult<FeedItem> itemRet = FeedNetworkHelper.request(new FeedResponseParser(), httpRequest);

        ApiResult<AbsFeedCell> result;
        // Only a successful result that carries a FeedItem is wrapped in a cell whose id is the
        // item id. Otherwise the code and message are passed through with null data.
        if (itemRet.isSuccess() && itemRet.getData() != null) {
            FeedItem feedItem = itemRet.getData();
            AbsFeedCell feedCell = new ItemFeedCell(feedItem);
            feedCell.setCellId(feedItem.getItemId());
            feedCell.setCellType(1);

            // Only the first X-TT-LOGID value is used. When the header is absent, the item's
            // request id is left as it was.
            NameValuePair[] logIds = headers.getByName("X-TT-LOGID");
            if (logIds != null && logIds.length > 0) {
                feedItem.setRequestId(logIds[0].getValue());
            }

            result = ApiResult.success(itemRet.getMessage(), feedCell);
        } else {
            result = ApiResult.create(itemRet.getCode(), itemRet.getMessage(), null);
        }

        return result;
    }

    /**
     * 批量刷新帖子的统计数据
     */
    public static ApiResult<List<ItemStats>> refreshFeedCells(String[] itemIds) {
        HttpRequest httpRequest = null;

        try {
            StringBuffer buffer = new StringBuffer();
            // Joins the ids with commas and no trailing separator: {"11","22","33"} gives
            // "11,22,33". An empty array sends an empty item_ids value.
            if (itemIds.length > 0) {
                for (int i = 0; i < itemIds.length; i++) {
                    buffer.append(itemIds[i]);
                    if (i < itemIds.length - 1) {
                        buffer.append(",");
                    }
                }
            }

            Map<String, String> param = new HashMap<>();
            param.put("item_ids", buffer.toString());

            httpRequest = HttpClient.create(ItemUrls.ITEM_STATS).params(param);
        } catch (Exception e) {
            Logger.e(TAG, "refreshFeedCell error", e);
        }

        return FeedNetworkHelper.request(new FeedCellsParser(), httpRequest);
    }

    /**
     * 发送action上报:删除帖子
     */
    public static boolean submitDeleteItem(long itemId) {
        return submitItemById(ItemUrls.DELETE_ITEM, itemId);
    }

    /**
     * 发送action上报:收藏
     */
    public static boolean submitFavoriteItem(long itemId) {
        return submitItemById(ItemUrls.FAVORITE_ITEM, itemId);
    }

    /**
     * 发送action上报:取消收藏
     */
    public static boolean submitUnfavoriteItem(long itemId) {
        return submitItemById(ItemUrls.UNFAVORITE_ITEM, itemId);
    }

    /**
     * 发送action上报:查看详情
     */
    public static boolean submitGoDetail(long itemId) {
        return submitItemById(ItemUrls.GO_DETAIL, itemId);
    }

    /**
     * 发送action上报:分享帖子
     */
    public static boolean submitShareItem(long itemId) {
        return submitItemById(ItemUrls.SHARE_ITEM, itemId);
    }

    /**
     * 发送action上报:播放视频帖子
     */
    public static boolean submitPlayItem(long itemId) {
        return submitItemById(ItemUrls.PLAY_ITEM, itemId);
    }

    /**
     * 传入帖子id和action上报url，上报相关事件
     */
    private static boolean submitItemById(String url, long itemId) {
        // Shared by every action report above. They differ only in URL; each sends item_id alone
        // and returns true only for a non-null, successful status result.
        HttpRequest httpRequest = null;
        try {
            Map<String, String> param = new HashMap<>();
            param.put("item_id", Long.toString(itemId));

            httpRequest = HttpClient.create(url).params(param);
        } catch (Exception e) {
            Logger.e(TAG, "handleItemById error", e);
        }

        ApiResult<Boolean> result = FeedNetworkHelper.requestStatus(new ObjectResultParser(), httpRequest);

        return result != null ? result.isSuccess() : false;
    }
}
