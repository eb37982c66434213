/*
 * The stand-in server's endpoints for the message centre.
 * - bds/notification/unread_count/: one {list_type, count} per row of "notification_unread";
 *   list_type 1 is the total, 4 comments, 5 likes, 6 follows.
 * - bds/notifications/: the messages of one list_type, rows of "notifications" (id, type 1..9,
 *   create_time, is_read and the ids of the users, item, comment or reply a message is about),
 *   newest first, `count` a page; direction 2 takes the rows older than the cursor (an id).
 *   list_type 4 lists comments and replies (types 5, 6, 7), 5 likes (2, 3, 4), 6 follows (8),
 *   2 the system messages (1, 9), 1 all of types 2..8 plus the newest system message, the row
 *   that opens the system list. Users, items, comments and replies come from the server's tables
 *   in the shapes the message models read; one that is gone comes back with status deleted.
 *   Listing marks the page's messages read and zeroes that list_type's unread count (listing
 *   all zeroes every count); the total becomes the sum of the others.
 * One message of every type is seeded, about the seed users' posts, comments and replies.
 */
package com.evsaria.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.evsaria.standin.FeedEndpoints.find;
import static com.evsaria.standin.FeedEndpoints.num;
import static com.evsaria.standin.StandInServer.map;

public class MessageEndpoints {
    private static final Map<Long, List<Long>> LISTS = new HashMap<>();

    static {
        LISTS.put(1L, Arrays.asList(2L, 3L, 4L, 5L, 6L, 7L, 8L));
        LISTS.put(4L, Arrays.asList(5L, 6L, 7L));
        LISTS.put(5L, Arrays.asList(2L, 3L, 4L));
        LISTS.put(6L, Arrays.asList(8L));
        LISTS.put(2L, Arrays.asList(1L, 9L));
    }

    static void install(StandInServer s) {
        seed(s);
        s.route("bds/notification/unread_count/", request -> {
            List<Map<String, Object>> counts = new ArrayList<>();
            for (Map<String, Object> row : s.table("notification_unread")) {
                counts.add(map("list_type", row.get("list_type"), "count", row.get("count")));
            }
            return map("count_map", counts);
        });
        s.route("bds/notifications/", request -> {
            long listType = num(request.params.getOrDefault("list_type", "1"));
            long count = num(request.params.getOrDefault("count", "16"));
            long cursor = num(request.params.getOrDefault("cursor", "0"));
            boolean older = "2".equals(request.params.get("direction")) && cursor > 0;
            List<Long> types = LISTS.getOrDefault(listType, Collections.<Long>emptyList());
            List<Map<String, Object>> rows = new ArrayList<>();
            Map<String, Object> system = null;
            for (Map<String, Object> row : s.table("notifications")) {
                long type = num(row.get("type"));
                if (listType == 1 && LISTS.get(2L).contains(type)) {
                    system = system == null || num(row.get("id")) > num(system.get("id")) ? row : system;
                } else if (types.contains(type)) {
                    rows.add(row);
                }
            }
            if (system != null) {
                rows.add(system);
            }
            rows.sort((a, b) -> Long.compare(num(b.get("id")), num(a.get("id"))));
            List<Object> page = new ArrayList<>();
            List<Map<String, Object>> listed = new ArrayList<>();
            boolean more = false;
            for (Map<String, Object> row : rows) {
                if (older && num(row.get("id")) >= cursor) {
                    continue;
                }
                if (page.size() == count) {
                    more = true;
                    break;
                }
                page.add(entry(s, row, FeedEndpoints.viewer(request)));
                listed.add(row);
            }
            for (Map<String, Object> row : listed) {
                row.put("is_read", true);
            }
            markRead(s, listType);
            long refresh = listed.isEmpty() ? cursor : num(listed.get(0).get("id"));
            long loadMore = listed.isEmpty() ? cursor : num(listed.get(listed.size() - 1).get("id"));
            return map("notifications", page,
                    "cursor", map("refresh_cursor", refresh, "loadmore_cursor", loadMore, "has_more", more));
        });
    }

    /**
     * Ben and Cai like Ann's first post, Cai likes her comment, Ben her reply; Ben comments on the
     * post, Ann's reply answers Ben's comment, Cai answers Ann's reply; Ben and Cai follow her;
     * then a system message and a newer system link message. The likes, comment, reply and
     * follows are unread: 2 likes, 2 comments, 1 follow, 5 in all.
     */
    private static void seed(StandInServer s) {
        List<Map<String, Object>> users = s.table("users");
        Object ann = users.get(0).get("user_id"), ben = users.get(1).get("user_id"), cai = users.get(2).get("user_id");
        Object post = s.table("items").get(0).get("item_id");
        Object bensComment = s.table("comments").get(0).get("comment_id");
        Object annsComment = find(s.table("comments"), "user_id", ann).get("comment_id");
        Object annsReply = s.table("replies").get(0).get("reply_id");
        List<Map<String, Object>> rows = s.table("notifications");
        rows.add(message(s, 2, false, "user_ids", Arrays.asList(ben, cai), "item_id", post));
        rows.add(message(s, 3, false, "user_ids", Arrays.asList(cai), "comment_id", annsComment));
        rows.add(message(s, 4, true, "user_ids", Arrays.asList(ben), "reply_id", annsReply));
        rows.add(message(s, 5, false, "comment_id", bensComment));
        rows.add(message(s, 6, false, "reply_id", annsReply));
        rows.add(message(s, 7, true, "reply_id", annsReply, "user_ids", Arrays.asList(cai), "text", "Thanks, Ann"));
        rows.add(message(s, 8, false, "user_ids", Arrays.asList(ben, cai)));
        rows.add(message(s, 1, true, "text", "Welcome to the message centre"));
        rows.add(message(s, 9, false, "title", "Meet Ben", "text", "A profile worth a look",
                "schema", "//user/profile?user_id=" + ben, "link_url", "https://h5.app.example/ben/"));
        for (long[] unread : new long[][]{{1, 5}, {4, 2}, {5, 2}, {6, 1}}) {
            s.table("notification_unread").add(map("list_type", (int) unread[0], "count", unread[1]));
        }
    }

    private static Map<String, Object> message(StandInServer s, int type, boolean read, Object... refs) {
        Map<String, Object> row = map(refs);
        long id = s.nextId();
        row.putAll(map("id", id, "type", type, "create_time", 1700100000L + id * 60, "is_read", read));
        return row;
    }

    private static void markRead(StandInServer s, long listType) {
        long total = 0;
        Map<String, Object> all = null;
        for (Map<String, Object> row : s.table("notification_unread")) {
            long type = num(row.get("list_type"));
            if (type == listType || listType == 1) {
                row.put("count", 0L);
            }
            if (type == 1) {
                all = row;
            } else {
                total += num(row.get("count"));
            }
        }
        if (all != null) {
            all.put("count", total);
        }
    }

    /**
     * One message as the app's NotificationEntry reads it.
     */
    private static Map<String, Object> entry(StandInServer s, Map<String, Object> row, Object viewer) {
        long type = num(row.get("type"));
        Map<String, Object> entry = map("id", row.get("id"), "is_read", row.get("is_read"),
                "create_time", row.get("create_time"), "type", type);
        List<Object> from = new ArrayList<>();
        for (Object userId : (List<?>) row.getOrDefault("user_ids", Collections.emptyList())) {
            from.add(FeedEndpoints.user(s, userId, viewer));
        }
        Map<String, Object> avatar = FeedEndpoints.image("system", 100, 100);
        if (type == 1) {
            entry.put("system", map("text", row.get("text"), "avatar", avatar));
        } else if (type == 2) {
            entry.put("digg_item", map("from", from, "count", from.size(), "item", item(s, row.get("item_id"))));
        } else if (type == 3) {
            entry.put("digg_comment", map("from", from, "count", from.size(),
                    "comment", comment(s, row.get("comment_id"), viewer)));
        } else if (type == 4) {
            entry.put("digg_reply", map("from", from, "count", from.size(),
                    "reply", reply(s, row.get("reply_id"), viewer)));
        } else if (type == 5) {
            Map<String, Object> comment = comment(s, row.get("comment_id"), viewer);
            entry.put("comment", map("item", comment.get("item"), "count", 1, "comments", Arrays.asList(comment)));
        } else if (type == 6) {
            Map<String, Object> reply = reply(s, row.get("reply_id"), viewer);
            entry.put("reply", map("comment", reply.get("comment"), "replies", Arrays.asList(reply), "count", 1));
        } else if (type == 7) {
            entry.put("reply_reply", map("reply", reply(s, row.get("reply_id"), viewer), "replies", Arrays.asList(
                    map("status", 1, "reply_id", row.get("id"), "text", row.get("text"), "reply_count", 0,
                            "user", from.get(0)))));
        } else if (type == 8) {
            entry.put("follow", map("followers", from, "count", from.size()));
        } else if (type == 9) {
            entry.put("system_link", map("title", row.get("title"), "text", row.get("text"),
                    "schema", row.get("schema"), "link_url", row.get("link_url"), "avatar", avatar,
                    "Images", Arrays.asList(FeedEndpoints.image("poster_" + row.get("id"), 640, 320))));
        }
        return entry;
    }

    /**
     * A post as the messages show it: its text, a cover for a video; status 2 once deleted.
     */
    private static Map<String, Object> item(StandInServer s, Object itemId) {
        Map<String, Object> row = find(s.table("items"), "item_id", itemId);
        if (row == null) {
            return map("item_id", itemId, "status", 2);
        }
        Map<String, Object> item = map("item_type", row.get("item_type"), "item_id", itemId,
                "content", row.get("text"), "status", num(row.get("status")));
        if (num(row.get("item_type")) == 2) {
            item.put("cover", FeedEndpoints.image(itemId + "_cover", 320, 180));
        }
        return item;
    }

    /**
     * The feed's comment with the post it is on; status 1 (shown to all), 0 once deleted.
     */
    private static Map<String, Object> comment(StandInServer s, Object commentId, Object viewer) {
        Map<String, Object> row = find(s.table("comments"), "comment_id", commentId);
        if (row == null) {
            return map("comment_id", commentId, "status", 0);
        }
        Map<String, Object> comment = FeedEndpoints.comment(s, row, viewer);
        comment.putAll(map("status", 1, "comment_count", comment.get("reply_count"), "item", item(s, row.get("item_id"))));
        return comment;
    }

    /**
     * The feed's reply with the comment it answers; status 1, 0 once deleted.
     */
    private static Map<String, Object> reply(StandInServer s, Object replyId, Object viewer) {
        Map<String, Object> row = find(s.table("replies"), "reply_id", replyId);
        if (row == null) {
            return map("reply_id", replyId, "status", 0);
        }
        Map<String, Object> reply = FeedEndpoints.reply(s, row, viewer);
        reply.putAll(map("status", 1, "reply_count", 0, "comment", comment(s, row.get("comment_id"), viewer)));
        return reply;
    }
}
