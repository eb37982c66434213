/*
 * Read-only Gson model of share data. Gson fills the title, description, cover image and
 * origin_url fields from JSON, and the class has no setters, so code can only read them through
 * the getters.
 */
package com.evsaria.android.module.publish.link;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.base.model.ImageModel;

public final class ShareInfo {

    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("cover")
    private ImageModel cover;

    @SerializedName("origin_url")
    private String originUrl;

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final ImageModel getCover() {
        return cover;
    }

    public final String getOriginUrl() {
        return originUrl;
    }
}
