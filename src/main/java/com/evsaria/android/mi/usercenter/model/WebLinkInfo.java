/*
 * Serializable, Gson-mapped web link: title, origin URL, description and a cover image, taken from
 * the keys in each annotation. Absent keys leave null. defaultObject fills only the cover with
 * ImageModel.defaultObject, so the cover is non-null while the three strings stay null.
 */
package com.evsaria.android.mi.usercenter.model;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.base.model.ImageModel;

import java.io.Serializable;

public class WebLinkInfo implements Serializable {

    /**
     * The JSON key is "title"; the accessors use the name WebTitle.
     */
    @SerializedName("title")
    private String mWebTitle;

    /**
     * Filled from "origin_url"; read through getOriginUrl.
     */
    @SerializedName("origin_url")
    private String mOriginUrl;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("cover")
    private ImageModel coverImage;

    public String getWebTitle() {
        return mWebTitle;
    }

    public void setWebTitle(String mWebTitle) {
        this.mWebTitle = mWebTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public ImageModel getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(ImageModel coverImage) {
        this.coverImage = coverImage;
    }

    public String getOriginUrl() {
        return mOriginUrl;
    }

    public void setOriginUrl(String mOriginUrl) {
        this.mOriginUrl = mOriginUrl;
    }

    /**
     * Used by LinkInfo.defaultObject, which is how a default LiteFeedItem ends up with a non-null
     * cover under its link.
     */
    public static WebLinkInfo defaultObject() {
        WebLinkInfo item = new WebLinkInfo();
        item.coverImage = ImageModel.defaultObject();
        return item;
    }
}
