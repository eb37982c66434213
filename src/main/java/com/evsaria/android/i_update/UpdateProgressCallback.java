/*
 * Single-method listener registered through UpdateService.setProgressCallback to receive update
 * progress as an int.
 */
package com.evsaria.android.i_update;

public interface UpdateProgressCallback {

    void onProgress(int progress);
}
