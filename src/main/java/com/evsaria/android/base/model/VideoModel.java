/*
 * Describes a video read by Gson: its uri, size, duration as a double, a list of playable URLs
 * with expiry values, and a cover image held as an ImageModel. fromJson returns the empty-list,
 * empty-cover default only when parsing throws. VideoModel and VideoUrl are Serializable, which
 * relies on the cover ImageModel also being Serializable.
 */
package com.evsaria.android.base.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoModel implements Serializable {
    @SerializedName("uri")
    private String uri;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    @SerializedName("duration")
    private double duration;
    @SerializedName("url_list")
    private List<VideoUrl> urlList;
    @SerializedName("cover_image")
    private ImageModel mCoverImage;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<VideoUrl> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<VideoUrl> urlList) {
        this.urlList = urlList;
    }

    public ImageModel getCoverImage() {
        return mCoverImage;
    }

    public void setCoverImage(ImageModel coverImage) {
        mCoverImage = coverImage;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * One playable address. expires is stored exactly as read from the JSON and is not interpreted
     * here.
     */
    public static class VideoUrl implements Serializable {
        @SerializedName("url")
        private String url;
        @SerializedName("expires")
        private int expires;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getExpires() {
            return expires;
        }

        public void setExpires(int expires) {
            this.expires = expires;
        }
    }

    /**
     * Returns null for a null input and the parsed object otherwise. Keys absent from the JSON,
     * such as cover_image, leave their fields null instead of taking the defaults.
     */
    public static VideoModel fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Gson gson = new Gson();
        VideoModel videoModel = defaultObject();
        try {
            videoModel = gson.fromJson(jsonObject.toString(), VideoModel.class);
        } catch (Exception ignore) {
        }
        return videoModel;
    }

    /**
     * The cover default is itself an ImageModel default, so getCoverImage().getUrlList() is empty
     * rather than null on this object.
     */
    public static VideoModel defaultObject() {
        VideoModel result = new VideoModel();
        result.urlList = new ArrayList<>();
        result.mCoverImage = ImageModel.defaultObject();
        return result;
    }
}
