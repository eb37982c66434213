package com.evsaria.android.m_account.user;

import com.evsaria.sdk.account.entity.AccountInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account as the app keeps it: id, session key, mobile number and the connected
 * platforms.
 */
public class UserSession {
    private long userId;
    private String sessionKey;
    private String mobile;
    private final List<String> connectPlatforms = new ArrayList<>();

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public List<String> getConnectPlatforms() {
        return connectPlatforms;
    }

    public List<String> getPlatforms() {
        return connectPlatforms;
    }

    public void addConnectPlatform(String platform) {
        if (platform != null && !platform.isEmpty() && !connectPlatforms.contains(platform)) {
            connectPlatforms.add(platform);
        }
    }

    public void removeConnectPlatform(String platform) {
        connectPlatforms.remove(platform);
    }

    /**
     * The user of a passport user/info reply's data; null when it holds no user.
     */
    public static UserSession fromJson(JSONObject data) {
        if (data == null || data.optLong("user_id") == 0) {
            return null;
        }
        UserSession session = new UserSession();
        session.userId = data.optLong("user_id");
        session.sessionKey = data.optString("session_key");
        session.mobile = data.optString("mobile");
        JSONArray connects = data.optJSONArray("connects");
        for (int i = 0; connects != null && i < connects.length(); i++) {
            JSONObject connect = connects.optJSONObject(i);
            if (connect != null) {
                session.addConnectPlatform(connect.optString("platform"));
            }
        }
        return session;
    }

    public static UserSession fromAccount(AccountInfo info) {
        if (info == null) {
            return null;
        }
        UserSession session = new UserSession();
        session.userId = info.userId;
        session.sessionKey = info.sessionKey;
        session.mobile = info.mobile;
        for (String platform : info.platforms) {
            session.addConnectPlatform(platform);
        }
        return session;
    }

    @Override
    public String toString() {
        return "UserSession{userId=" + userId + ", mobile=" + mobile + ", platforms=" + connectPlatforms + "}";
    }
}
