/*
 * Stand-in for the Weibo SDK's request carrying a multi-part message; a is the transaction.
 */
package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.b;

public class f {
    public String a;
    public b b;
}
