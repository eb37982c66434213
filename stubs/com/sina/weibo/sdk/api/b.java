/*
 * Stand-in for the Weibo SDK's multi-part message: text (a), image (b) and web card (c_3).
 */
package com.sina.weibo.sdk.api;

public class b {
    public TextObject a;
    public ImageObject b;
    public WebpageObject c_3;
}
