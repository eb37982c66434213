package com.ss.android.socialbase.basenetwork.c;

import com.ss.android.socialbase.basenetwork.client.StreamResponse;

import java.io.IOException;
import java.io.InputStream;

/**
 * Short-named twin of StreamResponse; every call goes to the wrapped response.
 */
public class b {
    private final StreamResponse response;

    public b(StreamResponse response) {
        this.response = response;
    }

    public InputStream a() throws IOException {
        return response.getInputStream();
    }

    public String a(String name) {
        return response.getHeader(name);
    }

    public int b() throws IOException {
        return response.getStatusCode();
    }

    public void c() {
        response.close();
    }
}
