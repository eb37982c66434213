/*
 * Sends the monitor's requests through one shared OkHttpClient with 15-second connect and read
 * timeouts. Each public send builds a Request, and execute runs it synchronously on the calling
 * thread and returns the whole body. Connectivity is read from the active network of
 * ConnectivityManager and reduced to NetworkType, which the boolean and name helpers build on.
 */
package com.evsaria.framwork.core.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ss.ttnet.HostConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP and connectivity helpers of the monitor. Every URL goes through HostConfig.resolve; a reply
 * outside 2xx throws HttpResponseException, no reply throws IOException. Bodies are sent as they
 * are: the encrypt flag of the original transport is not rebuilt.
 */
public class MonitorNetUtil {
    /**
     * Shared by all calls so OkHttp can pool connections; built when the class loads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    public enum CompressType {
        GZIP, NONE
    }

    public enum NetworkType {
        NONE(0), MOBILE(1), WIFI(2);

        private final int value;

        NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static byte[] doGet(String url, Map<String, String> headers, boolean encrypt) throws IOException {
        // HostConfig.resolve runs before the builder parses the URL, so the resolved URL must be
        // an absolute http or https one or url() throws IllegalArgumentException.
        Request.Builder request = new Request.Builder().url(HostConfig.resolve(url));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces an earlier value of the same name; a null name or value makes
                // OkHttp throw.
                request.header(header.getKey(), header.getValue());
            }
        }
        return execute(request.build());
    }

    public static byte[] doPost(long maxLength, String url, byte[] data, CompressType compressType,
                                String contentType, boolean encrypt) throws IOException {
        return executePost(maxLength, url, data, compressType, contentType, encrypt);
    }

    /**
     * Refuses a body longer than maxLength bytes before compression.
     */
    public static byte[] executePost(long maxLength, String url, byte[] data, CompressType compressType,
                                     String contentType, boolean encrypt) throws IOException {
        // The limit is on the raw bytes: with maxLength 1024, a 1025-byte body is refused even if
        // gzip would shrink it.
        if (data.length > maxLength) {
            throw new IOException("body longer than " + maxLength + " bytes");
        }
        Request.Builder request = new Request.Builder().url(HostConfig.resolve(url));
        if (compressType == CompressType.GZIP) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // try-with-resources closes the gzip stream before out is read, which writes the gzip
            // trailer; reading out earlier would give an incomplete stream.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(data);
            }
            data = out.toByteArray();
            // The header marks the body as gzip; contentType still describes the data before
            // compression.
            request.header("Content-Encoding", "gzip");
        }
        // MediaType.parse gives null for a malformed type, and the body is then sent with no
        // Content-Type.
        return execute(request.post(RequestBody.create(MediaType.parse(contentType), data)).build());
    }

    /**
     * Sends the file as the multipart part "file", with params as further form parts.
     */
    public static String uploadFile(String url, File file, Map<String, String> params, String charset,
                                    boolean encrypt) throws IOException {
        // OkHttp reads the file while writing the request, so the file must still exist when
        // execute runs.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(
                "file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException
        // like the other failures.
        return new String(execute(new Request.Builder().url(HostConfig.resolve(url)).post(body.build()).build()),
                charset);
    }

    private static byte[] execute(Request request) throws IOException {
        // try-with-resources closes the response on every path, the thrown status error included,
        // which frees its connection.
        try (Response response = client.newCall(request).execute()) {
            // isSuccessful means a code from 200 to 299; anything else, such as 404, becomes
            // HttpResponseException with that code.
            if (!response.isSuccessful()) {
                throw new HttpResponseException(response.code(), response.message());
            }
            return response.body().bytes();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != NetworkType.NONE;
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NetworkType.WIFI;
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network, like a missing or disconnected
        // active network.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Every connected type other than Wi-Fi, such as Ethernet, counts as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }

    /**
     * "WIFI" or "MOBILE"; null without a connection.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkType type = getNetworkType(context);
        return type == NetworkType.NONE ? null : type.name();
    }
}
