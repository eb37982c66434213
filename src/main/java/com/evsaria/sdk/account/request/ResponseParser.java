package com.evsaria.sdk.account.request;

import com.evsaria.sdk.account.entity.AccountInfo;

import org.json.JSONObject;

/**
 * Reads the account a successful passport reply carries in its data.
 */
public class ResponseParser {
    public static AccountInfo parseAccountInfo(JSONObject json, JSONObject data) throws Exception {
        return AccountInfo.fromJson(data);
    }
}
