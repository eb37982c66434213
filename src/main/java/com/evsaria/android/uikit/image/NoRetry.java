/*
 * Fresco retry manager whose shouldRetryOnTap always answers false.
 */
package com.evsaria.android.uikit.image;

import com.facebook.drawee.components.RetryManager;

public class NoRetry extends RetryManager {
    @Override
    public boolean shouldRetryOnTap() {
        return false;
    }
}
