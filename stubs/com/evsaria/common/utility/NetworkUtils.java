/*
 * Stand-in for the common utility library's NetworkUtils.
 */
package com.evsaria.common.utility;

public class NetworkUtils {
    /**
     * How a request body is compressed before it is sent.
     */
    public enum CompressType {
        NONE, GZIP, DEFLATER
    }
}
