/*
 * The home feed part of the stand-in back end: channels, the stream and the user lists (user's
 * posts with, as cell type 4, the items they commented on and their comment; favourites, own
 * posts), item actions and stats, and comments. Items are rows of the
 * seeded "items" table (12 each of note, video and link), button banners rows of "banners"
 * (12; button_type 1 and 2 in turn). The viewer is the session's signed-in user_id, or else one
 * anonymous key kept in the session, so what one call stores the next one of the same client
 * reads: likes are rows {viewer, item_id} of "item_likes", favourites rows {viewer, item_id, time}
 * of "favorites", comment likes rows {viewer, comment_id} of "comment_likes"; share, go_detail and
 * play raise the item's counters. A post, comment or reply serves the pictures, video or link
 * posted with it; seeded items get made-up ones.
 * Cells are served in the nested format, newest first, ten a page: direction 1 gives the first
 * page, direction 2 the cells older than the cursor (a time).
 */
package com.evsaria.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.evsaria.standin.StandInServer.map;

public class FeedEndpoints {
    static final int PAGE = 10;
    static final String IMAGES = "https://p.image-cdn.example/img/";
    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

    static void install(StandInServer s) {
        seed(s);
        s.route("bds/feed/channel_list/", request -> map("channel_model", Arrays.asList(
                map("list_type", 1, "list_name", "For you", "event_name", "explore"),
                map("list_type", 4, "list_name", "Video", "event_name", "video"),
                map("list_type", 5, "list_name", "Notes", "event_name", "image_text"))));
        s.route("bds/feed/stream/", request -> page(s, request, streamCells(s, request)));
        s.route("bds/user/userfeed/", request -> {
            long userId = id(request, "user_id");
            Object viewer = viewer(request);
            List<Map<String, Object>> cells = new ArrayList<>();
            for (Map<String, Object> item : liveItems(s)) {
                if (num(item.get("author_id")) == userId) {
                    cells.add(itemCell(s, item, viewer, num(item.get("create_time"))));
                }
            }
            for (Map<String, Object> comment : s.table("comments")) {
                if (num(comment.get("user_id")) != userId) {
                    continue;
                }
                Map<String, Object> item = find(s.table("items"), "item_id", comment.get("item_id"));
                if (item != null && num(item.get("status")) != 2) {
                    Map<String, Object> cell = itemCell(s, item, viewer, num(comment.get("create_time")));
                    cell.put("cell_type", 4);
                    cell.put("cell_id", comment.get("comment_id"));
                    cell.put("comment", map("comment", comment(s, comment, viewer)));
                    cells.add(cell);
                }
            }
            return page(s, request, cells);
        });
        s.route("bds/user/favorite/", request -> {
            Object viewer = viewer(request);
            List<Map<String, Object>> cells = new ArrayList<>();
            for (Map<String, Object> favorite : s.table("favorites")) {
                Map<String, Object> item = find(s.table("items"), "item_id", favorite.get("item_id"));
                if (viewer.equals(favorite.get("viewer")) && item != null && num(item.get("status")) != 2) {
                    cells.add(itemCell(s, item, viewer, num(favorite.get("time"))));
                }
            }
            return page(s, request, cells);
        });
        s.route("bds/user/publish_list/", request -> {
            Object viewer = viewer(request);
            List<Map<String, Object>> cells = new ArrayList<>();
            for (Map<String, Object> item : liveItems(s)) {
                if (viewer.equals(item.get("author_id"))) {
                    cells.add(itemCell(s, item, viewer, num(item.get("create_time"))));
                }
            }
            return page(s, request, cells);
        });
        s.route("bds/item/detail/", request -> map("data", item(s, liveItem(s, request), viewer(request))));
        s.route("bds/item/stats_data/", request -> {
            List<Object> stats = new ArrayList<>();
            for (String id : String.valueOf(request.params.get("item_ids")).split(",")) {
                Map<String, Object> item = find(s.table("items"), "item_id", Long.parseLong(id.trim()));
                if (item == null) {
                    stats.add(map("status", 2));
                    continue;
                }
                Object viewer = viewer(request);
                stats.add(map("like_count", likeCount(s, item), "comment_count", commentsOf(s, item).size(),
                        "status", item.getOrDefault("status", 0), "is_like", liked(s, viewer, item),
                        "author", map("is_following", following(s, viewer, item.get("author_id")))));
            }
            return map("stats", stats);
        });
        s.route("bds/item/like/", request -> {
            Map<String, Object> item = liveItem(s, request);
            if (find(s.table("item_likes"), "viewer", viewer(request), "item_id", item.get("item_id")) == null) {
                s.table("item_likes").add(map("viewer", viewer(request), "item_id", item.get("item_id")));
            }
            return map();
        });
        s.route("bds/item/cancellike/", request -> {
            Map<String, Object> item = liveItem(s, request);
            s.table("item_likes").remove(find(s.table("item_likes"), "viewer", viewer(request),
                    "item_id", item.get("item_id")));
            return map();
        });
        s.route("bds/item/favorite/", request -> {
            Map<String, Object> item = liveItem(s, request);
            if (find(s.table("favorites"), "viewer", viewer(request), "item_id", item.get("item_id")) == null) {
                s.table("favorites").add(map("viewer", viewer(request), "item_id", item.get("item_id"),
                        "time", System.currentTimeMillis() / 1000));
            }
            return map();
        });
        s.route("bds/item/unfavorite/", request -> {
            Map<String, Object> item = liveItem(s, request);
            s.table("favorites").remove(find(s.table("favorites"), "viewer", viewer(request),
                    "item_id", item.get("item_id")));
            return map();
        });
        s.route("bds/item/delete/", request -> {
            Map<String, Object> item = liveItem(s, request);
            if (!viewer(request).equals(item.get("author_id"))) {
                throw new StandInServer.Refusal(1, "only the author can delete this item");
            }
            item.put("status", 2);
            return map();
        });
        for (String action : new String[]{"go_detail", "share_item", "play"}) {
            s.route("bds/item/" + action + "/", request -> {
                Map<String, Object> item = liveItem(s, request);
                String counter = action.replace("_item", "") + "_count";
                item.put(counter, num(item.get(counter)) + 1);
                return map();
            });
        }
        s.route("bds/item/comment/", request -> {
            Map<String, Object> item = liveItem(s, request);
            List<Object> comments = new ArrayList<>();
            for (Map<String, Object> comment : commentsOf(s, item)) {
                comments.add(comment(s, comment, viewer(request)));
            }
            return slice(comments, request, "recent_comments");
        });
        s.route("bds/comment/reply/", request -> {
            long commentId = id(request, "comment_id");
            List<Object> replies = new ArrayList<>();
            for (Map<String, Object> reply : s.table("replies")) {
                if (num(reply.get("comment_id")) == commentId) {
                    replies.add(reply(s, reply, viewer(request)));
                }
            }
            return slice(replies, request, "replies");
        });
        s.route("bds/user/comment/", request -> {
            long userId = id(request, "user_id");
            long cursor = request.params.containsKey("cursor") ? id(request, "cursor") : 0;
            List<Object> mixed = new ArrayList<>();
            long last = 0;
            for (Map<String, Object> comment : s.table("comments")) {
                long commentId = num(comment.get("comment_id"));
                if (num(comment.get("user_id")) == userId && (cursor <= 0 || commentId < cursor) && mixed.size() < PAGE) {
                    Map<String, Object> json = comment(s, comment, viewer(request));
                    Map<String, Object> item = find(s.table("items"), "item_id", comment.get("item_id"));
                    if (item != null) {
                        // The post the comment is under, in the light form a comment carries.
                        json.put("item", map("item_id", item.get("item_id"), "item_type", item.get("item_type"),
                                "content", item.get("text"), "status", item.getOrDefault("status", 0),
                                "author_id", item.get("author_id"), "author", user(s, item.get("author_id"), viewer(request)),
                                "comment_count", commentsOf(s, item).size(), "default_schema", "//detail?item_id=" + item.get("item_id")));
                    }
                    mixed.add(map("id", commentId, "item_id", comment.get("item_id"), "comment_type", 1, "comment", json));
                    last = commentId;
                }
            }
            boolean more = false;
            for (Map<String, Object> comment : s.table("comments")) {
                more |= num(comment.get("user_id")) == userId && last > 0 && num(comment.get("comment_id")) < last;
            }
            return map("mix_comments", mixed, "cursor", map("has_more", more, "loadmore_cursor", last,
                    "refresh_cursor", 0));
        });
        s.route("bds/comment/detail/", request -> map("comment",
                comment(s, existing(s.table("comments"), "comment_id", id(request, "comment_id")), viewer(request))));
        s.route("bds/reply/detail/", request -> {
            Object reply = reply(s, existing(s.table("replies"), "reply_id", id(request, "reply_id")), viewer(request));
            // The client reads the reply beside data, not inside it.
            return new StandInServer.Raw(GSON.toJson(map("status_code", 0, "prompt", "", "message", "success",
                    "data", map("reply", reply), "reply", reply)).getBytes(java.nio.charset.StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        });
        s.route("bds/comment/delete/", request -> delete(s, request, "comments", "comment_id"));
        s.route("bds/reply/delete/", request -> delete(s, request, "replies", "reply_id"));
        for (String kind : new String[]{"comment", "reply"}) {
            String key = kind + "_id";
            String table = kind.equals("comment") ? "comments" : "replies";
            s.route("bds/" + kind + "/like/", request -> {
                Object target = existing(s.table(table), key, id(request, key)).get(key);
                if (find(s.table("comment_likes"), "viewer", viewer(request), key, target) == null) {
                    s.table("comment_likes").add(map("viewer", viewer(request), key, target));
                }
                return map();
            });
            s.route("bds/" + kind + "/cancellike/", request -> {
                Object target = existing(s.table(table), key, id(request, key)).get(key);
                s.table("comment_likes").remove(find(s.table("comment_likes"), "viewer", viewer(request), key, target));
                return map();
            });
        }
    }

    /**
     * Tops the seeded items up to 12 of each type, every fourth with a hashtag, gives every
     * fourth item two comments (the first of them with a reply), and adds 12 banners.
     */
    private static void seed(StandInServer s) {
        List<Map<String, Object>> users = s.table("users");
        List<Map<String, Object>> items = s.table("items");
        if (s.table("hashtags").isEmpty()) {
            for (String name : new String[]{"cats", "cooking"}) {
                s.table("hashtags").add(map("hashtag_id", s.nextId(), "name", name));
            }
        }
        String[] kinds = {"note", "video", "link"};
        for (int i = items.size(); i < 36; i++) {
            items.add(map("item_id", s.nextId(), "item_type", i % 3 + 1, "author_id", users.get(i % 3).get("user_id"),
                    "create_time", 1700000000L + i * 3600, "text", "A " + kinds[i % 3] + " post, number " + (i / 3 + 1),
                    "like_count", 0, "comment_count", 0));
        }
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> item = items.get(i);
            if (i % 4 == 0) {
                item.put("hashtag_id", s.table("hashtags").get(i / 4 % 2).get("hashtag_id"));
            }
            if (i % 4 == 0 && i > 0) {
                for (int c = 1; c <= 2; c++) {
                    s.table("comments").add(map("comment_id", s.nextId(), "item_id", item.get("item_id"),
                            "user_id", users.get((i + c) % 3).get("user_id"), "text", "Comment " + c + " on post " + i,
                            "create_time", num(item.get("create_time")) + c));
                }
            }
        }
        Map<String, Object> first = s.table("comments").get(0);
        s.table("replies").add(map("reply_id", s.nextId(), "comment_id", first.get("comment_id"),
                "item_id", first.get("item_id"), "user_id", users.get(0).get("user_id"), "text", "A reply",
                "create_time", num(first.get("create_time")) + 60));
        for (int i = 0; i < 12; i++) {
            s.table("banners").add(map("cell_id", s.nextId(), "display_time", 1700000000L + (i * 3 + 1) * 3600 + 1800,
                    "button", map("title", "Banner " + (i + 1), "sub_title", "Something to look at",
                            "button_text", i % 2 == 0 ? "Open" : "Sign in", "schema", "//main/home",
                            "button_type", i % 2 + 1)));
        }
    }

    private static List<Map<String, Object>> streamCells(StandInServer s, StandInServer.Request request) {
        String listType = String.valueOf(request.params.get("list_type"));
        Object viewer = viewer(request);
        List<Map<String, Object>> cells = new ArrayList<>();
        for (Map<String, Object> item : liveItems(s)) {
            long type = num(item.get("item_type"));
            boolean in = listType.equals("1") || (listType.equals("4") && type == 2)
                    || (listType.equals("5") && type != 2)
                    || (listType.equals("3") && String.valueOf(item.get("hashtag_id")).equals(request.params.get("hashtag_id")));
            if (in) {
                cells.add(itemCell(s, item, viewer, num(item.get("create_time"))));
            }
        }
        if (listType.equals("1")) {
            for (Map<String, Object> banner : s.table("banners")) {
                cells.add(map("cell_type", 11, "cell_id", banner.get("cell_id"),
                        "display_time", banner.get("display_time"), "button", banner.get("button")));
            }
        }
        return cells;
    }

    /**
     * Newest first; direction 2 with a cursor takes the cells older than it. The cursors are the
     * display times of the page's first and last cells.
     */
    private static Map<String, Object> page(StandInServer s, StandInServer.Request request, List<Map<String, Object>> cells) {
        cells.sort((a, b) -> Long.compare(num(b.get("display_time")), num(a.get("display_time"))));
        long cursor = request.params.containsKey("cursor") ? id(request, "cursor") : 0;
        boolean older = "2".equals(request.params.get("direction")) && cursor > 0;
        List<Map<String, Object>> page = new ArrayList<>();
        boolean more = false;
        for (Map<String, Object> cell : cells) {
            if (older && num(cell.get("display_time")) >= cursor) {
                continue;
            }
            if (page.size() == PAGE) {
                more = true;
                break;
            }
            page.add(cell);
        }
        long refresh = page.isEmpty() ? cursor : num(page.get(0).get("display_time"));
        long loadMore = page.isEmpty() ? cursor : num(page.get(page.size() - 1).get("display_time"));
        Map<String, Object> data = map("cursor", map("has_more", more, "loadmore_cursor", loadMore,
                "refresh_cursor", refresh), "tips", page.isEmpty() ? "" : page.size() + " new posts", "data", page);
        if ("3".equals(request.params.get("list_type"))) {
            Map<String, Object> tag = find(s.table("hashtags"), "hashtag_id", id(request, "hashtag_id"));
            if (tag != null) {
                data.put("hashtag_info", map("base_hashtag", map("id", tag.get("hashtag_id"), "name", tag.get("name")),
                        "works_num", cells.size(), "followers_num", 0, "is_follow", false));
            }
        }
        return data;
    }

    private static Map<String, Object> itemCell(StandInServer s, Map<String, Object> item, Object viewer, long time) {
        return map("cell_type", 1, "cell_id", item.get("item_id"), "display_time", time, "item", item(s, item, viewer));
    }

    /**
     * An item in the nested format: the common fields, then "note", "video" or "link".
     */
    private static Map<String, Object> item(StandInServer s, Map<String, Object> row, Object viewer) {
        long id = num(row.get("item_id"));
        int type = (int) num(row.get("item_type"));
        List<Object> hot = new ArrayList<>();
        for (Map<String, Object> comment : commentsOf(s, row)) {
            if (hot.size() < 2) {
                Map<String, Object> json = comment(s, comment, viewer);
                json.put("status", 5);
                hot.add(json);
            }
        }
        Map<String, Object> item = map("item_id", id, "item_type", type, "create_time", row.get("create_time"),
                "status", row.getOrDefault("status", 0), "comments", hot,
                "share", map("title", row.get("text"), "content", row.get("text"), "image_url", IMAGES + id + ".png",
                        "share_url", "https://share.app.example/item/" + id + "/"),
                "author", user(s, row.get("author_id"), viewer),
                "stats", map("go_detail_count", num(row.get("go_detail_count")), "comment_count", commentsOf(s, row).size(),
                        "impression_count", 0, "like_count", likeCount(s, row), "play_count", num(row.get("play_count")),
                        "share_count", num(row.get("share_count"))),
                "item_relation", map("is_like", liked(s, viewer, row),
                        "is_favorite", find(s.table("favorites"), "viewer", viewer, "item_id", id) != null),
                "default_schema", "//detail?item_id=" + id);
        List<Object> tags = new ArrayList<>();
        Map<String, Object> tag = find(s.table("hashtags"), "hashtag_id", row.get("hashtag_id"));
        if (tag != null) {
            tags.add(map("base_hashtag", map("id", tag.get("hashtag_id"), "name", tag.get("name"))));
        }
        Object text = row.get("text");
        // bds/item/ keeps a post's media keys, null where it has none; seeded items get made-up media
        boolean published = row.containsKey("image_uris");
        if (type == 1) {
            List<Object> images = PublishEndpoints.uploadedImages(s, row);
            List<Object> thumbs = images;
            if (!published) {
                thumbs = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    images.add(image(id + "_" + i, 720, 720));
                    thumbs.add(image(id + "_" + i + "_thumb", 240, 240));
                }
            }
            item.put("note", map("cover_image", images.isEmpty() ? null : images.get(0), "multi_image", images,
                    "multi_thumb", thumbs, "text", text, "hashtag_schema", tags));
        } else if (type == 2) {
            Map<String, Object> model;
            if (published) {
                model = PublishEndpoints.uploadedVideo(s, row.get("video_id"));
            } else {
                Map<String, Object> video = s.table("videos").get((int) (id % s.table("videos").size()));
                String videoId = (String) video.get("video_id");
                model = map("uri", videoId, "width", video.get("width"), "height", video.get("height"),
                        "duration", video.get("duration"),
                        "url_list", Arrays.asList(map("url", VideoEndpoints.mediaUrl(videoId), "expires", 0)),
                        "cover_image", image(videoId, num(video.get("width")), num(video.get("height"))));
            }
            item.put("video", map("video_id", model.get("uri"), "text", text, "hashtag_schema", tags,
                    "cover_image", model.get("cover_image"), "duration", model.get("duration"),
                    "video_width", model.get("width"), "video_height", model.get("height"), "video_download", model,
                    "video_low", model, "video_mid", model, "video_high", model));
        } else {
            Map<String, Object> link;
            if (published) {
                Object icon = row.get("link_icon");
                link = map("title", row.get("link_title"), "description", row.get("link_description"),
                        "cover", icon == null ? null : map("uri", icon, "url_list", Arrays.asList(map("url", icon))),
                        "origin_url", row.get("link_url"));
            } else {
                link = map("title", "A page worth reading " + id, "description", "From the web",
                        "cover", image(id + "_link", 200, 200), "origin_url", "https://news.example/" + id);
            }
            item.put("link", map("link", link, "text", text, "hashtag_schema", tags));
        }
        return item;
    }

    static Map<String, Object> comment(StandInServer s, Map<String, Object> row, Object viewer) {
        long id = num(row.get("comment_id"));
        int replies = 0;
        for (Map<String, Object> reply : s.table("replies")) {
            replies += num(reply.get("comment_id")) == id ? 1 : 0;
        }
        Map<String, Object> comment = map("type", 1, "comment_id", id, "status", 0, "create_time", row.get("create_time"),
                "has_liked", find(s.table("comment_likes"), "viewer", viewer, "comment_id", id) != null,
                "item_id", row.get("item_id"), "like_count", count(s.table("comment_likes"), "comment_id", id),
                "reply_count", replies, "text", row.get("text"), "user", user(s, row.get("user_id"), viewer));
        PublishEndpoints.addMedia(s, row, comment);
        return comment;
    }

    static Map<String, Object> reply(StandInServer s, Map<String, Object> row, Object viewer) {
        long id = num(row.get("reply_id"));
        Map<String, Object> reply = map("type", 1, "reply_id", id, "reply_to_comment_id", row.get("comment_id"),
                "comment_id", row.get("comment_id"), "item_id", row.get("item_id"), "create_time", row.get("create_time"),
                "has_liked", find(s.table("comment_likes"), "viewer", viewer, "reply_id", id) != null,
                "like_count", count(s.table("comment_likes"), "reply_id", id), "text", row.get("text"),
                "user", user(s, row.get("user_id"), viewer));
        PublishEndpoints.addMedia(s, row, reply);
        return reply;
    }

    static Map<String, Object> user(StandInServer s, Object userId, Object viewer) {
        Map<String, Object> row = find(s.table("users"), "user_id", userId);
        if (row == null) {
            return map("user_id", userId, "name", "");
        }
        return map("user_id", row.get("user_id"), "name", row.get("name"), "description", row.get("description"),
                "avatar", avatar(s, row), "profile_schema", "//user/profile?user_id=" + userId,
                "followers_count", count(s.table("follows"), "user_id", num(userId)),
                "is_following", following(s, viewer, userId));
    }

    /**
     * The picture the user saved as their avatar (modify_user's avatar_uri), else the default one.
     */
    static Map<String, Object> avatar(StandInServer s, Map<String, Object> user) {
        if (user.get("avatar_uri") != null) {
            return PublishEndpoints.uploadedImage(s, user.get("avatar_uri"));
        }
        return image("avatar_" + user.get("user_id"), 100, 100);
    }

    static Map<String, Object> image(String name, long width, long height) {
        return map("uri", name, "width", width, "height", height, "url_list", Arrays.asList(map("url", IMAGES + name + ".png")));
    }

    private static Map<String, Object> slice(List<Object> all, StandInServer.Request request, String key) {
        int offset = request.params.containsKey("offset") ? (int) id(request, "offset") : 0;
        int end = Math.min(all.size(), offset + 20);
        return map(key, new ArrayList<>(all.subList(Math.min(offset, end), end)), "has_more", end < all.size());
    }

    private static Object delete(StandInServer s, StandInServer.Request request, String table, String key) {
        Map<String, Object> row = existing(s.table(table), key, id(request, key));
        if (!viewer(request).equals(row.get("user_id"))) {
            throw new StandInServer.Refusal(1, "only the author can delete this");
        }
        s.table(table).remove(row);
        return map();
    }

    private static List<Map<String, Object>> liveItems(StandInServer s) {
        List<Map<String, Object>> live = new ArrayList<>();
        for (Map<String, Object> item : s.table("items")) {
            if (num(item.get("status")) != 2) {
                live.add(item);
            }
        }
        return live;
    }

    private static Map<String, Object> liveItem(StandInServer s, StandInServer.Request request) {
        Map<String, Object> item = existing(s.table("items"), "item_id", id(request, "item_id"));
        if (num(item.get("status")) == 2) {
            throw new StandInServer.Refusal(1, "this item was deleted");
        }
        return item;
    }

    private static List<Map<String, Object>> commentsOf(StandInServer s, Map<String, Object> item) {
        List<Map<String, Object>> comments = new ArrayList<>();
        for (Map<String, Object> comment : s.table("comments")) {
            if (num(comment.get("item_id")) == num(item.get("item_id"))) {
                comments.add(comment);
            }
        }
        return comments;
    }

    private static long likeCount(StandInServer s, Map<String, Object> item) {
        return num(item.get("like_count")) + count(s.table("item_likes"), "item_id", num(item.get("item_id")));
    }

    private static boolean liked(StandInServer s, Object viewer, Map<String, Object> item) {
        return find(s.table("item_likes"), "viewer", viewer, "item_id", item.get("item_id")) != null;
    }

    private static boolean following(StandInServer s, Object viewer, Object userId) {
        return find(s.table("follows"), "follower_id", viewer, "user_id", userId) != null;
    }

    /**
     * The session's signed-in user id, or one anonymous key kept in the session.
     */
    static Object viewer(StandInServer.Request request) {
        Object userId = request.session.get("user_id");
        if (userId != null) {
            return num(userId);
        }
        return request.session.computeIfAbsent("feed_viewer", k -> "anonymous-" + System.nanoTime());
    }

    private static long id(StandInServer.Request request, String key) {
        String value = request.params.get(key);
        if (value == null || value.isEmpty()) {
            throw new StandInServer.Refusal(1, key + " is missing");
        }
        return Long.parseLong(value);
    }

    static long num(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : value == null ? 0 : Long.parseLong(value.toString());
    }

    private static int count(List<Map<String, Object>> table, String key, long value) {
        int n = 0;
        for (Map<String, Object> row : table) {
            n += row.get(key) != null && num(row.get(key)) == value ? 1 : 0;
        }
        return n;
    }

    private static Map<String, Object> existing(List<Map<String, Object>> table, String key, long value) {
        Map<String, Object> row = find(table, key, value);
        if (row == null) {
            throw new StandInServer.Refusal(1, "no such " + key + ": " + value);
        }
        return row;
    }

    /**
     * The first row whose values equal the given ones; numbers compare by value.
     */
    static Map<String, Object> find(List<Map<String, Object>> table, Object... keysAndValues) {
        for (Map<String, Object> row : table) {
            boolean match = true;
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object have = row.get((String) keysAndValues[i]);
                Object want = keysAndValues[i + 1];
                match &= have instanceof Number && want instanceof Number
                        ? num(have) == num(want) : String.valueOf(have).equals(String.valueOf(want));
            }
            if (match) {
                return row;
            }
        }
        return null;
    }
}
