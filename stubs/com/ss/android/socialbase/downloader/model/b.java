/*
 * Stand-in for the file downloader's short-named request header, as a pluggable HTTP service
 * (network.d) receives it: a() is the name, b() the value.
 */
package com.ss.android.socialbase.downloader.model;

public class b {
    private final HttpHeader header;

    public b(HttpHeader header) {
        this.header = header;
    }

    public String a() {
        return header.getName();
    }

    public String b() {
        return header.getValue();
    }
}
