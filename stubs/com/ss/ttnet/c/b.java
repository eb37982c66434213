/*
 * Stand-in for the ttnet SDK's record of one request, handed to the app's request hooks.
 */
package com.ss.ttnet.c;

public class b {
}
