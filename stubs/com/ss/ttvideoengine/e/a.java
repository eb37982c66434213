/*
 * Stand-in for the video engine SDK's error (obfuscated names kept): a the error code, b the
 * internal code (the HTTP status, or 0).
 */
package com.ss.ttvideoengine.e;

public class a {
    public int a;
    public int b;

    public a(int code, int internalCode) {
        this.a = code;
        this.b = internalCode;
    }
}
