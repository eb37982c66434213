/*
 * Opens the native image gallery for a list of images sent by the page. handle turns each entry of
 * the images array into an ImageModel. It then routes to //image/gallery with the list, the start
 * index and an extras Bundle built by parseExtJsonToBundle from gd_ext_json. An absent or empty
 * images array opens nothing and marks the response pending.
 */
package com.evsaria.android.base.jsbridge;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.web.bridge.JsPlugin;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.ies.web.jsbridge.JsBridge;
import com.evsaria.ies.web.jsbridge.JsRequest;
import com.evsaria.router.Router;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageGalleryHandler implements JsPlugin {
    private WeakReference<Context> contextRef;

    @Override
    public void attach(WeakReference<Context> context, JsBridge jsBridge) {
        contextRef = context;
    }

    @Override
    public void handle(JsRequest request, JSONObject response) throws Exception {
        if (contextRef.get() != null) {
            JSONArray imagesJson = request.data.optJSONArray("images");
            if (imagesJson != null && imagesJson.length() > 0) {
                ArrayList<ImageModel> imgs = new ArrayList<>();
                for (int i = 0; i < imagesJson.length(); i++) {
                    // Entries for which fromJson returns null are skipped, and index is passed
                    // through as sent, not adjusted for them.
                    ImageModel img = ImageModel.fromJson(imagesJson.getJSONObject(i), false);
                    if (img != null) {
                        imgs.add(img);
                    }
                }
                // optInt gives 0 when index is missing or not numeric.
                int index = request.data.optInt("index");
                String extJson = request.data.optString("gd_ext_json");
                Bundle bundle = parseExtJsonToBundle(extJson);
                Router.open(contextRef.get(), "//image/gallery")
                        .withParam("images", imgs)
                        .withParam("position", index)
                        .withParam("__bundle_app_log_key_", bundle)
                        .navigate();
                JsResponseHelper.markSuccess(response);
            } else {
                JsResponseHelper.markPending(response);
            }
        }
    }

    /**
     * Returns null for an empty string, otherwise a Bundle of string values. JSON that Gson cannot
     * parse is printed and yields an empty Bundle, not null. Gson reads numbers as Double, so
     * {"rank":3} becomes rank="3.0". A null value is stored as null rather than as the text null.
     */
    public static Bundle parseExtJsonToBundle(String extJson) {
        Bundle params;
        if (StringUtils.isEmpty(extJson)) {
            params = null;
        } else {
            params = new Bundle();
            Gson mGson = new Gson();
            try {
                Map<String, Object> map = mGson.fromJson(extJson, HashMap.class);
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        Object value = entry.getValue();
                        params.putString(entry.getKey(), value == null ? null : String.valueOf(value));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return params;
    }
}
