/*
 * Connects the downloader's network interfaces to HttpClient. The header list is converted into
 * name-value pairs, and a streaming download request is opened with them. The result is wrapped in
 * HttpResponseAdapter, which exposes the stream, headers, status code and close to the downloader.
 * IOExceptions from the request reach the caller. Other failures yield an adapter with no
 * connection, whose stream and status methods then throw IOException.
 */
package com.evsaria.android.base.download;

import com.ss.android.socialbase.basenetwork.HttpClient;
import com.ss.android.socialbase.basenetwork.client.StreamResponse;
import com.ss.android.socialbase.basenetwork.model.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HttpClientAdapter implements com.ss.android.socialbase.downloader.network.d {

    @Override
    public com.ss.android.socialbase.downloader.network.c a(int timeOut, String url,
            List<com.ss.android.socialbase.downloader.model.b> headers) throws IOException {

        List<NameValuePair> pairs = new ArrayList<>();
        // A null or empty header list sends the request with no extra headers.
        if (headers != null && headers.size() > 0) {
            for (com.ss.android.socialbase.downloader.model.b header : headers) {
                // Null entries are skipped, so one missing header does not fail the request.
                if (header != null) {
                    pairs.add(new NameValuePair(header.a(), header.b()));
                }
            }
        }

        // A failure other than IOException leaves the connection null; the adapter reports it on use
        StreamResponse connection = null;
        try {
            // The timeOut argument is passed to maxLength as it stands.
            connection = HttpClient.create(url).headers(pairs).maxLength(timeOut).download();
        } catch (Exception e) {
            if (e != null && e instanceof IOException) {
                throw (IOException)e;
            }
        }

        // An adapter is always returned, even when the connection is null.
        return new HttpResponseAdapter(connection);
    }



    private static class HttpResponseAdapter implements com.ss.android.socialbase.downloader.network.c {

        private StreamResponse connection;

        public HttpResponseAdapter(StreamResponse connection) {
            this.connection = connection;
        }

        @Override
        public InputStream a() throws IOException {
            if (connection == null) {
                throw new IOException("can't getInputStream, because connection is null");
            }
            return connection.getInputStream();
        }

        @Override
        public String a(String name) {
            // With no connection, every header lookup returns null instead of throwing.
            return connection == null ? null : connection.getHeader(name);
        }

        @Override
        public int b() throws IOException {
            if (connection == null) {
                throw new IOException("can't getResponseCode, because connection is null");
            }
            return connection.getStatusCode();
        }

        @Override
        public void c() {
            // Closing an adapter without a connection does nothing, so c() can be called freely in
            // cleanup paths.
            if (connection != null) {
                connection.close();
            }
        }
    }
}
