/*
 * Base class for sharing to WeChat through its open SDK, with the chat or timeline target fixed by
 * the scene passed to the constructor. share(ShareContent) asks the subclass's buildMediaMessage
 * for a message. share(int, ShareMedia) sends an image through the SDK for type 1, or through
 * SystemShareHelper for type 2. SDK messages go out through sendMessage, which tags them with the
 * stored scene. Both SDK paths return false without sending when WeChat is not installed or no
 * message could be built.
 */
package com.evsaria.android.share.impl.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.evsaria.android.share.core.content.ShareContent;
import com.evsaria.android.share.core.content.ShareMedia;
import com.evsaria.android.share.core.sharelet.ShareTarget;
import com.evsaria.android.share.impl.utils.ShareFileUtils;
import com.evsaria.android.share.impl.utils.SystemShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.evsaria.android.share.core.sharelet.LinkSharelet;

public abstract class BaseWxShareHandler implements LinkSharelet, ShareTarget {

    private final String appId;
    private final IWXAPI wxApi;
    private final int shareScene;
    private Context context;

    /**
     * @param appContext
     * @param wxAppId    desired wxAppId
     * @param scene      SendMessageToWX.Req.WXSceneSession | SendMessageToWX.Req.WXSceneTimeline
     */
    public BaseWxShareHandler(Context appContext, String wxAppId, int scene) {

        if (appContext == null) {
            throw new IllegalArgumentException("appContext is null");
        }

        if (TextUtils.isEmpty(wxAppId)) {
            throw new IllegalArgumentException("wxappId is empty");
        }

        this.appId = wxAppId;
        // The SDK API object is created and the app id registered with it here, before any request
        // can be sent through sendMessage.
        wxApi = WXAPIFactory.createWXAPI(appContext, appId, true);
        wxApi.registerApp(wxAppId);
        this.shareScene = scene;
        this.context = appContext;
    }

    public boolean isWxInstalled() {
        return wxApi.isWXAppInstalled();
    }

    @Override
    public boolean share(ShareContent shareContent, Handler resultHandler) {
        if (!isWxInstalled())
            return false;

        WXMediaMessage msg = buildMediaMessage(shareContent);
        if (msg == null) {
            return false;
        }
        return sendMessage(msg);
    }

    /**
     * Type 1 sends through the SDK, and type 2 starts the share activity of the WeiXin platform;
     * any other type returns false.
     */
    @Override
    public boolean share(int shareType, ShareMedia media, Handler resultHandler) {
        if(shareType == 1) {
            return shareMedia(media, resultHandler);
        } else if(shareType == 2){
            return SystemShareHelper.shareImageViaSystem(context, media.getImagePath(), media.getShareText(), SystemShareHelper.PLATFORM.WeiXin);
        }
        return false;
    }


    protected boolean shareMedia(ShareMedia media, Handler resultHandler) {
        if (!isWxInstalled())
            return false;

        WXMediaMessage msg = buildImageMessage(media);
        if (msg == null) {
            return false;
        }
        return sendMessage(msg);
    }

    /**
     * The bitmap is decoded only to prove the path holds a readable image; the message carries the
     * path, not the pixels. An unreadable file yields null, so shareMedia returns false.
     */
    protected WXMediaMessage buildImageMessage(ShareMedia media) {
        WXMediaMessage message;
        message = new WXMediaMessage();
        message.title = media.getTitle();
        message.description = media.getDescription();
        message.thumbData = media.getThumbData();
        Bitmap bitmap = ShareFileUtils.loadBitmap(media.getImagePath());
        if (bitmap == null) {
            return null;
        }
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = media.getImagePath();
        message.mediaObject = imageObject;

        return trimMessageFields(message);
    }

    protected abstract WXMediaMessage buildMediaMessage(ShareContent shareContent);

    /**
     * Cuts title, description, mediaTagName, messageAction and messageExt to at most 512, 1024,
     * 64, 2048 and 2048 chars, counting UTF-16 units. For example, a 600-char title keeps its
     * first 512. Null fields stay null.
     */
    protected WXMediaMessage trimMessageFields(WXMediaMessage message) {

        if (message.title != null && message.title.length() > 512) {
            message.title = message.title.substring(0, 512);
        }

        if (message.description != null && message.description.length() > 1024) {
            message.description = message.description.substring(0, 1024);
        }

        if (message.mediaTagName != null && message.mediaTagName.length() > 64) {
            message.mediaTagName = message.mediaTagName.substring(0, 64);
        }

        if (message.messageAction != null && message.messageAction.length() > 2048) {
            message.messageAction = message.messageAction.substring(0, 2048);
        }

        if (message.messageExt != null && message.messageExt.length() > 2048) {
            message.messageExt = message.messageExt.substring(0, 2048);
        }

        return message;
    }

    private boolean sendMessage(WXMediaMessage media) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = shareScene;
        // The transaction id is the current time in milliseconds as text.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = media;
        // The result is whatever sendReq returns; no reply from WeChat is awaited here.
        return wxApi.sendReq(req);
    }

    /**
     * Gives subclasses the context they need for the system-share path.
     */
    public Context getContext() {
        return this.context;
    }
}
