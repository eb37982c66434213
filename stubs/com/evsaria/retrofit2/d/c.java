/*
 * Stand-in for the ttnet Retrofit fork's MultipartTypedOutput: named parts written as
 * multipart/form-data; a file part carries its file name.
 */
package com.evsaria.retrofit2.d;

import com.evsaria.retrofit2.Retrofit;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.MultipartBody;
import okio.BufferedSink;
import okio.Okio;

public class c implements g {
    private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);

    public void a(String name, g part) {
        parts.addFormDataPart(name, part instanceof e ? ((e) part).file.getName() : null, Retrofit.body(part));
    }

    @Override
    public String mimeType() {
        return parts.build().contentType().toString();
    }

    @Override
    public void a(OutputStream out) throws IOException {
        BufferedSink sink = Okio.buffer(Okio.sink(out));
        parts.build().writeTo(sink);
        sink.flush();
    }
}
