/*
 * Response carrying the account, avatar URL, name and email as public fields. The token is kept
 * private behind a getter and setter. All of them stay null until assigned.
 */
package com.evsaria.sdk.account.api.response;

import com.evsaria.sdk.account.entity.AccountInfo;

public class UserResponse extends ApiResponse {

    public AccountInfo user;

    public String avatarUrl;
    public String name;
    public String email;

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserResponse(boolean success, int requestCode) {
        super(success, requestCode);
    }

}
