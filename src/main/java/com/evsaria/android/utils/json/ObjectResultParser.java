/*
 * Returns the data object as its raw JSON string instead of mapping it to a type; the raw
 * supertype makes the result an Object.
 */
package com.evsaria.android.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectResultParser extends JsonResultParser {
    @Override
    public Object parseData(JSONObject jSONObject) throws JSONException {
        return toJsonString(jSONObject);
    }

    public String toJsonString(JSONObject jSONObject) {
        return jSONObject != null ? jSONObject.toString() : null;
    }
}
