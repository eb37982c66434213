/*
 * Wraps a ShareStateListener and adjusts a selected share item before passing it on: the generic
 * WeChat channel becomes the WeChat sharelet key, style 2 drops to style 4 outside the basic
 * channels, and a toast warns when the channel's app is missing. Other events are forwarded
 * unchanged.
 */
package com.evsaria.android.m_sharecontroller.service;

import android.app.Activity;

import com.evsaria.android.i_sharecontroller.ShareHelper;
import com.evsaria.android.i_sharecontroller.ShareStateListener;
import com.evsaria.android.i_sharecontroller.model.ShareChannels;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.module.m_sharecontroller.R;
import com.evsaria.android.share.core.sharelet.ShareletKey;
import com.evsaria.android.uikit.base.ToastUtils;

import java.util.HashSet;
import java.util.Set;

public class ShareCallbackProxy implements ShareStateListener{

    /**
     * The four channels that keep style 2; QZONE is not among them.
     */
    private static final Set<ShareletKey> sBasicShareTypes = new HashSet<>();
    private static final Set<ShareletKey> sAllShareTypes;

    static {
        sBasicShareTypes.add(ShareletKey.WEIXIN);
        sBasicShareTypes.add(ShareletKey.WEIXIN_TIMELINE);
        sBasicShareTypes.add(ShareletKey.QQ);
        sBasicShareTypes.add(ShareletKey.WEIBO);

        sAllShareTypes = new HashSet<>();
        sAllShareTypes.add(ShareletKey.WEIXIN);
        sAllShareTypes.add(ShareletKey.WEIXIN_TIMELINE);
        sAllShareTypes.add(ShareletKey.QQ);
        sAllShareTypes.add(ShareletKey.QZONE);
        sAllShareTypes.add(ShareletKey.WEIBO);
    }

    private Activity mActivity;
    private ShareStateListener mDelegate;

    public ShareCallbackProxy(ShareStateListener delegate, Activity activity) {
        this.mActivity = activity;
        this.mDelegate = delegate;
    }

    @Override
    public void onItemSelected(ShareItem model) {
        if (model != null) {
            // Mapping comes first so the style and install checks below see ShareletKey.WEIXIN.
            if (model.getChannel() == ShareChannels.WEIXIN_CHANNEL) {
                model.setChannel(ShareletKey.WEIXIN);
            }
            // style 2 falls back to style 4 for channels outside the basic set
            if (model.getStyle() == 2 && !isSupportedType(model.getChannel())) {
                model.setStyle(4);
            }
            // The warning does not stop the selection; the item still reaches the delegate.
            if (!ShareHelper.isChannelInstalled(mActivity, model.getChannel())) {
                ToastUtils.showResourceDefault(mActivity, R.string.share_app_not_install_toast);
            }
        }

        // A null delegate drops every event; a null model is still forwarded.
        if (mDelegate != null) {
            mDelegate.onItemSelected(model);
        }
    }

    @Override
    public void onItemStateChanged(ShareItem shareItem, boolean success, int code) {
        if (mDelegate != null) {
            mDelegate.onItemStateChanged(shareItem,success,code);
        }
    }

    @Override
    public void onPanelVisibilityChanged(boolean visible) {
        if (mDelegate != null) {
            mDelegate.onPanelVisibilityChanged(visible);
        }
    }

    /**
     * Membership in the basic set only, so QZONE returns false and WEIBO true.
     */
    protected boolean isSupportedType(ShareletKey type) {
        return sBasicShareTypes.contains(type);
    }
}
