/*
 * Each setter stores into a package field and returns this, so calls chain. get, post and download
 * set the post flag and pass this request, cast to NetworkRequest, to the client from
 * HttpClient.client(). get and post results go through limit, which enforces maxLength; download
 * returns its stream unchecked. execute and doGet are get, doPost is post, addParams is params,
 * and send merges its params and then posts.
 */
package com.ss.android.socialbase.basenetwork;

import com.ss.android.socialbase.basenetwork.client.StreamResponse;
import com.ss.android.socialbase.basenetwork.model.HeaderList;
import com.ss.android.socialbase.basenetwork.model.MultipartBody;
import com.ss.android.socialbase.basenetwork.model.NameValuePair;
import com.ss.android.socialbase.basenetwork.model.UrlBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request, built by chained calls and sent by get/post (and their other names) through the
 * client HttpClient was initialized with. Every instance is a NetworkRequest.
 */
public class HttpRequest {
    final String url;
    /**
     * Insertion-ordered, so query parameters appear in the order added; a repeated key replaces
     * the value but keeps its first place.
     */
    final Map<String, String> params = new LinkedHashMap<>();
    final List<NameValuePair> headers = new ArrayList<>();
    HeaderList responseHeaders;
    MultipartBody multipartBody;
    byte[] body;
    String contentEncoding;
    String contentType;
    long connectTimeout;
    long readTimeout;
    long writeTimeout;
    int maxLength;
    /**
     * Stays false until get, post or download runs, so getUrl called before sending builds the GET
     * form.
     */
    boolean post;

    HttpRequest(String url) {
        this.url = url;
    }

    /**
     * A GET carries its params in the query; a POST sends them in its body.
     */
    public String getUrl() {
        // Example: with params {a=1}, a GET gets a=1 appended to url by UrlBuilder; once post()
        // has run, url comes back unchanged.
        if (post || params.isEmpty()) {
            return url;
        }
        UrlBuilder builder = new UrlBuilder(url);
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.put(param.getKey(), param.getValue());
        }
        return builder.buildUrl();
    }

    public HttpRequest params(Map<String, String> params) {
        // putAll merges into the existing map, so later calls add to or overwrite earlier params;
        // a null map throws NullPointerException.
        this.params.putAll(params);
        return this;
    }

    public HttpRequest addParams(Map<String, String> params) {
        return params(params);
    }

    public HttpRequest headers(List<NameValuePair> headers) {
        this.headers.addAll(headers);
        return this;
    }

    public HttpRequest connectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpRequest readTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpRequest writeTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    /**
     * A response body longer than this fails the request; 0 means no limit.
     */
    public HttpRequest maxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    /**
     * Each entry maps a form field to the path of a local file, sent as multipart.
     */
    public HttpRequest files(Map<String, String> files) {
        if (multipartBody == null) {
            multipartBody = new MultipartBody();
        }
        for (Map.Entry<String, String> file : files.entrySet()) {
            // new File only records the path; whether the file exists is not checked here.
            multipartBody.addFile(file.getKey(), new File(file.getValue()));
        }
        return this;
    }

    /**
     * Replaces any body built by files, so files called before this are dropped; files called
     * after this add to this body.
     */
    public HttpRequest body(MultipartBody body) {
        multipartBody = body;
        return this;
    }

    public HttpRequest body(byte[] body) {
        this.body = body;
        return this;
    }

    public HttpRequest contentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
        return this;
    }

    public HttpRequest contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public void setResponseHeaders(HeaderList responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public String get() throws Exception {
        post = false;
        // The length check runs only after the client has read the whole response.
        return limit(HttpClient.getInstance().client().executeGet((NetworkRequest) this));
    }

    public String execute() throws Exception {
        return get();
    }

    public String doGet() throws Exception {
        return get();
    }

    public String post() throws Exception {
        post = true;
        return limit(HttpClient.getInstance().client().executePost((NetworkRequest) this));
    }

    public String doPost() throws Exception {
        return post();
    }

    public Result send(Map<String, String> params) throws Exception {
        return new Result(params(params).post());
    }

    public StreamResponse download() throws Exception {
        post = false;
        return HttpClient.getInstance().client().executeDownload((NetworkRequest) this);
    }

    private String limit(String response) throws IOException {
        // Counts chars, not bytes: with maxLength 100, a 150-char response throws an exception
        // naming the url. A null response, or maxLength 0, passes.
        if (maxLength > 0 && response != null && response.length() > maxLength) {
            throw new IOException("response longer than " + maxLength + ": " + url);
        }
        return response;
    }

    public static class Result {
        private final String body;

        Result(String body) {
            this.body = body;
        }

        public String body() {
            return body;
        }
    }
}
