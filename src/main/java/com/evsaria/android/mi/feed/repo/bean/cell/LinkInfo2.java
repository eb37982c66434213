/*
 * Link preview model with title, description, cover image and origin URL, filled either by Gson
 * through its annotations or by hand from an org.json JSONObject.
 */
package com.evsaria.android.mi.feed.repo.bean.cell;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.base.model.ImageModel;

import org.json.JSONObject;

public class LinkInfo2 {
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("cover")
    private ImageModel cover;
    @SerializedName("origin_url")
    private String originUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ImageModel getCover() {
        return cover;
    }

    public void setCover(ImageModel cover) {
        this.cover = cover;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    /**
     * Returns null for null input; otherwise it starts from createDefault and overwrites every
     * field, so the default cover is replaced by whatever ImageModel.fromJson returns.
     */
    public static LinkInfo2 fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        LinkInfo2 linkInfo = createDefault();
        // optString gives an empty string rather than null when a key is missing.
        linkInfo.setTitle(json.optString("title"));
        linkInfo.setDescription(json.optString("description"));
        linkInfo.setCover(ImageModel.fromJson(json.optJSONObject("cover"), true));
        linkInfo.setOriginUrl(json.optString("origin_url"));
        return linkInfo;
    }

    /**
     * Builds an instance whose cover is ImageModel.defaultObject() and whose text fields stay
     * null.
     */
    public static LinkInfo2 createDefault() {
        LinkInfo2 linkInfo = new LinkInfo2();
        linkInfo.setCover(ImageModel.defaultObject());
        return linkInfo;
    }
}
