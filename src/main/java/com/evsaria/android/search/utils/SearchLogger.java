/*
 * Sends the search analytics events through EventBuilder: a click event for each search, a view of
 * the result page, and the time spent on the result page.
 */
package com.evsaria.android.search.utils;

import com.evsaria.android.shell.analytics.AnalyticsEvent.EventBuilder;

public class SearchLogger {
    private static final String TAG = SearchLogger.class.getSimpleName();

    /**
     * type records where the search came from, such as write or history.
     */
    public static void reportSearchClick(String keyword,String type) {
        EventBuilder builder = EventBuilder.newBuilder("search_click");
        builder.setEventBelong("function")
                .setEventType("click");
        builder.put("search_content",keyword);
        builder.put("search_type",type);
        builder.send();
    }

    public static void reportPageShow(String keyword) {
        EventBuilder.newBuilder("page_show")
                .setEventBelong("cell_interact")
                .setEventType("show")
                .setEventPage("search_result")
                .put("search_content",keyword)
                .send();
    }

    /**
     * duration is in milliseconds, because SearchActivity passes the difference between two
     * currentTimeMillis values.
     */
    public static void reportSearchDuration(String keyword,long duration) {
        EventBuilder.newBuilder("page_duration")
                .setEventBelong("cell_interact")
                .setEventType("show")
                .setEventPage("search_result")
                .put("search_content",keyword)
                .put("duration",duration)
                .send();
    }
}
