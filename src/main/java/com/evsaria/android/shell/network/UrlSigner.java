package com.evsaria.android.shell.network;

import android.app.Application;

/**
 * Start of the host's URL-signing SDK, which is not part of this build: requests go unsigned.
 */
public class UrlSigner {
    public static void initSecurity(Application application) {
    }
}
