/*
 * Supplies the activity and the share data that each ShareFactory reads when it builds a handler.
 */
package com.evsaria.android.share.registry;

import android.app.Activity;

public interface ShareContext {

    Activity getActivity();

    String getTitle();

    String getContent();

    String getLink();

    String getImageUrl();

}
