package com.evsaria.android.shell.network;

import com.ss.android.socialbase.basenetwork.HttpRequest;

/**
 * Told of every response whose status_code is not 0.
 */
public interface NetworkResultCallback {
    void onResult(HttpRequest httpRequest, long costTime, int statusCode, String message);
}
