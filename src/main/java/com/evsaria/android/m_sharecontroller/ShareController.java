/*
 * Entry point for sharing: each share call builds a new dispatcher for the one item and routes it
 * to that item's own channel, reporting through the listener.
 */
package com.evsaria.android.m_sharecontroller;

import android.app.Activity;

import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.m_sharecontroller.dispatch.ShareDispatcher;

/**
 * 分享控制器
 *
 * 使用说明：
 * 1，在需要分享的界面中new ShareController
 * 2，调用share来进行分享
 *
 */
public class ShareController {

    private final Activity activity;

    public ShareController(Activity activity) {
        this.activity = activity;
    }

    public void share(ShareItem model, ShareDispatcher.ResultListener resultListener) {
        ShareDispatcher dispatcher = new ShareDispatcher(activity, model, resultListener);
        dispatcher.handle(model.getChannel());
    }
}
