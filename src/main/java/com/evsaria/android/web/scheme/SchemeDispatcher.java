package com.evsaria.android.web.scheme;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Hands a page's link to the handler registered for its scheme.
 */
public class SchemeDispatcher {
    private final Context context;

    public SchemeDispatcher(Context context) {
        this.context = context;
    }

    /**
     * True when a handler took the link, so the page does not load it.
     */
    public boolean dispatch(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        SchemeHandler handler = SchemeRegistry.getInstance().get(Uri.parse(url).getScheme());
        return handler != null && handler.handle(context, url);
    }
}
