/*
 * Stand-in for the WeChat open SDK: app data in a message, handed back to the app when opened.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
