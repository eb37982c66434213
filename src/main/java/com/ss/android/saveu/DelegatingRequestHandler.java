/*
 * Forwards every RequestHandler call to a delegate set at runtime on one shared instance; while no
 * delegate is set, fetchString and sendRequest return null and checkResponse returns false.
 */
package com.ss.android.saveu;

import com.evsaria.common.utility.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DelegatingRequestHandler implements RequestHandler {
    private RequestHandler delegate;
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static DelegatingRequestHandler instance = new DelegatingRequestHandler();

    public static DelegatingRequestHandler getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier delegate; passing null restores the null and false fallbacks.
     */
    public void setDelegate(RequestHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public String fetchString(String url, boolean switchHost) {
        return delegate != null ? delegate.fetchString(url, switchHost) : null;
    }

    @Override
    public String sendRequest(int type, String url, byte[] content, NetworkUtils.CompressType ct, String contentType) throws Exception {
        return delegate != null ? delegate.sendRequest(type, url, content, ct, contentType) : null;
    }

    @Override
    public boolean checkResponse(JSONObject data) throws JSONException {
        return delegate != null ? delegate.checkResponse(data) : false;
    }
}
