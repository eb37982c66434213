/*
 * Receives a result string together with a success flag.
 */
package com.evsaria.android.i_sharecontroller.config;

public interface ShareResultCallback {
    void onResult(String result, boolean success);
}
