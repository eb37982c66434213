/*
 * Gives the network client public getters over the fields that HttpRequest's chained calls fill.
 */
package com.ss.android.socialbase.basenetwork;

import com.ss.android.socialbase.basenetwork.base.StableCall;
import com.ss.android.socialbase.basenetwork.model.HeaderList;
import com.ss.android.socialbase.basenetwork.model.MultipartBody;
import com.ss.android.socialbase.basenetwork.model.NameValuePair;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

import java.util.List;
import java.util.Map;

/**
 * The request as the network client reads it. The app neither encrypts, versions nor
 * compresses requests, and keeps no handle on calls in flight.
 */
public class NetworkRequest extends HttpRequest {

    NetworkRequest(String url) {
        super(url);
    }

    public List<NameValuePair> getHeaders() {
        // Returns the live list, not a copy, so a change made through it changes the request.
        return headers;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public boolean shouldEncrypt() {
        return false;
    }

    public int getProtocolVersion() {
        return 0;
    }

    public HeaderList getResponseHeaders() {
        // Null until setResponseHeaders is called.
        return responseHeaders;
    }

    public byte[] getBody() {
        // This byte body and getMultipartBody may both be set at once; which one is sent is left
        // to the client.
        return body;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public NetworkUtils.CompressType getCompressType() {
        return NetworkUtils.CompressType.NONE;
    }

    public String getContentType() {
        return contentType;
    }

    public MultipartBody getMultipartBody() {
        return multipartBody;
    }

    public Map<String, String> getParams() {
        // The live map; for a GET, the same entries also appear in getUrl's query.
        return params;
    }

    public StableCall[] getStableCalls() {
        // Returns null rather than an empty array, so a caller iterating the result needs a null
        // check.
        return null;
    }
}
