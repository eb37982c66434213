/*
 * Sends click analytics for a search result cell: a favorite or favorite_cancel event, or a
 * download event, each with the search keyword and item id.
 */
package com.evsaria.android.base.jsbridge;

import com.evsaria.android.shell.analytics.AnalyticsEvent.EventBuilder;

public class SearchResultLogger {
    public static void reportFavorite(boolean isFavorite, String keyword, long itemId) {
        // isFavorite only picks the event name, and every other field matches reportDownload.
        EventBuilder.newBuilder(isFavorite ? "favorite" : "favorite_cancel")
                .setEventBelong("cell_interact")
                .setEventPage("search_result")
                .setEventType("click")
                .setEventModule("cell")
                .put("search_content", keyword)
                .put("item_id", itemId)
                .send();
    }

    public static void reportDownload(String keyword, long itemId) {
        EventBuilder.newBuilder("download")
                .setEventBelong("cell_interact")
                .setEventPage("search_result")
                .setEventType("click")
                .setEventModule("cell")
                .put("search_content", keyword)
                .put("item_id", itemId)
                .send();
    }
}
