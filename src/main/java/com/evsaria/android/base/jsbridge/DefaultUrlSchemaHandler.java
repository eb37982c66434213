/*
 * Hands URIs whose scheme is bds, compared case-insensitively, to the app Router.
 */
package com.evsaria.android.base.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evsaria.common.utility.Logger;
import com.evsaria.android.web.scheme.SchemeHandler;
import com.evsaria.router.Router;

public class DefaultUrlSchemaHandler implements SchemeHandler {
    @Override
    public String getScheme() {
        return "bds";
    }

    @Override
    public boolean handle(Context context, String schema) {
        if (TextUtils.isEmpty(schema)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(schema);
            String scheme = uri.getScheme().toLowerCase();
            // Any non-empty input returns true, whether or not the scheme matched. A string
            // without a scheme makes getScheme return null, which throws inside the try, is logged
            // and also returns true.
            if (getScheme().equals(scheme)) {
                Router.open(context, schema).navigate();
            }
            return true;
        } catch (Exception e) {
            Logger.e("DefaultUrlSchemaHandler", "handleUrl", e);
        }
        return true;
    }
}
