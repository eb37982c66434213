/*
 * Stand-in for the Weibo SDK's id helper: a fresh identifier for each web card the app builds.
 */
package com.sina.weibo.sdk.a;

import java.util.UUID;

public class h {
    public static String a() {
        return UUID.randomUUID().toString();
    }
}
