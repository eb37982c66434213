package com.evsaria.android.web.scheme;

import android.content.Context;

/**
 * Opens the links of one URL scheme that pages lead to.
 */
public interface SchemeHandler {
    String getScheme();

    boolean handle(Context context, String url);
}
