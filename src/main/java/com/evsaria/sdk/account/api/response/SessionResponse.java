/*
 * Response carrying a session key that stays null until setSessionKey stores one; its error fields
 * are inherited.
 */
package com.evsaria.sdk.account.api.response;

public class SessionResponse extends ApiResponse {

    private String sessionKey;

    public SessionResponse(boolean success, int code) {
        super(success, code);
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
