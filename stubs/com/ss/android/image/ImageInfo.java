/*
 * Stand-in for the image library's ImageInfo: an image key, its URL list as JSON text
 * ([{"url":...}, ...]) and its size.
 */
package com.ss.android.image;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ImageInfo {
    public String mUri;
    public String mUrlList;
    public int mWidth;
    public int mHeight;
    public boolean mIsGif;

    public ImageInfo(String uri, String urlList, int width, int height) {
        mUri = uri;
        mUrlList = urlList;
        mWidth = width;
        mHeight = height;
    }

    /**
     * The entries of the JSON list, in order; null when the text is not a JSON list.
     */
    public static List<ImageUrl> extractImageUrlList(String uri, String urlList) {
        if (urlList == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(urlList);
            List<ImageUrl> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    result.add(new ImageUrl(item.optString("url", null)));
                }
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The first URL of the list; with none, the key itself when allowUri.
     */
    public static String getUrlFromImageInfo(ImageInfo info, boolean allowUri) {
        if (info == null) {
            return null;
        }
        List<ImageUrl> urls = extractImageUrlList(info.mUri, info.mUrlList);
        if (urls != null && !urls.isEmpty() && urls.get(0).url != null) {
            return urls.get(0).url;
        }
        return allowUri ? info.mUri : null;
    }
}
