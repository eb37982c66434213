/*
 * Stand-in for the ttnet Retrofit fork's TypedInput: a response body read as a stream, with its
 * mime type a() (null when the sender did not give one).
 */
package com.evsaria.retrofit2.d;

import java.io.IOException;
import java.io.InputStream;

public interface f {
    InputStream h_() throws IOException;

    default String a() {
        return null;
    }
}
