/*
 * Base Gson model for one feed entry, holding the type code, id, display time, attached MixComment
 * and request id shared by every cell subclass; it implements CellData and Serializable.
 */
package com.evsaria.android.mi.feed.repo.bean.cell;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.mi.feed.repo.bean.comment.MixComment;
import com.evsaria.superb.dockerbase.context.CellData;

import java.io.Serializable;

public abstract class AbsFeedCell implements CellData, Serializable {
    /**
     * These are the codes for cellType, and the numbering jumps from 4 to 10.
     */
    public static final int CELL_TYPE_UNKNOWN = 0;
    public static final int CELL_TYPE_ITEM = 1;
    public static final int CELL_TYPE_AD = 2;
    public static final int CELL_TYPE_USER = 3;
    public static final int CELL_TYPE_USER_COMMENT = 4;
    public static final int CELL_TYPE_BANNER = 10;
    public static final int CELL_TYPE_BUTTON = 11;

    @SerializedName("cell_type")
    private int cellType;

    /**
     * Satisfies CellData with the raw cell_type value, which is a plain int and may fall outside
     * the listed codes.
     */
    @Override
    public int getCellType() {
        return cellType;
    }

    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    @SerializedName("cell_id")
    private long cellId;
    @SerializedName("display_time")
    private long displayTime;

    public long getCellId() {
        return cellId;
    }

    public void setCellId(long cellId) {
        this.cellId = cellId;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(long displayTime) {
        this.displayTime = displayTime;
    }

    @SerializedName("comment")
    private MixComment mixComment;

    public MixComment getMixComment() {
        return mixComment;
    }

    public void setMixComment(MixComment mixComment) {
        this.mixComment = mixComment;
    }

    @SerializedName("request_id")
    private String requestId = "";

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
