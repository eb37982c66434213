package com.evsaria.android.m_message.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DroppedIds {
    @SerializedName("dropped_item_ids")
    public List<Long> droppedItemIds;
}
