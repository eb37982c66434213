/*
 * The stand-in server's user centre endpoints: user profiles, following users and hashtags, the
 * following, follower and followed-hashtag lists, and profile changes. Users are rows of the
 * "users" table; a follow is a row {follower_id, user_id} of "follows", a followed hashtag a row
 * {user_id, hashtag_id} of "hashtag_follows"; hashtags are rows {hashtag_id, name} of "hashtags".
 * A saved avatar is the uploaded picture modify_user's avatar_uri names, served with the user.
 * The viewer is the user id of the request's session (set by a sign-in); following, unfollowing
 * and changing the profile need one, else the answer is status 11002 (session expired). Counts
 * and the viewer's follow state are worked out from the tables on each request.
 */
package com.evsaria.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.evsaria.standin.StandInServer.map;

public class UserEndpoints {
    static final String VIEWER = "user_id";

    static void install(StandInServer s) {
        if (s.table("hashtags").isEmpty()) {
            for (String name : new String[]{"cats", "cooking"}) {
                s.table("hashtags").add(map("hashtag_id", s.nextId(), "name", name));
            }
        }
        s.route("bds/user/user_profile/", request -> {
            Map<String, Object> user = findUser(s, id(request, "user_id"));
            return map("user", user == null ? null : user(s, user, viewer(request)));
        });
        s.route("bds/user/modify_user/", request -> {
            Map<String, Object> user = findUser(s, signedIn(request));
            String avatar = PublishEndpoints.uploaded(s, request.params.get("avatar_uri"), "uri");
            if (avatar != null) {
                user.put("avatar_uri", avatar);
                user.put("avatar_url", PublishEndpoints.FILES + avatar);
            }
            for (String key : new String[]{"name", "description", "city"}) {
                if (request.params.containsKey(key)) {
                    user.put(key, request.params.get(key));
                }
            }
            if (request.params.containsKey("gender")) {
                user.put("gender", Integer.parseInt(request.params.get("gender")));
            }
            return map("user", user(s, user, viewer(request)));
        });
        s.route("bds/user/follow/", request -> {
            long viewer = signedIn(request);
            long target = id(request, "user_id");
            if (findUser(s, target) == null || target == viewer) {
                throw new StandInServer.Refusal(1, "cannot follow this user");
            }
            if (find(s.table("follows"), "follower_id", viewer, "user_id", target) == null) {
                s.table("follows").add(map("follower_id", viewer, "user_id", target));
            }
            return map();
        });
        s.route("bds/user/unfollow/", request -> {
            s.table("follows").remove(find(s.table("follows"), "follower_id", signedIn(request),
                    "user_id", id(request, "user_id")));
            return map();
        });
        s.route("bds/hashtag/follow/", request -> {
            long viewer = signedIn(request);
            long hashtag = id(request, "hashtag_id");
            if (find(s.table("hashtags"), "hashtag_id", hashtag) == null) {
                throw new StandInServer.Refusal(1, "no such hashtag");
            }
            if (find(s.table("hashtag_follows"), "user_id", viewer, "hashtag_id", hashtag) == null) {
                s.table("hashtag_follows").add(map("user_id", viewer, "hashtag_id", hashtag));
            }
            return map();
        });
        s.route("bds/hashtag/unfollow/", request -> {
            s.table("hashtag_follows").remove(find(s.table("hashtag_follows"), "user_id", signedIn(request),
                    "hashtag_id", id(request, "hashtag_id")));
            return map();
        });
        s.route("bds/user/following/", request -> userList(s, request, "follower_id", "user_id"));
        s.route("bds/user/follower/", request -> userList(s, request, "user_id", "follower_id"));
        s.route("bds/hashtag/follow_list/", request -> {
            long userId = id(request, "user_id");
            List<Object> hashtags = new ArrayList<>();
            for (Map<String, Object> follow : s.table("hashtag_follows")) {
                if (userId == ((Number) follow.get("user_id")).longValue()) {
                    Map<String, Object> tag = find(s.table("hashtags"), "hashtag_id", follow.get("hashtag_id"));
                    hashtags.add(map("base_hashtag", map("id", tag.get("hashtag_id"), "name", tag.get("name")),
                            "schema", "bds://hashtag/feed?hashtag_name=" + tag.get("name"), "is_follow", true,
                            "works_num", 0, "followers_num", count(s.table("hashtag_follows"), "hashtag_id",
                                    ((Number) tag.get("hashtag_id")).longValue())));
                }
            }
            return page(hashtags, request, "hashtags");
        });
    }

    /**
     * A user as the app reads it, with counts from the tables and whether the viewer follows
     * the user (is_following) or is followed by the user (is_followed).
     */
    public static Map<String, Object> user(StandInServer s, Map<String, Object> row, long viewer) {
        long id = ((Number) row.get("user_id")).longValue();
        long likes = 0;
        for (Map<String, Object> item : s.table("items")) {
            if (item.get("author_id") != null && id == ((Number) item.get("author_id")).longValue()
                    && item.get("like_count") instanceof Number) {
                likes += ((Number) item.get("like_count")).longValue();
            }
        }
        return map("user_id", id, "name", row.get("name"), "description", row.get("description"),
                "avatar", FeedEndpoints.avatar(s, row), "city", row.get("city"), "gender", row.containsKey("gender") ? row.get("gender") : 0,
                "profile_schema", "bds://user/profile?user_id=" + id,
                "followers_count", count(s.table("follows"), "user_id", id),
                "following_count", count(s.table("follows"), "follower_id", id), "like_count", likes,
                "is_following", find(s.table("follows"), "follower_id", viewer, "user_id", id) != null,
                "is_followed", find(s.table("follows"), "follower_id", id, "user_id", viewer) != null);
    }

    /**
     * The users whose `key` column matches the user_id asked for, as the `other` column names.
     */
    private static Map<String, Object> userList(StandInServer s, StandInServer.Request request, String key, String other) {
        long userId = id(request, "user_id");
        List<Object> users = new ArrayList<>();
        for (Map<String, Object> follow : s.table("follows")) {
            if (userId == ((Number) follow.get(key)).longValue()) {
                users.add(user(s, findUser(s, ((Number) follow.get(other)).longValue()), viewer(request)));
            }
        }
        return page(users, request, "users");
    }

    /**
     * Direction 2 loads more from the cursor (an index into the list); any other starts over.
     */
    private static Map<String, Object> page(List<Object> rows, StandInServer.Request request, String name) {
        int count = request.params.containsKey("count") ? Integer.parseInt(request.params.get("count")) : 20;
        int from = "2".equals(request.params.get("direction")) ? (int) id(request, "cursor") : 0;
        from = Math.max(0, Math.min(from, rows.size()));
        int to = Math.min(rows.size(), from + Math.max(count, 1));
        return map(name, new ArrayList<>(rows.subList(from, to)),
                "cursor", map("refresh_cursor", 0, "loadmore_cursor", to, "has_more", to < rows.size()));
    }

    static Map<String, Object> findUser(StandInServer s, long userId) {
        return find(s.table("users"), "user_id", userId);
    }

    private static Map<String, Object> find(List<Map<String, Object>> table, Object... keysAndIds) {
        for (Map<String, Object> row : table) {
            boolean match = true;
            for (int i = 0; i < keysAndIds.length; i += 2) {
                Object value = row.get((String) keysAndIds[i]);
                match &= value instanceof Number
                        && ((Number) value).longValue() == ((Number) keysAndIds[i + 1]).longValue();
            }
            if (match) {
                return row;
            }
        }
        return null;
    }

    private static int count(List<Map<String, Object>> table, String key, long id) {
        int n = 0;
        for (Map<String, Object> row : table) {
            if (row.get(key) instanceof Number && ((Number) row.get(key)).longValue() == id) {
                n++;
            }
        }
        return n;
    }

    private static long id(StandInServer.Request request, String name) {
        String value = request.params.get(name);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static long viewer(StandInServer.Request request) {
        Object viewer = request.session.get(VIEWER);
        return viewer instanceof Number ? ((Number) viewer).longValue() : 0;
    }

    private static long signedIn(StandInServer.Request request) {
        long viewer = viewer(request);
        if (viewer <= 0) {
            throw new StandInServer.Refusal(11002, "not signed in");
        }
        return viewer;
    }
}
