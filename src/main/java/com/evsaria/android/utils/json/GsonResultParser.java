/*
 * Supplies the data step of JsonResultParser by having a new Gson map the data object's JSON text
 * onto the class given at construction.
 */
package com.evsaria.android.utils.json;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GsonResultParser<T> extends JsonResultParser<T> {
    private Class<T> type;

    public GsonResultParser(Class<T> cls) {
        this.type = cls;
    }

    @Override
    public T parseData(JSONObject jSONObject) {
        return new Gson().fromJson(jSONObject.toString(), this.type);
    }
}
