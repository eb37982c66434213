package com.ss.android.socialbase.basenetwork.model;

/**
 * A response whose HTTP status is not 2xx; the message is the reason phrase, which may be null.
 */
public class HttpException extends Exception {
    private final int statusCode;

    public HttpException(int statusCode, String reason) {
        super(reason);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
