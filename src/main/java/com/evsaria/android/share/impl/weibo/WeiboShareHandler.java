/*
 * Shares to Weibo through its SDK, sending every request with the Activity given at construction.
 * share(ShareContent) checks isAvailable and then, depending on the version value from the API,
 * builds either a multi-part message (web page, text and optional image) or a single web page.
 * share(int, ShareMedia) handles only type 1, sending a decoded local image. Every request id is
 * the current time in milliseconds as text.
 */
package com.evsaria.android.share.impl.weibo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.sina.weibo.sdk.a.h;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.j;
import com.sina.weibo.sdk.api.a_2;
import com.sina.weibo.sdk.api.b;
import com.evsaria.android.share.core.content.ShareContent;
import com.evsaria.android.share.core.content.ShareMedia;
import com.evsaria.android.share.core.sharelet.LinkSharelet;
import com.evsaria.android.share.core.sharelet.ShareTarget;
import com.evsaria.android.share.impl.utils.ShareFileUtils;

public class WeiboShareHandler implements LinkSharelet, ShareTarget {

    private final Activity activity;
    private final com.sina.weibo.sdk.api.a.d weiboApi;

    /**
     * The API object is obtained and c() is called on it once here, before any share method can
     * run.
     */
    public WeiboShareHandler(Activity activity, String appKey) {
        this.activity = activity;
        weiboApi = j.a(activity, appKey);
        weiboApi.c();
    }

    @Override
    public boolean share(ShareContent shareContent, Handler resultHandler) {
        if (!isAvailable()) {
            return false;
        }
        boolean isSuccess = false;
        int weiboVersionCode = weiboApi.b();
        // Clients from this API level on accept a multi-part message; older ones get a single web page
        if (weiboVersionCode >= 10351) {
            b multiMessage = new b();
            WebpageObject webpageObject = buildWebpageObject(shareContent);
            TextObject textObject = buildTextObject(shareContent);
            multiMessage.c_3 = webpageObject;
            multiMessage.a = textObject;
            // The image part is added only when thumbnail data exists, which buildImageObject
            // relies on for its fallback.
            if (shareContent.getThumbData() != null) {
                multiMessage.b = buildImageObject(shareContent);
            }
            f request = new f();
            request.a = String.valueOf(System.currentTimeMillis());
            request.b = multiMessage;
            isSuccess = weiboApi.a(activity, request);
        } else {
            a_2 weiboMessage = new a_2();
            weiboMessage.a = buildWebpageObject(shareContent);
            e request = new e();
            request.a = String.valueOf(System.currentTimeMillis());
            request.b = weiboMessage;
            isSuccess = weiboApi.a(activity, request);
        }

        return isSuccess;
    }

    /**
     * Prefers the full image bytes and falls back to the thumbnail. decodeByteArray returns null
     * for bytes it cannot decode, which leaves the image object without a bitmap.
     */
    private ImageObject buildImageObject(ShareContent shareContent) {
        ImageObject imageObject = new ImageObject();
        byte[] imageData = shareContent.getImageData();
        if (imageData != null) {
            imageObject.setImageObject(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
        } else {
            imageObject.setImageObject(BitmapFactory.decodeByteArray(shareContent.getThumbData(), 0, shareContent.getThumbData().length));
        }
        return imageObject;
    }

    private TextObject buildTextObject(ShareContent shareContent) {
        TextObject textObject = new TextObject();
        textObject.text = shareContent.getDescription();
        return textObject;
    }

    private WebpageObject buildWebpageObject(ShareContent shareContent) {
        WebpageObject webpageObject = new WebpageObject();
        webpageObject.identify = h.a();
        webpageObject.title = shareContent.getTitle();
        webpageObject.description = shareContent.getDescription();
        webpageObject.thumbData = shareContent.getThumbData();
        String url = shareContent.getUrl();
        if (!TextUtils.isEmpty(url)) {
            StringBuilder sb = new StringBuilder(url);
            if (url.indexOf("?") > 0) {
                sb.append("&tt_from=weibo");
            } else {
                sb.append("?tt_from=weibo");
            }
            url = sb.toString();
        }
        webpageObject.actionUrl = url;
        webpageObject.defaultText = shareContent.getDescription();
        return webpageObject;
    }

    public boolean isAvailable() {
        return weiboApi.a();
    }

    /**
     * Only type 1 is handled; there is no system-share path here, so type 2 returns false.
     */
    @Override
    public boolean share(int shareType, ShareMedia media, Handler resultHandler) {
        if (shareType == 1) {
            return shareImage(media, resultHandler);
        }
        return false;
    }

    /**
     * Sends the decoded bitmap itself in a single-part request, whatever version value
     * share(ShareContent) would see. An unreadable path returns false before anything is sent.
     */
    private boolean shareImage(ShareMedia media, Handler resultHandler) {
        a_2 message = new a_2();
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = ShareFileUtils.loadBitmap(media.getImagePath());
        if (bitmap == null) {
            return false;
        }
        imageObject.setImageObject(bitmap);
        message.a = imageObject;
        e request = new e();
        request.a = String.valueOf(System.currentTimeMillis());
        request.b = message;
        return weiboApi.a(activity, request);
    }
}
