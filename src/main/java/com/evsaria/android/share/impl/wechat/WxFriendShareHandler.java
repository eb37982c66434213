/*
 * Sends to a WeChat chat (WXSceneSession) and picks the message type from the content. App
 * messages become an app-extend object carrying a local deep link with the group id; images are
 * sent by local path; anything else becomes a web page whose URL gets WeChat tracking parameters.
 * For ShareMedia, emoji are sent as an emoji object and other images are left to the base class.
 */
package com.evsaria.android.share.impl.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.android.share.core.content.ShareContent;
import com.evsaria.android.share.core.content.ShareMedia;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WxFriendShareHandler extends BaseWxShareHandler {

	public WxFriendShareHandler(final Context context, String wxAppId) {
		super(context, wxAppId, SendMessageToWX.Req.WXSceneSession);
	}

	@Override
	protected WXMediaMessage buildMediaMessage(ShareContent shareContent) {
		WXMediaMessage message;

		message = new WXMediaMessage();
		message.title = shareContent.getTitle();
		message.description = shareContent.getDescription();
		message.thumbData = shareContent.getThumbData();

        if (shareContent.isAppMessage()) {
            WXAppExtendObject object = new WXAppExtendObject();
			JSONObject jsonObject = new JSONObject();
			try {
			 	// If put throws, the exception is swallowed and extInfo becomes the empty JSON
			 	// object "{}".
			 	jsonObject.put("localUrl","sslocal://detail?groupid="+shareContent.getGroupId()+"&label=weixin_app_message");
			} catch (JSONException e) {
			}
            object.extInfo = jsonObject.toString();
            message.mediaObject = object;
        } else if (shareContent.isImage()) {
            WXImageObject imageObject = new WXImageObject();
            // The URL is the local image path, so it takes no tracking query.
            imageObject.imagePath = shareContent.getUrl();
            message.mediaObject = imageObject;
        } else {
            WXWebpageObject webpageObject = new WXWebpageObject(appendWxTrackingParam(shareContent.getUrl()));
            message.mediaObject = webpageObject;
        }
		return message;
	}

    private String appendWxTrackingParam(String url) {
        if (!TextUtils.isEmpty(url)) {
            StringBuilder sb = new StringBuilder(url);
            if (url.indexOf("?") > 0) {
                sb.append("&tt_from=weixin&wxshare_count=1");
            } else {
                sb.append("?tt_from=weixin&wxshare_count=1");
            }
            url = sb.toString();
        }
        return url;
    }

    /**
     * Emoji skip the bitmap check done by the base builder, so an unreadable path is not caught
     * before sending.
     */
    @Override
    protected WXMediaMessage buildImageMessage(ShareMedia media) {
        if (media.isEmoji()) {
            WXEmojiObject object = new WXEmojiObject();
            object.emojiPath = media.getImagePath();
            WXMediaMessage msg = new WXMediaMessage(object);
            msg.title = media.getTitle();
            msg.description = media.getDescription();
            msg.thumbData = media.getThumbData();
            return msg;
        }
        return super.buildImageMessage(media);
    }
}
