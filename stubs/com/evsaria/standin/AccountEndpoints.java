/*
 * The stand-in server's endpoints for the passport host (sign-in by mobile number and SMS code,
 * picture captcha, mobile bind and change, third-party sign-in and bind, user info, logout, the
 * web sign-in page) and the app's own bds/user check-in, check-out and login recall.
 *
 * A plain stand-in: any well-formed number (11 digits from 1) gets a 4-digit code; the last code
 * sent to each number is kept in the "sms_codes" table, where a test reads it. One user is made
 * per number, in the "users" table. The signed-in user belongs to the client's session
 * cookie (StandInServer's), which the app's HTTP stack keeps. Numbers listed in the
 * "captcha_mobiles" table must first pass a picture captcha (risk control); the captcha's text
 * is kept in the session, under "captcha", and the last ones made in the "captchas" table. Passport replies are {"message":"success"|"error",
 * "data":{..}}; errors carry error_code, description and, for 1101-1103, a captcha picture.
 * Mobile numbers and codes come xor-encoded (mix_mode=1), as the app's StringUtils encodes them.
 * A WeChat auth code names its WeChat user by all but its last part (the request's transaction).
 */
package com.evsaria.standin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.evsaria.standin.StandInServer.map;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AccountEndpoints {
    /** A plain placeholder picture for every captcha: a small solid block. */
    private static final String CAPTCHA_PICTURE =
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAIAAAA8r+mnAAAAEUlEQVR4nGNwSJ2JFTFQTwIAuS0nwXq/VO0AAAAASUVORK5CYII=";
    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();

    static void install(StandInServer s) {
        s.route("passport/mobile/send_code/", request -> {
            String mobile = xor(request.params.get("mobile"));
            if (!wellFormed(mobile)) {
                return error(1, "The number is not a mobile number", null);
            }
            if (captchaRequired(s, mobile)) {
                String captcha = request.params.get("captcha");
                Object expected = request.session.get("captcha");
                if (captcha == null || expected == null || !captcha.equalsIgnoreCase((String) expected)) {
                    return error(captcha == null ? 1101 : 1103, "Type the characters in the picture",
                            newCaptcha(s.table("captchas"), request.session));
                }
                request.session.remove("captcha");
            }
            String code = String.format("%04d", RANDOM.nextInt(10000));
            s.table("sms_codes").removeIf(row -> mobile.equals(row.get("mobile")));
            s.table("sms_codes").add(map("mobile", mobile, "code", code, "type", request.params.get("type")));
            return success(map("retry_time", 60, "mobile", mask(mobile)));
        });
        s.route("passport/mobile/refresh_captcha/", request ->
                success(map("captcha", newCaptcha(s.table("captchas"), request.session).get("captcha"))));
        s.route("passport/mobile/sms_login/", request -> {
            String mobile = xor(request.params.get("mobile"));
            if (!codeMatches(s, mobile, xor(request.params.get("code")))) {
                return error(1202, "Wrong or expired code", null);
            }
            Map<String, Object> user = userByMobile(s, mobile);
            if (user == null) {
                user = newUser(s, mobile);
            }
            return signIn(request, user);
        });
        StandInServer.Endpoint bind = request -> {
            Map<String, Object> user = sessionUser(s, request);
            String mobile = xor(request.params.get("mobile"));
            if (user == null) {
                return error(1, "Not signed in", null);
            }
            if (!codeMatches(s, mobile, xor(request.params.get("code")))) {
                return error(1202, "Wrong or expired code", null);
            }
            Map<String, Object> owner = userByMobile(s, mobile);
            if (owner != null && owner != user) {
                return error(1001, "The number is bound to another account", null);
            }
            user.put("mobile", mobile);
            return success(account(user, request));
        };
        s.route("passport/mobile/bind/v1/", bind);
        s.route("passport/mobile/bind/v2/", bind);
        s.route("passport/mobile/validate_code/", request -> {
            Map<String, Object> user = sessionUser(s, request);
            if (user == null || !codeMatches(s, (String) user.get("mobile"), request.params.get("code"))) {
                return error(1202, "Wrong or expired code", null);
            }
            String ticket = UUID.randomUUID().toString();
            request.session.put("ticket", ticket);
            return success(map("ticket", ticket));
        });
        s.route("passport/mobile/change/", request -> {
            Map<String, Object> user = sessionUser(s, request);
            String mobile = xor(request.params.get("mobile"));
            if (user == null) {
                return error(1, "Not signed in", null);
            }
            if (!codeMatches(s, mobile, xor(request.params.get("code")))) {
                return error(1202, "Wrong or expired code", null);
            }
            if (userByMobile(s, mobile) != null) {
                return error(1001, "The number is bound to another account", null);
            }
            user.put("mobile", mobile);
            return success(account(user, request));
        });
        s.route("passport/auth/login_only/", request -> {
            String platform = request.params.get("platform");
            String openId = openId(request.params);
            Map<String, Object> user = userByConnect(s, platform, openId);
            if (user != null) {
                return signIn(request, user);
            }
            String profileKey = UUID.randomUUID().toString();
            s.table("passport_profiles").add(map("profile_key", profileKey, "platform", platform, "open_id", openId));
            Map<String, Object> data = map("error_code", 1011, "description", "Sign in with a mobile number first",
                    "profile_key", profileKey);
            return error(data);
        });
        s.route("passport/auth/bind/", request -> {
            Map<String, Object> user = sessionUser(s, request);
            if (user == null) {
                return error(1, "Not signed in", null);
            }
            String platform = request.params.get("platform");
            String openId = openId(request.params);
            String profileKey = request.params.get("profile_key");
            if (profileKey != null) {
                Map<String, Object> profile = null;
                for (Map<String, Object> row : s.table("passport_profiles")) {
                    if (profileKey.equals(row.get("profile_key"))) {
                        profile = row;
                    }
                }
                if (profile == null) {
                    return error(1, "Unknown profile", null);
                }
                platform = (String) profile.get("platform");
                openId = (String) profile.get("open_id");
            }
            Map<String, Object> owner = userByConnect(s, platform, openId);
            if (owner != null && owner != user) {
                return error(1030, "This account is bound to another user", null);
            }
            connects(user).put(platform, openId);
            return success(account(user, request));
        });
        s.route("passport/auth/unbind/", request -> {
            Map<String, Object> user = sessionUser(s, request);
            if (user == null || connects(user).remove(request.params.get("platform")) == null) {
                return error(1, "Not bound", null);
            }
            return success(map());
        });
        s.route("passport/user/info/", request -> {
            Map<String, Object> user = sessionUser(s, request);
            return user == null ? error(1, "Not signed in", null) : success(account(user, request));
        });
        s.route("passport/user/logout/", request -> {
            request.session.remove("user_id");
            String anonymous = UUID.randomUUID().toString().replace("-", "");
            request.session.put("session_key", anonymous);
            return raw(map("message", "success", "session_key", anonymous, "data", map()));
        });
        s.route("passport/web/web_login/", request -> new StandInServer.Raw(("<html><body>"
                + "<a id=\"login\" href=\"/passport/web/web_login/authorize/?platform=qzone_sns\">Sign in</a>"
                + "</body></html>").getBytes(UTF_8), "text/html; charset=utf-8"));
        s.route("passport/web/web_login/authorize/", request -> {
            String platform = request.params.get("platform");
            String openId = "web-" + request.headers.getFirst("Cookie");
            Map<String, Object> user = userByConnect(s, platform, openId);
            if (user == null) {
                user = newUser(s, "");
                connects(user).put(platform, openId);
            }
            signIn(request, user);
            String target = "snssdk1128://callback?session_key=" + request.session.get("session_key");
            return new StandInServer.Raw(("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + target
                    + "\"></head></html>").getBytes(UTF_8), "text/html; charset=utf-8");
        });

        s.route("bds/user/login_recall/", request -> map("text", "Sign in with your mobile number"));
        s.route("bds/user/check_in/", request -> {
            Map<String, Object> user = sessionUser(s, request);
            Map<String, Object> data = map("weixin_login", true);
            if (user != null && "1".equals(request.params.get("scene")) && !Boolean.TRUE.equals(user.get("welcomed"))) {
                user.put("welcomed", true);
                data.put("egg", map("title", "Welcome, " + user.get("name"), "content", "1 new post is waiting for you",
                        "button_text", "Have a look", "schema", "//main/home"));
            }
            return data;
        });
        s.store("bds/user/check_out/");
    }

    private static boolean wellFormed(String mobile) {
        return mobile != null && mobile.matches("1[0-9]{10}");
    }

    private static boolean captchaRequired(StandInServer s, String mobile) {
        for (Map<String, Object> row : s.table("captcha_mobiles")) {
            if (mobile.equals(row.get("mobile"))) {
                return true;
            }
        }
        return false;
    }

    /** A code matches when it is the last one sent to the number; it is used up then. */
    private static boolean codeMatches(StandInServer s, String mobile, String code) {
        for (Map<String, Object> row : s.table("sms_codes")) {
            if (row.get("mobile").equals(mobile) && row.get("code").equals(code)) {
                s.table("sms_codes").remove(row);
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> newCaptcha(List<Map<String, Object>> captchas, Map<String, Object> session) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append((char) ('a' + RANDOM.nextInt(26)));
        }
        session.put("captcha", text.toString());
        captchas.add(map("captcha", text.toString()));
        return map("captcha", CAPTCHA_PICTURE);
    }

    private static Map<String, Object> newUser(StandInServer s, String mobile) {
        long id = s.nextId();
        Map<String, Object> user = map("user_id", id, "mobile", mobile, "name", "User " + id,
                "description", "", "followers_count", 0, "followings_count", 0,
                "avatar_url", "", "connects", new java.util.LinkedHashMap<String, String>());
        s.table("users").add(user);
        return user;
    }

    private static Map<String, Object> userByMobile(StandInServer s, String mobile) {
        for (Map<String, Object> user : s.table("users")) {
            if (mobile.equals(user.get("mobile")) && !mobile.isEmpty()) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> userByConnect(StandInServer s, String platform, String openId) {
        for (Map<String, Object> user : s.table("users")) {
            if (openId != null && user.containsKey("connects") && openId.equals(connects(user).get(platform))) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> sessionUser(StandInServer s, StandInServer.Request request) {
        Object id = request.session.get("user_id");
        for (Map<String, Object> user : s.table("users")) {
            if (user.get("user_id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> connects(Map<String, Object> user) {
        return (Map<String, String>) user.get("connects");
    }

    private static String openId(Map<String, String> params) {
        String credential = params.containsKey("code") ? params.get("code") : params.get("access_token");
        if (credential == null) {
            return null;
        }
        int last = credential.lastIndexOf('-');
        return last > 0 ? credential.substring(0, last) : credential;
    }

    private static Object signIn(StandInServer.Request request, Map<String, Object> user) {
        request.session.put("user_id", user.get("user_id"));
        request.session.put("session_key", UUID.randomUUID().toString().replace("-", ""));
        return success(account(user, request));
    }

    private static Map<String, Object> account(Map<String, Object> user, StandInServer.Request request) {
        List<Map<String, Object>> connects = new ArrayList<>();
        for (String platform : connects(user).keySet()) {
            connects.add(map("platform", platform));
        }
        return map("user_id", user.get("user_id"), "session_key", request.session.get("session_key"),
                "mobile", user.get("mobile"), "name", user.get("name"), "avatar_url", user.get("avatar_url"),
                "connects", connects);
    }

    private static String mask(String mobile) {
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** Undoes StringUtils.encryptWithXor: hex of each UTF-8 byte xor 5. */
    static String xor(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ 5);
        }
        return new String(bytes, UTF_8);
    }

    private static StandInServer.Raw success(Map<String, Object> data) {
        return raw(map("message", "success", "data", data));
    }

    private static StandInServer.Raw error(int code, String description, Map<String, Object> extra) {
        Map<String, Object> data = map("error_code", code, "description", description);
        if (extra != null) {
            data.putAll(extra);
        }
        return error(data);
    }

    private static StandInServer.Raw error(Map<String, Object> data) {
        return raw(map("message", "error", "data", data));
    }

    private static StandInServer.Raw raw(Map<String, Object> reply) {
        return new StandInServer.Raw(GSON.toJson(reply).getBytes(UTF_8), "application/json; charset=utf-8");
    }
}
