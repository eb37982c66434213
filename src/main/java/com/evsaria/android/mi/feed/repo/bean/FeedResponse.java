/*
 * Gson model of one feed page: the cells under data, a paging cursor, an optional tip, a hashtag
 * profile, a sound flag and a response version. Cursor stores two positions, one for refresh and
 * one for load-more, and getCursor hands out a stored instance so callers edit it in place.
 */
package com.evsaria.android.mi.feed.repo.bean;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.base.model.UserProfileModel;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;

import java.util.List;

public class FeedResponse {

    @SerializedName("version")
    private int version = 1;
    @SerializedName("cursor")
    private Cursor cursor;
    @SerializedName("data")
    private List<AbsFeedCell> cells;
    @SerializedName("tips")
    private String tips;
    /**
     * Parsed from hashtag_info into a UserProfileModel and returned as stored, possibly null.
     */
    @SerializedName("hashtag_info")
    private UserProfileModel hashtagInfo;
    /**
     * False when the key is absent, since boolean fields start false.
     */
    @SerializedName("play_sound")
    private boolean playSound;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Never returns null. A missing cursor is replaced by a stored empty Cursor (hasMore false,
     * both cursors 0), so later edits to it persist.
     */
    public Cursor getCursor() {
        if (cursor == null) {
            cursor = new Cursor();
        }
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public List<AbsFeedCell> getCells() {
        return cells;
    }

    public void setCells(List<AbsFeedCell> cells) {
        this.cells = cells;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public UserProfileModel getHashtagInfo() {
        return hashtagInfo;
    }

    public void setHashtagInfo(UserProfileModel hashtagInfo) {
        this.hashtagInfo = hashtagInfo;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    /**
     * Each cursor value has two getter and setter names: the Max pair reads and writes
     * refreshCursor, and the Min pair reads and writes loadMoreCursor; for example,
     * setMaxCursor(5) makes getRefreshCursor() return 5.
     */
    public static class Cursor {
        @SerializedName("has_more")
        private boolean hasMore;
        @SerializedName("loadmore_cursor")
        private long loadMoreCursor;
        @SerializedName("refresh_cursor")
        private long refreshCursor;

        /**
         * isHasMore, hasMore and getHasMore all return the same has_more field.
         */
        public boolean isHasMore() {
            return hasMore;
        }

        public boolean hasMore() {
            return hasMore;
        }

        public boolean getHasMore() {
            return hasMore;
        }

        public long getMaxCursor() {
            return refreshCursor;
        }

        public void setMaxCursor(long maxCursor) {
            this.refreshCursor = maxCursor;
        }

        public long getMinCursor() {
            return loadMoreCursor;
        }

        public void setMinCursor(long minCursor) {
            this.loadMoreCursor = minCursor;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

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

    }
}
