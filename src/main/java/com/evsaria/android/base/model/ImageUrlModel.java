/*
 * A single URL value that Gson reads from and writes to the "url" key; it is Serializable with a
 * fixed version id.
 */
package com.evsaria.android.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of an image's URL list.
 */
public class ImageUrlModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
