/*
 * Parses the account object of a passport reply into public fields; ResponseParser and
 * AsyncTaskBase.ResultParser both call fromJson on the reply's data object.
 */
package com.evsaria.sdk.account.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account in a passport reply's data: user_id, session_key, mobile, name, avatar_url and the
 * connected platforms.
 */
public class AccountInfo {
    public long userId;
    public String sessionKey;
    public String mobile;
    public String name;
    public String avatarUrl;
    public final List<String> platforms = new ArrayList<>();

    public static AccountInfo fromJson(JSONObject data) throws Exception {
        AccountInfo info = new AccountInfo();
        // getLong throws when user_id is missing or not a number, so the whole parse fails; the
        // strings below fall back to "" through optString.
        info.userId = data.getLong("user_id");
        info.sessionKey = data.optString("session_key");
        info.mobile = data.optString("mobile");
        info.name = data.optString("name");
        info.avatarUrl = data.optString("avatar_url");
        JSONArray connects = data.optJSONArray("connects");
        // A missing connects array leaves platforms empty; each entry must be an object with a
        // platform string, or getString throws.
        for (int i = 0; connects != null && i < connects.length(); i++) {
            info.platforms.add(connects.getJSONObject(i).getString("platform"));
        }
        return info;
    }
}
