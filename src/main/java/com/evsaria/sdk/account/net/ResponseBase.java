/*
 * Mutable holder that a request fills in; errorCode starts at -18 until overwritten.
 */
package com.evsaria.sdk.account.net;

public class ResponseBase {
    public int errorCode = -18;
    public String description;
    public String profileKey;
    public String token;
}
