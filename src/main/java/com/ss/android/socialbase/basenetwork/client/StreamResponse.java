/*
 * A streamed download response: its body stream, status, named headers, and close to release it.
 */
package com.ss.android.socialbase.basenetwork.client;

import java.io.IOException;
import java.io.InputStream;

public interface StreamResponse {
    InputStream getInputStream() throws IOException;

    int getStatusCode() throws IOException;

    String getHeader(String name);

    void close();
}
