/*
 * Holds an image description that Gson fills from JSON keys such as url_list and is_gif, and
 * converts it into the image library's ImageInfo. fromJson falls back to a default object with an
 * empty URL list when parsing throws. toImageInfo turns the URL list back into a JSON string for
 * the ImageInfo constructor.
 */
package com.evsaria.android.base.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ss.android.image.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageModel implements Serializable {
    @SerializedName("uri")
    private String uri;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    @SerializedName("url_list")
    private List<ImageUrlModel> urlList;
    @SerializedName("is_gif")
    private boolean isGif;
    @SerializedName("download_list")
    private List<ImageUrlModel> downloadList;

    public ImageModel() {
    }

    /**
     * Wraps each plain URL in an ImageUrlModel. The list is always created, so a null or empty
     * input gives an empty urlList, never null, while uri, width and height keep their defaults.
     */
    public ImageModel(List<String> urls) {
        urlList = new ArrayList<>();
        if (urls != null && urls.size() > 0) {
            for (String url : urls) {
                ImageUrlModel urlModel = new ImageUrlModel();
                urlModel.setUrl(url);
                urlList.add(urlModel);
            }
        }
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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public List<ImageUrlModel> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<ImageUrlModel> urlList) {
        this.urlList = urlList;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    public List<ImageUrlModel> getDownloadList() {
        return downloadList;
    }

    /**
     * Returns null only for a null input. If Gson throws, the defaultObject with an empty urlList
     * is returned. After a successful parse, keys missing from the JSON leave their fields null or
     * zero.
     */
    public static ImageModel fromJson(JSONObject jsonObject, boolean forceResult) {
        if (jsonObject == null) {
            return null;
        }
        String str = jsonObject.toString();
        Gson gson = new Gson();
        ImageModel result = defaultObject();
        try {
            result = gson.fromJson(str, ImageModel.class);
        } catch (Exception e) {
        }
        return result;
    }

    public ImageInfo toImageInfo() {
        // The URL list reaches ImageInfo as a JSON array string, so a single URL becomes a
        // one-element array. A null urlList becomes the text "null".
        String json = new Gson().toJson(urlList);
        ImageInfo imageInfo = new ImageInfo(uri, json, width, height);
        imageInfo.mIsGif = isGif;
        return imageInfo;
    }

    /**
     * Returns null for a null list, otherwise one ImageInfo per model in the same order. A null
     * element throws NullPointerException.
     */
    public static List<ImageInfo> transformImageInfoList(List<ImageModel> imageModelList) {
        List<ImageInfo> imageInfos = null;
        if (imageModelList == null) {
            return null;
        }
        imageInfos = new ArrayList<>();
        for (ImageModel imageModel : imageModelList) {
            imageInfos.add(imageModel.toImageInfo());
        }

        return imageInfos;
    }

    /**
     * Only urlList gets an empty list; downloadList and uri stay null.
     */
    public static ImageModel defaultObject() {
        ImageModel result = new ImageModel();
        result.urlList = new ArrayList<>();
        return result;
    }
}
