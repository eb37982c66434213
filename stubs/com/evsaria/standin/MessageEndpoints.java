/*
 * The stand-in server's endpoints for the message centre. So far: the unread counts
 * (bds/notification/unread_count/), one {list_type, count} per row of "notification_unread";
 * list_type 1 is the total, 4 comments, 5 likes, 6 follows.
 */
package com.evsaria.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.evsaria.standin.StandInServer.map;

public class MessageEndpoints {

    static void install(StandInServer s) {
        s.route("bds/notification/unread_count/", request -> {
            List<Map<String, Object>> counts = new ArrayList<>();
            for (Map<String, Object> row : s.table("notification_unread")) {
                counts.add(map("list_type", row.get("list_type"), "count", row.get("count")));
            }
            return map("count_map", counts);
        });
    }
}
