/*
 * Gson model for the hot-search response; it maps the JSON field hot_keywords to a list of
 * strings.
 */
package com.evsaria.android.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchHotModel {

    @SerializedName("hot_keywords")
    private List<String> hotKeywords; // 热词

    public List<String> getHotKeywords() {
        return hotKeywords;
    }
}
