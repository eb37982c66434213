/*
 * Callback with one method that receives the new boolean state of the auto Wi-Fi setting.
 */
package com.evsaria.android.base.profile.callback;

public interface WifiAutoListener {
    void onAutoWifiChanged(boolean isOpen);
}
