/*
 * Sends two profile analytics events through AppLogHolder, each built with page my_profile_detail,
 * belong system and type click. Any exception while building or sending is dropped so it does not
 * reach the caller.
 */
package com.evsaria.android.module.profile;

import com.evsaria.android.shell.analytics.AnalyticsEvent;
import com.evsaria.android.shell.analytics.AppLogHolder;

public class ProfileReporter {
    public static void reportDetailClick(long userId, String btnName) {
        try {
            // Detail clicks are logged only for the viewer's own profile, with the button name as
            // the event module.
            if (UserUtils.isCurrentUser(userId)) {
                AnalyticsEvent event = AnalyticsEvent.EventBuilder.newBuilder("my_profile_detail_cell_click")
                        .setEventPage("my_profile_detail")
                        .setEventBelong("system")
                        .setEventType("click")
                        .setEventModule(btnName)
                        .build();
                AppLogHolder.getInstance().onEvent(event.name, event.params);
            }
        } catch (Exception e) {
        }
    }


    public static void reportPublishDelete(String work_id) {
        try {
            // Logged for any user, carrying the deleted work's id as item_id.
            AnalyticsEvent event = AnalyticsEvent.EventBuilder.newBuilder("publish_delete")
                    .setEventPage("my_profile_detail")
                    .setEventBelong("system")
                    .setEventType("click")
                    .put("item_id", work_id)
                    .build();
            AppLogHolder.getInstance().onEvent(event.name, event.params);
        } catch (Exception e) {
        }
    }
}
