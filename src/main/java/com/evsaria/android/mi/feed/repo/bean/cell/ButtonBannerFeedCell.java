/*
 * Feed cell subclass carrying one ButtonBannerData parsed from the button key, with final
 * accessors so the pair cannot be overridden.
 */
package com.evsaria.android.mi.feed.repo.bean.cell;

import com.google.gson.annotations.SerializedName;

public final class ButtonBannerFeedCell extends AbsFeedCell {
    @SerializedName("button")
    private ButtonBannerData button;

    public final ButtonBannerData getButton() {
        return button;
    }

    public final void setButton(ButtonBannerData buttonBannerData) {
        this.button = buttonBannerData;
    }
}
