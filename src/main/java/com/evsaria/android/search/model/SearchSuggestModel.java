/*
 * Gson model for the suggestion response; the JSON field keywords fills the list of suggested
 * strings.
 */
package com.evsaria.android.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchSuggestModel {

    @SerializedName("keywords")
    private List<String> keywords; // 关键字

    public List<String> getKeywords() {
        return keywords;
    }
}
