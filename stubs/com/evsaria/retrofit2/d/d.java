/*
 * Stand-in for the ttnet Retrofit fork's TypedByteArray: bytes with their mime type (may be null).
 */
package com.evsaria.retrofit2.d;

import java.io.IOException;
import java.io.OutputStream;

public class d implements g {
    private final String mimeType;
    private final byte[] bytes;

    public d(String mimeType, byte[] bytes) {
        this.mimeType = mimeType;
        this.bytes = bytes;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public void a(OutputStream out) throws IOException {
        out.write(bytes);
    }
}
