/*
 * Implements GeckoListener by writing one debug line per finished channel under the tag "Gecko",
 * saying whether that channel changed.
 */
package com.evsaria.android.web.gecko;

import com.evsaria.common.utility.Logger;
import com.evsaria.ies.geckoclient.GeckoListener;

/**
 * Logs the outcome of each offline-package update.
 */
public class GeckoLogListener implements GeckoListener {
    @Override
    public void onUpdateFinish(String channel, boolean updated) {
        Logger.d("Gecko", "channel " + channel + (updated ? " updated" : " up to date"));
    }
}
