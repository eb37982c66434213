/*
 * Stand-in for the file downloader's short-named HTTP response, as a pluggable service returns
 * it: a() the body stream, a(name) a response header, b() the status code, c() release.
 */
package com.ss.android.socialbase.downloader.network;

import java.io.IOException;
import java.io.InputStream;

public interface c {

    InputStream a() throws IOException;

    String a(String name);

    int b() throws IOException;

    void c();
}
