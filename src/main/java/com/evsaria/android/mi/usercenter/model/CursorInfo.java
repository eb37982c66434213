/*
 * Gson-mapped paging state from the refresh_cursor, loadmore_cursor and has_more keys. A missing
 * key leaves the Java default, so an empty object reads as cursors 0 and 0 with hasMore false. The
 * setters overwrite the values directly.
 */
package com.evsaria.android.mi.usercenter.model;

import com.google.gson.annotations.SerializedName;

public class CursorInfo {

    @SerializedName("refresh_cursor")
    private long refreshCursor;

    @SerializedName("loadmore_cursor")
    private long loadMoreCursor;

    @SerializedName("has_more")
    private boolean hasMore;

    public long getRefreshCursor() {
        return refreshCursor;
    }

    public void setRefreshCursor(long refreshCursor) {
        this.refreshCursor = refreshCursor;
    }

    public long getLoadMoreCursor() {
        return loadMoreCursor;
    }

    public void setLoadMoreCursor(long loadMoreCursor) {
        this.loadMoreCursor = loadMoreCursor;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
