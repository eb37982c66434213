/*
 * Pairs a page of followed hashtag entries with the cursor state for paging. The constructor
 * stores both references as given, with no copy or null check, and the setters replace them; under
 * Gson's default naming the JSON keys would be "hashtags" and "cursor".
 */
package com.evsaria.android.mi.usercenter.model;

import java.util.List;

public class FollowingHashTagListInfo {

    private List<HashTagSchemaInfo> hashtags;

    private CursorInfo cursor;

    public FollowingHashTagListInfo(List<HashTagSchemaInfo> hashTagList, CursorInfo cursorInfo) {
        hashtags = hashTagList;
        cursor = cursorInfo;
    }

    public List<HashTagSchemaInfo> getHashtags() {
        return hashtags;
    }

    public void setHashtags(List<HashTagSchemaInfo> hashtags) {
        this.hashtags = hashtags;
    }

    public CursorInfo getCursor() {
        return cursor;
    }

    public void setCursor(CursorInfo cursor) {
        this.cursor = cursor;
    }
}
