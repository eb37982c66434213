/*
 * Stand-in for the push SDK's host table (a host service, not rebuilt here): the base URLs the
 * app gives it for its API, sub-API, channel and security hosts.
 */
package com.ss.android.pushmanager;

public class a {
    public static String a;
    public static String b;
    public static String c;
    public static String d;
}
