/*
 * Shares to the WeChat timeline scene. Content is always sent as a trimmed web page whose URL
 * carries moments tracking parameters. Image shares either go through the base SDK path or start
 * WeChat's timeline share activity.
 */
package com.evsaria.android.share.impl.wechat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.evsaria.android.share.core.content.ShareContent;
import com.evsaria.android.share.core.content.ShareMedia;
import com.evsaria.android.share.impl.utils.SystemShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WxTimelineShareHandler extends BaseWxShareHandler {

	public WxTimelineShareHandler(final Context context, String wxAppId) {
		super(context, wxAppId, SendMessageToWX.Req.WXSceneTimeline);
	}

	@Override
	protected WXMediaMessage buildMediaMessage(ShareContent shareContent) {
		WXMediaMessage message = new WXMediaMessage();

		message.title = shareContent.getTitle();
		message.description = shareContent.getDescription();
		message.thumbData = shareContent.getThumbData();

        String url = shareContent.getUrl();
        if (!TextUtils.isEmpty(url)) {
            StringBuilder sb = new StringBuilder(url);
            if (url.indexOf("?") > 0) {
				sb.append("&tt_from=weixin_moments&wxshare_count=1");
            } else {
                sb.append("?tt_from=weixin_moments&wxshare_count=1");
            }
            url = sb.toString();
        }
        WXWebpageObject webpageObject = new WXWebpageObject(url);
		message.mediaObject = webpageObject;
		return trimMessageFields(message);
	}

	/**
	 * Overridden so that type 2 targets the timeline share activity instead of the chat one used
	 * by the base class; type 1 still goes through the base SDK path.
	 */
	@Override
	public boolean share(int shareType, ShareMedia media, Handler resultHandler) {
		if(shareType == 1) {
			return super.share(1, media, resultHandler);
		} else if (shareType == 2) {
			return SystemShareHelper.shareImageViaSystem(getContext(), media.getImagePath(), media.getShareText(), SystemShareHelper.PLATFORM.WxTimeline);
		}
		return false;
	}

}
