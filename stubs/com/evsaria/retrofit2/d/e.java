/*
 * Stand-in for the ttnet Retrofit fork's TypedFile: a local file with its mime type (may be null).
 */
package com.evsaria.retrofit2.d;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class e implements g {
    private final String mimeType;
    final File file;

    public e(String mimeType, File file) {
        this.mimeType = mimeType;
        this.file = file;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public void a(OutputStream out) throws IOException {
        Files.copy(file.toPath(), out);
    }
}
