/*
 * The stand-in server's profile endpoints: the upload authorisation the profile editor asks for
 * before it hands an avatar to the uploader (bds/openapi/get_auth/). It needs a signed-in
 * session, else status 11002; each grant is a row {user_id, auth} of "upload_auths", so an upload
 * endpoint can check the value it is sent. The profiles themselves, follows and the follow lists
 * are UserEndpoints'; a user's posts are FeedEndpoints'.
 */
package com.evsaria.standin;

import java.security.MessageDigest;
import java.util.Map;

import static com.evsaria.standin.StandInServer.map;

public class ProfileEndpoints {

    static void install(StandInServer s) {
        s.route("bds/openapi/get_auth/", request -> {
            Object viewer = request.session.get(UserEndpoints.VIEWER);
            if (!(viewer instanceof Number) || ((Number) viewer).longValue() <= 0) {
                throw new StandInServer.Refusal(11002, "not signed in");
            }
            long userId = ((Number) viewer).longValue();
            String auth = sha1(userId + ":" + s.nextId());
            Map<String, Object> row = map("user_id", userId, "auth", auth);
            s.table("upload_auths").add(row);
            return map("AuthSha1", auth);
        });
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
