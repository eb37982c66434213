package com.ss.android.socialbase.basenetwork;

/**
 * Another name for HttpClient's entry.
 */
public class HttpService {
    public static HttpRequest with(String url) {
        return HttpClient.with(url);
    }
}
