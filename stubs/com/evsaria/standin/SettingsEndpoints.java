/*
 * The settings part of the stand-in back end: the update check and feedback. The update check
 * (check_version/v6/) answers with the newest row of "app_versions" {app_id, version_code,
 * version_name, whats_new, download_url, force_update, delay} for the app id when its
 * version_code is above the one asked about, else with no data; the table starts empty, so the
 * app is up to date until a test adds a version. Feedback: an uploaded image is kept in
 * "feedback_images" {uri, bytes} and answered with its web_uri; a message is kept in "feedbacks"
 * {content, appkey, contact, image_uri, time}. A favourite list, the own posts and deleting a post
 * are FeedEndpoints' (bds/user/favorite/, bds/user/publish_list/, bds/item/delete/).
 */
package com.evsaria.standin;

import java.util.Map;

import static com.evsaria.standin.StandInServer.map;

public class SettingsEndpoints {

    static void install(StandInServer s) {
        s.route("check_version/v6/", request -> {
            long asked = Long.parseLong(request.params.getOrDefault("version_code", "0"));
            Map<String, Object> newest = null;
            for (Map<String, Object> version : s.table("app_versions")) {
                long code = ((Number) version.get("version_code")).longValue();
                if (String.valueOf(version.get("app_id")).equals(request.params.get("app_id")) && code > asked
                        && (newest == null || code > ((Number) newest.get("version_code")).longValue())) {
                    newest = version;
                }
            }
            return newest == null ? map() : newest;
        });
        s.route("2/data/upload_image/", request -> {
            byte[] image = request.files.get("image");
            if (image == null || image.length == 0) {
                throw new StandInServer.Refusal(1, "no image");
            }
            String uri = "feedback/" + s.nextId();
            s.table("feedback_images").add(map("uri", uri, "bytes", image));
            return map("web_uri", uri);
        });
        s.route("feedback/1/post_message/", request -> {
            String content = request.params.get("content");
            if (content == null || content.trim().isEmpty()) {
                throw new StandInServer.Refusal(1, "no content");
            }
            s.table("feedbacks").add(map("content", content, "appkey", request.params.get("appkey"),
                    "contact", request.params.get("contact"), "image_uri", request.params.get("image_uri"),
                    "time", System.currentTimeMillis() / 1000));
            return map();
        });
    }
}
