/*
 * Stand-in for the WeChat open SDK: the message a share sends (texts, thumbnail and one media object).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    /**
     * What the message carries: a web page, an image, an emoji or app data.
     */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
    public String mediaTagName;
    public String messageAction;
    public String messageExt;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
