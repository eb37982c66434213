/*
 * Static analytics helper for the detail screen that builds named events with common fields and
 * sends them through AppLogHolder. logGoDetail is expected to come first: it keeps its bundle,
 * copies every entry into the shared commonParams map and records the request id. Most later
 * events merge commonParams and that request id. buildEvent supplies the usual page, belong, type,
 * module and request id fields. sendLog builds the event, writes a debug line and hands name and
 * params on. All state is static, so each new go_detail replaces what earlier screens left.
 */
package com.evsaria.android.detail.applog;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evsaria.android.shell.analytics.AnalyticsEvent;
import com.evsaria.android.shell.analytics.AnalyticsEvent.EventBuilder;
import com.evsaria.android.shell.analytics.AppLogHolder;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DetailAppLog {

    private static final String tag = DetailAppLog.class.getSimpleName();

    /**
     * Stays "0" until a go_detail bundle carries request_id; buildEvent and several methods copy
     * it into their events.
     */
    private static String requestId = "0";
    /**
     * Last bundle passed to logGoDetail; createDetailBundle layers it over its defaults.
     */
    private static Bundle detailBundle;
    /**
     * Holds the entries of the last go_detail bundle and is merged into most events.
     * getCommonParams returns this same map, so changes made through it reach later events.
     */
    private static HashMap<String, Object> commonParams;

    static {
        commonParams = new HashMap<>();
    }

    public static void logGoDetail(Bundle bundle) {
        // A null bundle is logged and ignored, leaving detailBundle, commonParams and requestId as
        // they were.
        if (bundle == null) {
            Logger.e(tag, "log bundle is null !!!!!! return");
            return;
        }
        Set<String> keySet = bundle.keySet();
        if (keySet == null) {
            return;
        }
        // Clearing before refilling keeps keys from an earlier bundle out of events for the new
        // item.
        detailBundle = bundle;
        commonParams.clear();
        for (String key : keySet) {
            commonParams.put(key, bundle.get(key));
        }
        EventBuilder eventBuilder = buildEvent("go_detail", "cell_view", "click", "cell");
        if (commonParams.containsKey("request_id")) {
            // The bundle's request_id value must be a String for this cast; it then feeds every
            // later event that uses the field.
            DetailAppLog.requestId = (String) commonParams.get("request_id");
        }
        // buildEvent ran before requestId was updated, so it put the previous id; the bundle's own
        // request_id arrives here with putAll.
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "goDetail");
    }

    public static void logGoCommentVideoDetail(Bundle bundle) {
        if (bundle == null) {
            Logger.e(tag, "log bundle is null !!!!!! return");
            return;
        }
        Set<String> keySet = bundle.keySet();
        if (keySet == null) {
            return;
        }

        // A local map shadows the static one, so this event leaves commonParams, detailBundle and
        // requestId untouched.
        Map<String, Object> commonParams = new HashMap<>();
        for (String key : keySet) {
            commonParams.put(key, bundle.get(key));
        }
        EventBuilder eventBuilder = buildEvent("go_detail", "cell_view", "click", "cell");
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "goCommentVideoDetailLog");
    }

    public static void logPlayGif(String uri, String picType) {
        EventBuilder eventBuilder = buildEvent("gif_play", "cell_view", "click", "cell");
        eventBuilder.put("uri", uri);
        eventBuilder.put("play_type", picType);
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "playGifLog");
    }

    /**
     * Returns a new bundle on each call; detailBundle is read but not changed.
     */
    public static Bundle createDetailBundle(String uri, String picType) {
        Bundle bundle = new Bundle();
        bundle.putString("event_page", "cell_detail");
        bundle.putString("event_belong", "cell_view");
        bundle.putString("event_type", "click");
        bundle.putString("event_module", "cell");
        bundle.putString("uri", uri);
        bundle.putString("pic_type", picType);
        // Bundle.putAll overwrites, so keys in the last detail bundle replace the defaults above.
        // uri and pic_type are then set again from the arguments.
        if (detailBundle != null) {
            bundle.putAll(detailBundle);
        }
        bundle.putString("uri", uri);
        bundle.putString("pic_type", picType);
        return bundle;
    }

    //点赞
    public static void logDigg() {
        // Like most cell actions below, this is buildEvent plus commonParams and nothing more.
        EventBuilder eventBuilder = buildEvent("digg", "cell_interact", "click", "cell");
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "diggLog");
    }

    //取消点赞
    public static void logDiggCancel() {
        EventBuilder eventBuilder = buildEvent("digg_cancel", "cell_interact", "click", "cell");
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "cancelDiggLog");
    }

    //评论点赞
    public static void logCommentDigg(String commentsNum, String enterFrom) {
        EventBuilder eventBuilder = buildEvent("comment_digg", "cell_interact", "click", "cell");
        if (!TextUtils.isEmpty(enterFrom)) {
            // A non-empty enterFrom replaces the default cell_detail page.
            eventBuilder.setEventPage(enterFrom);
        }
        eventBuilder.put("comment_level", commentsNum);
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "commentDiggLog");
    }

    //取消评论点赞
    public static void logCommentDiggCancel(String commentsNum, String enterFrom) {
        EventBuilder eventBuilder = buildEvent("comment_digg_cancel", "cell_interact", "click", "cell");
        if (!TextUtils.isEmpty(enterFrom)) {
            eventBuilder.setEventPage(enterFrom);
        }
        eventBuilder.put("comment_level", commentsNum);
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "commentCancelDiggLog");
    }

    //收藏/取消收藏(Tab)
    public static void logFavoriteTab(boolean isAdd) {
        // isAdd picks favorite or favorite_cancel; logFavoriteShare below differs only in the
        // share module.
        EventBuilder eventBuilder = buildEvent(isAdd ? "favorite" : "favorite_cancel", "cell_interact", "click", "top_tab");
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "favoriteTabItemLog");
    }

    //收藏/取消收藏(Share)
    public static void logFavoriteShare(boolean isAdd) {
        EventBuilder eventBuilder = buildEvent(isAdd ? "favorite" : "favorite_cancel", "cell_interact", "click", "share");
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "favoriteShareItemLog");
    }

    //保存图片
    public static void logShareSave() {
        EventBuilder eventBuilder = buildEvent("download", "cell_interact", "click", "cell");
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "shareSaveItemLog");
    }

    //关注
    public static void logFollow() {
        EventBuilder eventBuilder = buildEvent("follow", "cell_interact", "click", "cell");
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "followLog");
    }

    //取消关注
    public static void logFollowCancel() {
        EventBuilder eventBuilder = buildEvent("follow_cancel", "cell_interact", "click", "cell");
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "cancelFollowLog");
    }

    //详情页时长
    public static void logPageDuration(long duration) {
        // buildEvent omits request_id for page_duration and skips the empty module, so any
        // request_id here comes from commonParams.
        EventBuilder eventBuilder = buildEvent("page_duration", "cell_interact", "show", "");
        eventBuilder.putAll(commonParams);
        eventBuilder.put("duration", duration);
        sendLog(eventBuilder, "pageDurationLog");
    }

    //我的评论页时长
    public static void logMyCommentDuration(long duration) {
        EventBuilder eventBuilder = buildEvent("page_duration", "cell_interact", "show", "");
        // Unlike logPageDuration, commonParams are not merged, so this event carries no go_detail
        // fields and no request_id.
        eventBuilder.put("enter_from", "");
        eventBuilder.put("source", "cell");
        eventBuilder.put("duration", duration);
        sendLog(eventBuilder, "myCommentDurationLog");
    }

    public static void logRefresh(String enterFrom, String eventModule) {
        // Built directly rather than through buildEvent, so it has neither request_id nor
        // commonParams. The page comes from the enterFrom argument, and enter_from and source are
        // set empty.
        EventBuilder eventBuilder = EventBuilder.newBuilder("refresh")
                .setEventPage(enterFrom)
                .setEventBelong("cell_interact")
                .setEventType("click")
                .setEventModule(eventModule)
                .setEnterFrom("")
                .setSource("");

        sendLog(eventBuilder, "refreshLog");
    }

    public static void logLoadMore(String enterFrom, String eventModule) {
        // Same shape as logRefresh under the loadmore name.
        EventBuilder eventBuilder = EventBuilder.newBuilder("loadmore")
                .setEventPage(enterFrom)
                .setEventBelong("cell_interact")
                .setEventType("click")
                .setEventModule(eventModule)
                .setEnterFrom("")
                .setSource("");

        sendLog(eventBuilder, "loadMoreLog");
    }

    //首屏评论可见时长
    public static void logFirstCommentShow(long commentId, String commentsNum, long duration) {
        // Carries comment_id, comment_level and duration alongside the go_detail fields from
        // commonParams.
        EventBuilder eventBuilder = buildEvent("comment_show", "cell_interact", "show", "comment");
        eventBuilder.put("comment_id", commentId);
        eventBuilder.put("comment_level", commentsNum);
        eventBuilder.put("duration", duration);
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "firstCommentCellShowLog");
    }

    public static void logFirstCommentDuration(long duration) {
        EventBuilder eventBuilder = buildEvent("comment_duration", "cell_interact", "other", "comment");
        // put returns the builder, so commonParams are merged in the same chain.
        eventBuilder.put("duration", duration).putAll(commonParams);
        sendLog(eventBuilder, "firstCommentDurationLog");
    }

    //二次评论可见时长
    public static void logReplyCommentShow(long commentId, long groupId, long replyId, String commentsNum, long duration) {
        // Built without commonParams: the page is comment and enter_from is cell_detail.
        // request_id comes from the static field and item_id from groupId.
        EventBuilder eventBuilder = EventBuilder.newBuilder("comment_show")
                .setEventBelong("cell_interact")
                .setEventPage("comment")
                .setEventType("show")
                .setEventModule("comment")
                .setEnterFrom("cell_detail")
                .setSource("comment")
                .put("request_id", requestId)
                .put("comment_id", commentId)
                .put("comment_level", commentsNum)
                .put("duration", duration)
                .put("item_id", groupId)
                .put("reply_id", replyId);
        sendLog(eventBuilder, "replyCommentCellShowLog");
    }

    //我的评论页可见时长
    public static void logMyCommentShow(long duration,String requestId) {
        // Uses the requestId argument, which shadows the static field, and sets no event_belong;
        // commonParams are not merged.
        EventBuilder eventBuilder = EventBuilder.newBuilder("cell_show")
                .setEventPage("my_comment")
                .setEventType("show")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("duration", duration);
        sendLog(eventBuilder, "MyCommentCellShowLog");
    }

    //二次评论停留时长
    public static void logReplyCommentDuration(long commentId, String commentsNum, long duration) {
        EventBuilder eventBuilder = EventBuilder.newBuilder("comment_duration");
        // commonParams are merged first and the fixed fields follow, so those fields come after
        // any same-named bundle entries.
        eventBuilder.putAll(commonParams);
        eventBuilder.setEventBelong("cell_interact")
                .setEventPage("comment")
                .setEventType("other")
                .setEventModule("comment")
                .setEnterFrom("cell_detail")
                .setSource("comment")
                .put("request_id", requestId)
                .put("comment_id", commentId)
                .put("comment_level", commentsNum)
                .put("duration", duration);
        sendLog(eventBuilder, "replyCommentDurationLog");
    }

    //详情页分享
    public static void logShareInDetail(String platform) {
        EventBuilder eventBuilder = DetailAppLog.buildEvent("share", "cell_interact", "click", "cell");
        eventBuilder.put("platform", platform)
                .put("share_type", "cell")
                .put("share_link_type", "link");
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "shareInDetailLog");
    }

    public static void logPageShow(String page, String enterFrom, long itemId) {
        EventBuilder eventBuilder = EventBuilder.newBuilder("page_show")
                .setEventBelong("cell_interact")
                .setEventType("show")
                .setEventModule("comment")
                .setEventPage(page)
                .setSource("cell")
                .put("request_id", requestId);

        // enter_from and item_id are added only when enterFrom is exactly "cell_detail"; other
        // pages get neither.
        if (!StringUtils.isEmpty(enterFrom) && "cell_detail".equals(enterFrom)) {
            eventBuilder.setEnterFrom(enterFrom);
            eventBuilder.put("item_id", itemId);
        }
        sendLog(eventBuilder, "pageShowLog");
    }

    /**
     * The event page always starts as cell_detail, and callers may replace it. request_id is left
     * out only for page_duration, and an empty module is not set at all.
     */
    private static EventBuilder buildEvent(String eventName, String eventBelong, String eventType, String eventModule) {
        EventBuilder eventBuilder = EventBuilder.newBuilder(eventName)
                .setEventPage("cell_detail")
                .setEventBelong(eventBelong)
                .setEventType(eventType);
        if (!"page_duration".equals(eventName)) {
            eventBuilder.put("request_id", requestId);
        }
        if (!StringUtils.isEmpty(eventModule)) {
            eventBuilder.setEventModule(eventModule);
        }
        return eventBuilder;
    }

    /**
     * The from label only appears in the debug line, never in the event.
     */
    public static void sendLog(EventBuilder eventBuilder, String from) {
        AnalyticsEvent analyticsEvent = eventBuilder.build();
        Logger.d(tag, "DetailAppLog---------" + from + "-------------------" + analyticsEvent.toString());
        AppLogHolder.getInstance().sendEvent(analyticsEvent.name, analyticsEvent.params);
    }

    public static void logVideoPlay(String vid, String fromType, String extra, final String pageType, final String parentEnterFrom) {
        EventBuilder eventBuilder = buildEvent("video_play", "cell_view", "click", "cell");
        // screen_type comes from pageType and play_type from parentEnterFrom.
        eventBuilder.put("video_id", vid)
                .put("screen_type", pageType)
                .put("request_id", requestId)
                .put("play_type", parentEnterFrom);
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "onVideoPlayEvent");
    }

    public static void logVideoDuration(String vid, String fromType, String extra, final String pageType, final String parentEnterFrom, int watchTime) {
        EventBuilder eventBuilder = buildEvent("video_duration", "cell_view", "click", "cell");
        // watchTime is sent as duration.
        eventBuilder.put("video_id", vid)
                .put("duration", watchTime)
                .put("screen_type", pageType)
                .put("play_type", parentEnterFrom);
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "onVideoDuration");
    }

    public static void logVideoSeek(String vid, String fromType, String extra, final String pageType, int preProgress, int currentProgress) {
        EventBuilder eventBuilder = buildEvent("video_seek", "cell_view", "click", "cell");
        // start_time and end_time are the progress values before and after the seek.
        eventBuilder.put("video_id", vid).put("screen_type", pageType).put("start_time", preProgress).put("end_time", currentProgress);
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "onDragVideo");
    }

    public static void logVideoFullScreen(String vid, String fromType, String extra) {
        EventBuilder eventBuilder = buildEvent("video_full_screen", "cell_view", "click", "cell");
        eventBuilder.put("video_id", vid);
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "onVideoFullScreen");
    }

    public static void logVideoShare(String vid, String fromType, String platform, String shareType, String shareLinkType, String pageType) {
        EventBuilder eventBuilder = buildEvent("share", "cell_interact", "click", "cell");
        // pageType is sent as pic_type here, not as screen_type as in the other video events.
        eventBuilder.put("platform", platform).put("share_type", shareType).put("share_link_type", shareLinkType).put("pic_type", pageType);
        eventBuilder.putAll(commonParams);
        sendLog(eventBuilder, "onVideoShare");
    }

    //点击话题标签埋点
    public static void logHashtagClick(long itemId, long hashtagId, String hashtagContent) {
        // setEnabled gets false when itemId is 0 or less, so a tag clicked on text without an item
        // id yields a disabled event.
        EventBuilder eventBuilder = buildEvent("hashtag_click", "cell_interact", "click", "cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("item_id", itemId)
                .put("click_hashtag_id", hashtagId)
                .put("click_hashtag_content", hashtagContent)
                .setEnabled(itemId > 0);
        sendLog(eventBuilder, "onVideoShare");
    }

    public static String getRequestId() {
        return requestId;
    }

    /**
     * Returns the live map rather than a copy.
     */
    public static Map<String, Object> getCommonParams() {
        return commonParams;
    }

    /**
     * 埋点字段解析成Bundle对象
     * @param jsonString json格式埋点字段
     * @return 解析后的Bundle对象
     */
    public static Bundle parseJsonBundle(String jsonString) {
        Bundle bundle = new Bundle();
        // Null or empty JSON gives null rather than an empty bundle.
        if (StringUtils.isEmpty(jsonString)) {
            bundle = null;
        } else {
            Gson gson = new Gson();
            try {
                // Parsed as an untyped HashMap; Gson reads numbers as Double, so each value is
                // put as its string form.
                HashMap<String, Object> map = gson.fromJson(jsonString, HashMap.class);
                if (map != null) {
                    Iterator<Map.Entry<String, Object>> entries = map.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry<String, Object> entry = entries.next();
                        Object value = entry.getValue();
                        // Each value is stored as its String.valueOf form, so a number 1 arrives
                        // as "1.0" and a JSON null stays null.
                        bundle.putString(entry.getKey(), value == null ? null : String.valueOf(value));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }
}
