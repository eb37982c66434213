/*
 * Wraps the channel list that Gson reads from the channel_model key. The getter returns the stored
 * list itself, which stays null when that key is missing.
 */
package com.evsaria.superb.feedui.repo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：频道列表
 */
public final class CategoryListModel implements Serializable {

    @SerializedName("channel_model")
    private List<CategoryItem> categoryItems;

    public final List<CategoryItem> getCategoryItems() {
        return categoryItems;
    }

    public final void setCategoryItems(List<CategoryItem> categoryItems) {
        this.categoryItems = categoryItems;
    }
}
