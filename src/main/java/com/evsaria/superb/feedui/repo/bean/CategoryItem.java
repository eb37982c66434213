/*
 * Holds one channel entry that Gson reads from JSON. The SerializedName keys map list_type,
 * list_name and event_name onto the fields, and the class is Serializable so an entry can be
 * written with Java serialization.
 */
package com.evsaria.superb.feedui.repo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 功能：频道列表的item
 */
public final class CategoryItem implements Serializable {

    /**
     * Gson leaves this at 0 when list_type is absent from the JSON.
     */
    @SerializedName("list_type")
    private int listType;  // 列表类型

    @SerializedName("list_name")
    private String listName;

    @SerializedName("event_name")
    private String eventName;

    public final int getListType() {
        return listType;
    }

    public final void setListType(int listType) {
        this.listType = listType;
    }

    public final String getListName() {
        return listName;
    }

    public final void setListName(String listName) {
        this.listName = listName;
    }

    public final String getEventName() {
        return eventName;
    }

    public final void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
