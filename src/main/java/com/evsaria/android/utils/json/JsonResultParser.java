/*
 * Parses a response envelope with status_code, prompt and data fields into an ApiResult.
 * Subclasses supply only parseData, which turns the data object into the typed value.
 */
package com.evsaria.android.utils.json;

import android.text.TextUtils;

import com.evsaria.android.utils.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResultParser<T> implements ResultParser<T> {
    @Override
    public ApiResult<T> parse(String str) {
        ApiResult<T> apiResult;
        try {
            if (TextUtils.isEmpty(str)) {
                return ApiResult.invalid();
            }
            JSONObject jSONObject = new JSONObject(str);
            // A missing status_code reads as -1, so the response is treated as an error.
            int optInt = jSONObject.optInt("status_code", -1);
            String optString = jSONObject.optString("prompt");
            // Only 0 means success; with no data object, success carries a null value.
            if (optInt == 0) {
                T t = null;
                JSONObject optJSONObject = jSONObject.optJSONObject("data");
                if (optJSONObject != null) {
                    t = parseData(optJSONObject);
                }
                return ApiResult.success(optString, t);
            }
            apiResult = ApiResult.error(optInt, optString, null);
            return apiResult;
        } catch (JSONException unused) {
            apiResult = ApiResult.invalid();
        }
        return apiResult;
    }

    public abstract T parseData(JSONObject jSONObject) throws JSONException;
}
