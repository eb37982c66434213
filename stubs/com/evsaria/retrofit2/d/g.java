/*
 * Stand-in for the ttnet Retrofit fork's TypedOutput: a request body that writes itself.
 */
package com.evsaria.retrofit2.d;

import java.io.IOException;
import java.io.OutputStream;

public interface g {
    String mimeType();

    void a(OutputStream out) throws IOException;
}
