/*
 * Stand-in for the file downloader's header helper. buildHeaders copies the task's extra headers
 * and, when the chunk resumes past byte 0, asks for the rest (Range) of the same entity (If-Match
 * with the eTag, when known).
 */
package com.ss.android.socialbase.downloader.utils;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.util.ArrayList;
import java.util.List;

public class HttpHeaderUtils {

    public static List<HttpHeader> buildHeaders(List<HttpHeader> extraHeaders, String eTag,
            DownloadChunk chunk) {
        List<HttpHeader> headers = new ArrayList<>();
        if (extraHeaders != null) {
            headers.addAll(extraHeaders);
        }
        if (chunk != null && chunk.getCurrentOffset() > 0) {
            headers.add(new HttpHeader("Range", "bytes=" + chunk.getCurrentOffset() + "-"));
            if (!TextUtils.isEmpty(eTag)) {
                headers.add(new HttpHeader("If-Match", eTag));
            }
        }
        return headers;
    }

    public static boolean isSuccessful(int code) {
        return code >= 200 && code < 300;
    }
}
