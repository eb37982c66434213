/*
 * The transport behind HttpRequest: GET and POST give back the body as text, and download gives a
 * stream.
 */
package com.ss.android.socialbase.basenetwork.client;

import com.ss.android.socialbase.basenetwork.NetworkRequest;

public interface NetworkClient {
    String executeGet(NetworkRequest request) throws Exception;

    String executePost(NetworkRequest request) throws Exception;

    StreamResponse executeDownload(NetworkRequest request) throws Exception;
}
