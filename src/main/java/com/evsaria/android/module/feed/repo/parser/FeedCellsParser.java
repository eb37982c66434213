package com.evsaria.android.module.feed.repo.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evsaria.android.module.feed.repo.api.ItemStats;
import com.evsaria.android.utils.json.JsonResultParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "stats" array of bds/item/stats_data/, one entry per requested item id in the order
 * they were sent. A missing array gives an empty list.
 */
public class FeedCellsParser extends JsonResultParser<List<ItemStats>> {

    private Gson gson = new Gson();

    @Override
    public List<ItemStats> parseData(JSONObject data) throws JSONException {
        JSONArray stats = data.optJSONArray("stats");
        if (stats == null) {
            return new ArrayList<>();
        }
        return gson.fromJson(stats.toString(), new TypeToken<List<ItemStats>>() {
        }.getType());
    }
}
