/*
 * Stand-in for the ttnet SDK's per-request options: connect (k), read (l) and write (m) timeouts
 * in milliseconds; 0 keeps the client's own.
 */
package com.ss.ttnet.c;

public class d {
    public long k;
    public long l;
    public long m;
}
