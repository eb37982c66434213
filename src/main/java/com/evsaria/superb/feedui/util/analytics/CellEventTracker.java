/*
 * Implements the feed's presenter and video reporter callbacks by turning each one into a named
 * analytics event built with EventBuilder. Every event goes through sendEvent, which appends the
 * shared MapSource parameters and sends, so with a null MapSource no event is sent at all. Most
 * callbacks mark their event enabled only when its ids are positive and any duration is
 * non-negative, while a few set no condition. The event each method sends is fixed by its obtain
 * call, not by the method name; for example, clearCache sends search_bar_click.
 */
package com.evsaria.superb.feedui.util.analytics;

import android.support.v7.widget.RecyclerView;

import com.evsaria.android.shell.analytics.AnalyticsEvent.EventBuilder;
import com.evsaria.android.uikit.base.VisibilityListener;
import com.evsaria.android.utils.bundle.MapSource;
import com.evsaria.superb.feedui.util.ViewUtils;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;
import com.evsaria.superb.video.view2.VideoEventReporter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CellEventTracker implements FeedCellPresenter, VideoEventReporter {

    private final static String TAG = CellEventTracker.class.getSimpleName();

    /**
     * Shared parameters merged into every event and returned by getExtras. When this tracker is
     * the page's FeedCellPresenter, FeedRouter builds its log bundle from these extras.
     */
    private final MapSource commonParams;

    public CellEventTracker(MapSource commonParams) {
        this.commonParams = commonParams;
    }

    // Adds the common parameters and sends the event
    private void sendEvent(EventBuilder builder) {
        // A null source or a null builder makes this a no-op, and the common map is put after the
        // event's own fields.
        if (commonParams != null && builder != null) {
            builder.putAll(commonParams.toMap());
            builder.send();
        }
    }

    /**
     * Returns Collections.emptyMap when no common params were given, and callers cannot modify
     * that map.
     */
    @Override
    public Map<String, Object> getExtras() {
        return commonParams == null ? Collections.<String, Object>emptyMap() : commonParams.toMap();
    }

    /**
     * Tells every visible view holder that implements VisibilityListener whether this list is the
     * current one. Holders come from ViewUtils, so only a list with a LinearLayoutManager gets
     * callbacks, and null entries are skipped by the instanceof check.
     */
    @Override
    public void attachRecyclerView(RecyclerView recyclerView, boolean current) {
        List<RecyclerView.ViewHolder> viewHolders = ViewUtils.getVisibleViewHolders(recyclerView);
        if (!viewHolders.isEmpty()) {
            for (RecyclerView.ViewHolder viewHolder : viewHolders) {
                if (viewHolder instanceof VisibilityListener) {
                    ((VisibilityListener) viewHolder).onVisibilityChanged(current);
                }
            }
        }
    }

    /**
     * Sends cell_show with groupId as item_id and value as duration. It is enabled only for a
     * positive groupId and a duration of 0 or more, so a value of -1 marks it disabled.
     */
    @Override
    public void sendCellEventWithGroup(String requestId, long groupId, long value) {
        sendEvent(EventBuilder
                .obtain("cell_show")
                .setEventBelong("cell_view")
                .setEventType("show")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("item_id", groupId)
                .put("duration", value)
                .setEnabled(groupId > 0 && value >= 0)
        );
    }

    /**
     * Sends cell_first_show. percentage is a fraction turned into a whole percent: 0.456 becomes
     * 45.6, which rounds to pct 46. A percentage of 0 or less keeps the event disabled.
     */
    @Override
    public void sendCellEventWithDuration(String requestId, long groupId, int itemType, long value, float percentage) {
        EventBuilder builder = EventBuilder
                .obtain("cell_first_show")
                .setEventBelong("cell_view")
                .setEventType("show")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("cell_id", groupId)
                .put("cell_type", itemType)
                .put("duration", value)
                .put("pct", Math.round(percentage * 100))
                .setEnabled(percentage > 0 && groupId > 0 && value >= 0);
        // Item type 1 also reports groupId under item_id, in addition to cell_id.
        if (itemType == 1) {
            builder.put("item_id", groupId);
        }
        sendEvent(builder);
    }

    /**
     * Sends text_play, with value used as the item_id and as the only enable condition.
     */
    @Override
    public void sendCellEvent(String requestId, long value) {
        sendEvent(EventBuilder
                .obtain("text_play")
                .setEventBelong("cell_view")
                .setEventType("click")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("item_id", value)
                .setEnabled(value > 0)
        );
    }

    /**
     * Sends digg when isOpen is true and digg_cancel otherwise, enabled for a positive itemId.
     */
    @Override
    public void sendCellEventWithToggle(String requestId, long itemId, boolean isOpen) {
        sendEvent(EventBuilder
                .obtain(isOpen ? "digg" : "digg_cancel")
                .setEventBelong("cell_interact")
                .setEventType("click")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("item_id", itemId)
                .setEnabled(itemId > 0)
        );
    }

    /**
     * Comment like toggle: sends comment_digg or comment_digg_cancel, enabled only when both
     * itemId and commentId are positive. commentLevel is passed through as given.
     */
    @Override
    public void sendCellEventFull(String requestId, long itemId, boolean isOpen, long commentId, String commentLevel) {
        sendEvent(EventBuilder
                .obtain(isOpen ? "comment_digg" : "comment_digg_cancel")
                .setEventBelong("cell_interact")
                .setEventType("click")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("item_id", itemId)
                .put("comment_id", commentId)
                .put("comment_level", commentLevel)
                .setEnabled(itemId > 0 && commentId > 0)
        );
    }

    /**
     * Sends dislike, enabled for a positive itemId.
     */
    @Override
    public void sendClickEvent(String requestId, long itemId) {
        sendEvent(EventBuilder
                .obtain("dislike")
                .setEventBelong("cell_interact")
                .setEventType("click")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("item_id", itemId)
                .setEnabled(itemId > 0)
        );
    }

    /**
     * Sends follow or follow_cancel. authorId goes out as user_id and must also be positive.
     */
    @Override
    public void sendCellEventWithFlag(String requestId, long itemId, long authorId, boolean isOpen) {
        sendEvent(EventBuilder
                .obtain(isOpen ? "follow" : "follow_cancel")
                .setEventBelong("cell_interact")
                .setEventType("click")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("item_id", itemId)
                .put("user_id", authorId)
                .setEnabled(itemId > 0 && authorId > 0)
        );
    }

    /**
     * Sends comment_input_show, a show event rather than a click.
     */
    @Override
    public void sendShowEvent(String requestId, long itemId) {
        sendEvent(EventBuilder
                .obtain("comment_input_show")
                .setEventBelong("cell_interact")
                .setEventType("show")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("item_id", itemId)
                .setEnabled(itemId > 0)
        );
    }

    /**
     * Sends gif_play, with label sent as uri.
     */
    @Override
    public void sendCellEventWithLabel(String requestId, long itemId, String label) {
        sendEvent(EventBuilder
                .obtain("gif_play")
                .setEventBelong("cell_view")
                .setEventType("click")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("item_id", itemId)
                .put("uri", label)
                .setEnabled(itemId > 0)
        );
    }

    /**
     * Sends share with a fixed share_type of cell, a share_link_type of link and an empty
     * pic_type. Only platform comes from label.
     */
    @Override
    public void sendClickEventWithLabel(String requestId, long itemId, String label) {
        sendEvent(EventBuilder
                .obtain("share")
                .setEventBelong("cell_interact")
                .setEventType("click")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("item_id", itemId)
                .put("platform", label)
                .put("share_type", "cell")
                .put("share_link_type", "link")
                .put("pic_type", "")
                .setEnabled(itemId > 0)
        );
    }

    /**
     * refreshing true sends loadmore and false sends refresh, and category becomes the event
     * module instead of "cell". No enable condition is set.
     */
    @Override
    public void setRefreshing(boolean refreshing, String category) {
        sendEvent(EventBuilder
                .obtain(refreshing ? "loadmore" : "refresh")
                .setEventBelong("cell_interact")
                .setEventType("click")
                .setEventModule(category)
                .setEnterFrom("")
                .setSource("")
        );
    }

    /**
     * Sends page_show with no ids and no enable condition.
     */
    @Override
    public void resetFeed() {
        sendEvent(EventBuilder
                .obtain("page_show")
                .setEventBelong("cell_interact")
                .setEventType("show")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
        );
    }

    /**
     * Sends page_duration with value as duration. Unlike most events here it sets no module, and a
     * negative value disables it.
     */
    @Override
    public void setCurrentCell(long value) {
        sendEvent(EventBuilder
                .obtain("page_duration")
                .setEventBelong("cell_interact")
                .setEventType("show")
                .setEnterFrom("")
                .setSource("")
                .put("duration", value)
                .setEnabled(value >= 0)
        );
    }

    /**
     * Sends video_play, with resolution as video_id, vid as item_id and taskKey as request_id. vid
     * is parsed with Long.valueOf, so a null or non-numeric vid throws NumberFormatException
     * before anything is sent.
     */
    @Override
    public void reportEvent(String resolution, String vid, String taskKey, String videoType, String orientation) {
        sendEvent(EventBuilder
                .obtain("video_play")
                .setEventBelong("cell_view")
                .setEventType("click")
                .setEventModule("cell")
                .put("video_id", resolution)
                .put("item_id", vid)
                .put("request_id", taskKey)
                .put("screen_type", videoType)
                .put("play_type", orientation)
                .setEnabled(Long.valueOf(vid) > 0)
        );
    }

    /**
     * Sends video_duration with the same fields as video_play plus position as duration; a
     * negative position disables it.
     */
    @Override
    public void reportEvent(String resolution, String vid, String taskKey, String videoType, String orientation, int position) {
        sendEvent(EventBuilder
                .obtain("video_duration")
                .setEventBelong("cell_view")
                .setEventType("click")
                .setEventModule("cell")
                .put("video_id", resolution)
                .put("item_id", vid)
                .put("request_id", taskKey)
                .put("screen_type", videoType)
                .put("play_type", orientation)
                .put("duration", position)
                .setEnabled(Long.valueOf(vid) > 0 && position >= 0)
        );
    }

    /**
     * Sends video_seek with beforePosition and afterPosition as start_time and end_time; no order
     * between them is checked.
     */
    @Override
    public void reportEvent(String resolution, String vid, String taskKey, String videoType, int beforePosition, int afterPosition) {
        sendEvent(EventBuilder
                .obtain("video_seek")
                .setEventBelong("cell_view")
                .setEventType("click")
                .setEventModule("cell")
                .put("video_id", resolution)
                .put("item_id", vid)
                .put("request_id", taskKey)
                .put("screen_type", videoType)
                .put("start_time", beforePosition)
                .put("end_time", afterPosition)
                .setEnabled(Long.valueOf(vid) > 0)
        );
    }

    /**
     * Sends video_full_screen with only the three ids, and vid must parse as a long.
     */
    @Override
    public void reportEvent(String resolution, String vid, String taskKey) {
        sendEvent(EventBuilder
                .obtain("video_full_screen")
                .setEventBelong("cell_view")
                .setEventType("click")
                .setEventModule("cell")
                .put("video_id", resolution)
                .put("item_id", vid)
                .put("request_id", taskKey)
                .setEnabled(Long.valueOf(vid) > 0)
        );
    }

    /**
     * Sends share from the video reporter. groupId goes out as item_id and is the value parsed for
     * the enable check, while itemId goes out as request_id.
     */
    @Override
    public void reportEvent(String groupId, String itemId, String platform, String shareType, String shareLink, String picType) {
        sendEvent(EventBuilder
                .obtain("share")
                .setEventBelong("cell_view")
                .setEventType("click")
                .setEventModule("cell")
                .put("item_id", groupId)
                .put("request_id", itemId)
                .put("platform", platform)
                .put("share_type", shareType)
                .put("share_link_type", shareLink)
                .put("pic_type", picType)
                .setEnabled(Long.valueOf(groupId) > 0)
        );
    }

    /**
     * Sends favorite or favorite_cancel. The first argument, named itemId, is sent as request_id,
     * and groupId is sent as item_id.
     */
    @Override
    public void sendClickEventWithToggle(String itemId, long groupId, boolean isStore) {
        sendEvent(EventBuilder
                .obtain(isStore ? "favorite" : "favorite_cancel")
                .setEventBelong("cell_interact")
                .setEventType("click")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", itemId)
                .put("item_id", groupId)
                .setEnabled(groupId > 0)
        );
    }

    /**
     * Sends download using the same field mapping as the favorite toggle.
     */
    @Override
    public void sendBlockEvent(String itemId, long groupId) {
        sendEvent(EventBuilder
                .obtain("download")
                .setEventBelong("cell_interact")
                .setEventType("click")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", itemId)
                .put("item_id", groupId)
                .setEnabled(groupId > 0)
        );
    }

    /**
     * Sends re_publish under cell_take, with no ids and no enable condition.
     */
    @Override
    public void release() {
        sendEvent(EventBuilder
                .obtain("re_publish")
                .setEventBelong("cell_take")
                .setEventType("click")
                .setEventModule("cell")
        );
    }

    /**
     * Sends hashtag_click. hashtagId and content are not checked; only itemId must be positive.
     */
    @Override
    public void sendCellEventWithExtra(String requestId, long itemId, long hashtagId, String content) {
        sendEvent(EventBuilder
                .obtain("hashtag_click")
                .setEventBelong("cell_interact")
                .setEventType("click")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("item_id", itemId)
                .put("click_hashtag_id", hashtagId)
                .put("click_hashtag_content", content)
                .setEnabled(itemId > 0)
        );
    }

    /**
     * Sends god_comment_show. itemId is sent as comment_id and groupId as item_id.
     */
    @Override
    public void sendClickEventWithGroup(String requestId, long groupId, long itemId) {
        sendEvent(EventBuilder
                .obtain("god_comment_show")
                .setEventBelong("cell_interact")
                .setEventType("show")
                .setEventModule("cell")
                .setEnterFrom("")
                .setSource("")
                .put("request_id", requestId)
                .put("item_id", groupId)
                .put("comment_id", itemId)
                .setEnabled(groupId > 0)
        );
    }

    /**
     * Sends enter_profile with no enable condition and no blanked enter_from or source, and extra
     * is sent as click_area.
     */
    @Override
    public void sendCellEventWithExtraAndTime(String requestId, long itemId, long userId, String extra, long commentId) {
        EventBuilder builder = EventBuilder
                .obtain("enter_profile")
                .setEventBelong("cell_view")
                .setEventType("click")
                .setEventModule("cell")
                .put("request_id", requestId)
                .put("item_id", itemId)
                .put("user_id", userId)
                .put("click_area", extra);
        // comment_id is added only for a positive commentId, so 0 or a negative id leaves the key
        // out entirely.
        if (commentId > 0) {
            builder.put("comment_id", commentId);
        }
        sendEvent(builder);
    }

    /**
     * Sends enter_channel under module top_tab, with from as action_type.
     */
    @Override
    public void setEventPage(String from) {
        sendEvent(EventBuilder
                .obtain("enter_channel")
                .setEventBelong("cell_view")
                .setEventType("show")
                .setEventModule("top_tab")
                .put("action_type", from)
        );
    }

    /**
     * Sends search_bar_click in the function group under module search.
     */
    @Override
    public void clearCache() {
        sendEvent(EventBuilder
                .obtain("search_bar_click")
                .setEventType("click")
                .setEventBelong("function")
                .setEventModule("search")
        );
    }

    /**
     * Sends banner_click with groupId as cell_id and itemType as cell_type, enabled for a positive
     * groupId.
     */
    @Override
    public void sendCellEventWithCount(String requestId, long groupId, int itemType) {
        sendEvent(EventBuilder
                .obtain("banner_click")
                .setEventType("click")
                .setEventBelong("cell_view")
                .setEventModule("cell")
                .put("request_id", requestId)
                .put("cell_id", groupId)
                .put("cell_type", itemType)
                .setEnabled(groupId > 0)
        );
    }
}
