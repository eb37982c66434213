/*
 * Stand-in for the Weibo SDK's single-part message: one web card or one image.
 */
package com.sina.weibo.sdk.api;

public class a_2 {
    public Object a;
}
