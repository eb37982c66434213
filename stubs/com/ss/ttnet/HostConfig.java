/*
 * Stand-in for the ttnet SDK's host configuration. It holds the one setting that points every
 * host the app names (all under .example) at the stand-in server: the system property
 * "superb.server", a base URL such as http://127.0.0.1:8080. Unset, URLs stay as they are.
 */
package com.ss.ttnet;

import android.net.Uri;

public class HostConfig {
    public static final String SERVER_PROPERTY = "superb.server";

    public static String getServer() {
        return System.getProperty(SERVER_PROPERTY);
    }

    /**
     * The URL with its scheme and host replaced by the server's, for hosts under .example.
     */
    public static String resolve(String url) {
        String server = getServer();
        if (server == null || url == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !host.endsWith(".example")) {
            return url;
        }
        Uri base = Uri.parse(server);
        return uri.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build().toString();
    }

    /**
     * The domain every host the app names ends with.
     */
    public static String getHostSuffix() {
        return ".example";
    }
}
