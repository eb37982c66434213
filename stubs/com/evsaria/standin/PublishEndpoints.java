/*
 * The stand-in server's publishing endpoints: hashtag suggestions, link snapshots, the upload
 * token (bds/openapi/get_auth/), the uploader's image and video endpoints, and posting an item,
 * a comment or a reply. Uploads, posts and comments need a signed-in session (else 11002); an
 * upload needs a token this server gave (Authorization header). A post is a row of "items"
 * (so the feed lists it), a comment a row of "comments", a reply a row of "replies"; uploaded
 * files are rows of "uploads" {uri or vid, kind, size, user_key, user_id; a picture's width and
 * height, a video's too and its duration read from its mp4 headers} and are served back at
 * bds/upload/file/<uri>, a path of their own as a file host's (a video's cover, one plain colour,
 * at cover/<id>.png). Link pages the snapshot knows are rows of "link_pages" {url, title,
 * description}.
 */
package com.evsaria.standin;

import static com.evsaria.standin.FeedEndpoints.find;
import static com.evsaria.standin.FeedEndpoints.num;
import static com.evsaria.standin.StandInServer.map;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class PublishEndpoints {
    static final String FILES = "https://api.app.example/bds/upload/file/";
    private static final Pattern HASHTAG = Pattern.compile("#([\u4e00-\u9fa5a-zA-Z0-9]+)");

    static void install(StandInServer s) {
        if (s.table("link_pages").isEmpty()) {
            s.table("link_pages").add(map("url", "https://news.example/cats", "title", "Why cats sleep all day",
                    "description", "A short read about cats"));
            s.table("link_pages").add(map("url", "https://news.example/soup", "title", "",
                    "description", "Soup for a cold evening"));
        }
        s.route("bds/hashtag/suggest/", request -> {
            String keyword = request.params.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
            List<Object> hashtags = new ArrayList<>();
            for (Map<String, Object> tag : s.table("hashtags")) {
                if (String.valueOf(tag.get("name")).toLowerCase(Locale.ROOT).contains(keyword)) {
                    int works = 0;
                    for (Map<String, Object> item : s.table("items")) {
                        works += item.get("hashtag_id") != null && num(item.get("hashtag_id")) == num(tag.get("hashtag_id")) ? 1 : 0;
                    }
                    hashtags.add(map("base_hashtag", map("id", tag.get("hashtag_id"), "name", tag.get("name")),
                            "works_num", works));
                }
            }
            return map("hashtags", hashtags);
        });
        s.route("bds/link/snapshot/", request -> {
            Map<String, Object> page = find(s.table("link_pages"), "url", request.params.get("url"));
            if (page == null) {
                throw new StandInServer.Refusal(1, "the page could not be read");
            }
            return map("link", map("title", page.get("title"), "description", page.get("description"),
                    "origin_url", page.get("url"), "cover", map("uri", "link_cover", "width", 200, "height", 200,
                            "url_list", list(map("url", "https://img.app.example/link_cover.png")))));
        });
        s.route("bds/openapi/get_auth/", request -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            s.table("upload_auths").add(map("token", token, "user_id", signedIn(request)));
            return map("AuthSha1", token);
        });
        s.route("bds/upload/image/", request -> {
            Map<String, Object> upload = upload(s, request, "image", "img/");
            int[] size = pictureSize((byte[]) upload.get("bytes"));
            upload.put("width", size[0]);
            upload.put("height", size[1]);
            return map("uri", upload.get("uri"));
        });
        s.route("bds/upload/video/", request -> {
            Map<String, Object> upload = upload(s, request, "video", "vid/");
            upload.put("vid", "v" + upload.get("upload_id"));
            int[] info = VideoEndpoints.probe((byte[]) upload.get("bytes"));
            upload.put("duration", info[0]);
            upload.put("width", info[1]);
            upload.put("height", info[2]);
            byte[] cover = ImageEndpoints.png(Math.max(1, info[1]), Math.max(1, info[2]), 0xff607d8b);
            s.route(coverUri(upload) + ".png", file -> new StandInServer.Raw(cover, "image/png"));
            return map("vid", upload.get("vid"), "cover_uri", coverUri(upload), "cover_url", coverUrl(upload));
        });
        s.route("bds/item/", request -> {
            long userId = signedIn(request);
            String text = request.params.getOrDefault("text", "");
            String images = uploaded(s, request.params.get("image_uris"), "uri");
            String video = uploaded(s, request.params.get("video_id"), "vid");
            String linkUrl = request.params.get("link_url");
            long id = s.nextId();
            Map<String, Object> item = map("item_id", id, "item_type", video != null ? 2 : linkUrl != null ? 3 : 1,
                    "author_id", userId, "create_time", System.currentTimeMillis() / 1000, "text", text,
                    "like_count", 0, "comment_count", 0, "image_uris", images, "video_id", video,
                    "link_url", linkUrl, "link_title", request.params.get("link_title"),
                    "link_icon", request.params.get("link_icon"), "link_description", request.params.get("link_description"));
            Matcher hashtag = HASHTAG.matcher(text);
            if (hashtag.find()) {
                Map<String, Object> tag = find(s.table("hashtags"), "name", hashtag.group(1));
                if (tag == null) {
                    tag = map("hashtag_id", s.nextId(), "name", hashtag.group(1));
                    s.table("hashtags").add(tag);
                }
                item.put("hashtag_id", tag.get("hashtag_id"));
            }
            s.table("items").add(item);
            return map("item_id", id, "data", map("item", map("share", map("share_url", "https://share.app.example/item/" + id + "/",
                    "title", text, "content", text, "image_url", "https://img.app.example/" + id + ".png"))));
        });
        s.route("bds/comment/post/", request -> {
            long userId = signedIn(request);
            Map<String, Object> item = find(s.table("items"), "item_id", id(request, "item_id"));
            if (item == null || num(item.get("status")) == 2) {
                throw new StandInServer.Refusal(1, "this item was deleted");
            }
            long id = s.nextId();
            s.table("comments").add(map("comment_id", id, "item_id", item.get("item_id"), "user_id", userId,
                    "text", request.params.getOrDefault("text", ""), "create_time", System.currentTimeMillis() / 1000,
                    "image_uris", uploaded(s, request.params.get("image_uris"), "uri"),
                    "video_id", uploaded(s, request.params.get("video_id"), "vid")));
            return map("comment_id", id, "reply_id", 0);
        });
        s.route("bds/reply/post/", request -> {
            long userId = signedIn(request);
            Map<String, Object> comment = find(s.table("comments"), "comment_id", id(request, "comment_id"));
            if (comment == null) {
                throw new StandInServer.Refusal(1, "this comment was deleted");
            }
            long id = s.nextId();
            s.table("replies").add(map("reply_id", id, "comment_id", comment.get("comment_id"),
                    "item_id", comment.get("item_id"), "user_id", userId, "text", request.params.getOrDefault("text", ""),
                    "create_time", System.currentTimeMillis() / 1000,
                    "image_uris", uploaded(s, request.params.get("image_uris"), "uri"),
                    "video_id", uploaded(s, request.params.get("video_id"), "vid")));
            return map("comment_id", comment.get("comment_id"), "reply_id", id);
        });
    }

    private static Map<String, Object> upload(StandInServer s, StandInServer.Request request, String kind, String folder) {
        Map<String, Object> auth = find(s.table("upload_auths"), "token", request.headers.getFirst("Authorization"));
        if (auth == null) {
            throw new StandInServer.Refusal(4001, "bad upload authorization");
        }
        if (num(auth.get("user_id")) != signedIn(request)) {
            throw new StandInServer.Refusal(4001, "the token belongs to another user");
        }
        byte[] bytes = request.files.get("file");
        if (bytes == null) {
            throw new StandInServer.Refusal(1, "no file");
        }
        Map<String, Object> upload = map("upload_id", s.nextId(), "kind", kind, "size", bytes.length, "bytes", bytes,
                "user_key", request.headers.getFirst("X-Upload-User-Key"), "user_id", auth.get("user_id"));
        upload.put("uri", folder + upload.get("upload_id"));
        s.route("bds/upload/file/" + upload.get("uri"), file -> new StandInServer.Raw(bytes, "application/octet-stream"));
        s.table("uploads").add(upload);
        return upload;
    }

    /**
     * The width and height of an uploaded picture, or 0 x 0 when it is no picture Java can read.
     */
    private static int[] pictureSize(byte[] bytes) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                return new int[]{reader.getWidth(0), reader.getHeight(0)};
            }
        } catch (IOException e) {
            // not a picture
        }
        return new int[2];
    }

    /**
     * An uploaded picture as the app reads an image, served back by bds/upload/file/.
     */
    static Map<String, Object> uploadedImage(StandInServer s, Object uri) {
        Map<String, Object> upload = find(s.table("uploads"), "uri", uri);
        return map("uri", uri, "width", upload.get("width"), "height", upload.get("height"),
                "url_list", Arrays.asList(map("url", FILES + uri)));
    }

    /**
     * The pictures a post, comment or reply was sent with (its "image_uris"), none when it has none.
     */
    static List<Object> uploadedImages(StandInServer s, Map<String, Object> row) {
        List<Object> images = new ArrayList<>();
        if (row.get("image_uris") != null) {
            for (String uri : ((String) row.get("image_uris")).split(",")) {
                images.add(uploadedImage(s, uri));
            }
        }
        return images;
    }

    /**
     * An uploaded video (its vid) as the app reads a video, with its cover.
     */
    static Map<String, Object> uploadedVideo(StandInServer s, Object vid) {
        Map<String, Object> upload = find(s.table("uploads"), "vid", vid);
        Map<String, Object> cover = map("uri", coverUri(upload), "width", upload.get("width"),
                "height", upload.get("height"), "url_list", Arrays.asList(map("url", coverUrl(upload))));
        return map("uri", vid, "width", upload.get("width"), "height", upload.get("height"),
                "duration", upload.get("duration"),
                "url_list", Arrays.asList(map("url", FILES + upload.get("uri"), "expires", 0)), "cover_image", cover);
    }

    /**
     * A comment's or reply's media in the fields the app reads: its pictures as "images" and
     * "image_thumbs" (type 2), or its video in the shape of an item's video with its cover
     * (type 3).
     */
    static void addMedia(StandInServer s, Map<String, Object> row, Map<String, Object> json) {
        if (row.get("image_uris") != null) {
            List<Object> images = uploadedImages(s, row);
            json.put("type", 2);
            json.put("images", images);
            json.put("image_thumbs", images);
        } else if (row.get("video_id") != null) {
            Map<String, Object> video = uploadedVideo(s, row.get("video_id"));
            json.put("type", 3);
            json.put("video", video);
            json.put("video_download", video);
            json.put("cover", video.get("cover_image"));
        }
    }

    /**
     * The cover of an uploaded video, as the upload answers it and comments serve it.
     */
    private static String coverUri(Map<String, Object> upload) {
        return "cover/" + upload.get("upload_id");
    }

    private static String coverUrl(Map<String, Object> upload) {
        return "https://img.app.example/" + coverUri(upload) + ".png";
    }

    /**
     * The comma-separated uris (or the vid) as sent, once each names an upload of this server.
     */
    static String uploaded(StandInServer s, String value, String key) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (String part : value.split(",")) {
            if (find(s.table("uploads"), key, part) == null) {
                throw new StandInServer.Refusal(1, "unknown upload " + part);
            }
        }
        return value;
    }

    private static long signedIn(StandInServer.Request request) {
        Object userId = request.session.get(UserEndpoints.VIEWER);
        if (!(userId instanceof Number) || ((Number) userId).longValue() <= 0) {
            throw new StandInServer.Refusal(11002, "not signed in");
        }
        return ((Number) userId).longValue();
    }

    private static long id(StandInServer.Request request, String key) {
        String value = request.params.get(key);
        if (value == null || value.isEmpty()) {
            throw new StandInServer.Refusal(1, key + " is missing");
        }
        return Long.parseLong(value);
    }

    private static List<Object> list(Object... values) {
        List<Object> list = new ArrayList<>();
        java.util.Collections.addAll(list, values);
        return list;
    }
}
