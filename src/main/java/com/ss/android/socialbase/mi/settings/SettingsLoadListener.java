/*
 * Callback that receives the fetched app settings, or null when a fetch fails.
 */
package com.ss.android.socialbase.mi.settings;

import org.json.JSONObject;

public interface SettingsLoadListener {
    void onSettingsLoaded(JSONObject settings);
}
