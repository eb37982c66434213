package com.evsaria.framwork.core.monitor;

import java.io.IOException;

/**
 * An HTTP reply outside 2xx, with its status code.
 */
public class HttpResponseException extends IOException {
    private final int statusCode;

    public HttpResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
