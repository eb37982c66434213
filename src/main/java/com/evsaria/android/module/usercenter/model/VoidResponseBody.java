package com.evsaria.android.module.usercenter.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server envelope without data: status 0 is success, any other status carries the prompt.
 */
public class VoidResponseBody {

    @SerializedName("status_code")
    private int statusCode;

    @SerializedName("prompt")
    private String prompt;

    public int getStatusCode() {
        return statusCode;
    }

    public String getPrompt() {
        return prompt;
    }
}
