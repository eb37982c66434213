/*
 * Stand-in for the Weibo SDK's request carrying a single-part message; a is the transaction.
 */
package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.a_2;

public class e {
    public String a;
    public a_2 b;
}
