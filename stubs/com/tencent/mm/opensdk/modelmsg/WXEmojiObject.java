/*
 * Stand-in for the WeChat open SDK: a local emoji image in a message.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;
}
