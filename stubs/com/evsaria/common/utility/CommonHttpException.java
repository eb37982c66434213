/*
 * Stand-in for the common utility library's CommonHttpException: a failed request and its
 * HTTP status (0 when there was none).
 */
package com.evsaria.common.utility;

public class CommonHttpException extends Exception {
    public CommonHttpException(int statusCode, String message) {
        super("HTTP " + statusCode + ": " + message);
    }
}
