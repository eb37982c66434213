/*
 * Bottom-anchored, full-width dialog offering share channels in one row and extra actions such as
 * collect, report, copy URL and save in another. The constructor inflates the layout, then binds
 * click handlers for the items and action types passed to it, making their views visible.
 * showShare later stores the callback and models and shows the dialog. Channel clicks report the
 * tapped key to the ShareCallback; option clicks go to the ActionHandler, whose reply toggles the
 * collect view. Every click closes the dialog.
 */
package com.evsaria.android.m_sharecontroller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsaria.android.i_sharecontroller.ShareCallback;
import com.evsaria.android.i_sharecontroller.ShareHelper;
import com.evsaria.android.i_sharecontroller.ShareLauncher;
import com.evsaria.android.i_sharecontroller.model.OptionAction;
import com.evsaria.android.i_sharecontroller.model.ShareChannels;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.module.m_sharecontroller.R;
import com.evsaria.android.share.core.sharelet.ShareletKey;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.common.utility.UIUtils;

public class ShareDialog extends Dialog implements ShareLauncher {
    /**
     * Only items whose channel has a matching view here get a handler; other channels are skipped
     * when binding.
     */
    private ShareItem[] models;
    private View dividerView, optionLayout;
  private View qqView, qzoneView, wechatView, wechatMomentsView, weiboView, wechatEmojiView, copyUrlView, reportView, saveView, collectView;
  private TextView collectTextView;
  private View cancelView;
    private ViewGroup shareLayout, optionsLayout, shareScrollLayout;
    /**
     * Null until showShare; every click handler checks it before calling.
     */
    private ShareCallback shareCallback;
    private OptionAction.OptionActionType[] optionActions;
    private OptionAction.ActionHandler optionListener;
    private int screenWidth, iconWidth, iconMarginLeft, iconMarginRight;

    /**
     * initViews must run before bindListeners, since binding reads the views it looks up.
     */
    public ShareDialog(Context context, ShareItem[] models, OptionAction.OptionActionType[] actions,
            OptionAction.ActionHandler optionListener) {
        super(context, R.style.Theme_AppCompat_Dialog);
        this.models = models;
        this.optionActions = actions;
        this.optionListener = optionListener;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        iconWidth = (int) context.getResources().getDimension(R.dimen.share_icon_width);
        iconMarginLeft = (int) context.getResources().getDimension(R.dimen.share_icon_margin_left);
        iconMarginRight = (int) context.getResources().getDimension(R.dimen.share_icon_margin_right);

        initViews();
        bindListeners();
    }

    /**
     * Views are bound in the constructor; this only stores the callback and the new models before
     * showing.
     */
    @Override
    public void showShare(Activity activity, ShareCallback shareCallback, ShareItem[] models) {
        this.shareCallback = shareCallback;
        this.models = models;
        // Shows when either list has entries; with neither, the share_no_app_tip toast appears at
        // the top instead.
        if ((this.models != null && this.models.length > 0) ||
          (optionActions != null && optionActions.length > 0)) {
            show();
        } else {
            UIUtils.displayToast(activity, R.string.share_no_app_tip, Gravity.TOP);
        }

    }

    private void initViews() {
        // The content view must be set before any findViewById below, or every lookup returns
        // null.
        setContentView(R.layout.sharebase_dialog_share);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values: full screen width, height
        // fitting the content.
        lp.width = -1;
        lp.height = -2;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        // Zero decor padding and a transparent window background let the layout reach the screen
        // edges at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dividerView = findViewById(R.id.divider_share);
        optionLayout = findViewById(R.id.hs_option_layout);
        optionsLayout = findViewById(R.id.ll_options_layout);
        cancelView = findViewById(R.id.share_tv_cancel);
        shareLayout = findViewById(R.id.ll_share_layout);
        shareScrollLayout = findViewById(R.id.sl_share);
        qqView = findViewById(R.id.ll_qq);
        qzoneView = findViewById(R.id.ll_qzone);
        wechatView = findViewById(R.id.ll_wechat);
        wechatMomentsView = findViewById(R.id.ll_wechat_moments);
        weiboView = findViewById(R.id.ll_weibo);
        wechatEmojiView = findViewById(R.id.ll_wechat_emoji);
        reportView = findViewById(R.id.ll_report);
        copyUrlView = findViewById(R.id.ll_copy_url);
        saveView = findViewById(R.id.ll_save);
        collectView = findViewById(R.id.ll_collect);
        // Looked up inside collectView so its label can change with the collect state.
        collectTextView = collectView.findViewById(R.id.tv_collect);
    }

    public void bindListeners() {
        // No option actions hides both the divider and the option row; no share items hides only
        // the divider.
        if (optionActions == null || optionActions.length <= 0) {
            dividerView.setVisibility(View.GONE);
            optionLayout.setVisibility(View.GONE);
        }
        if (models == null || models.length <= 0) {
            dividerView.setVisibility(View.GONE);

        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback hears about the dismissal before cancel closes the dialog.
                if (shareCallback != null) {
                    shareCallback.onDismiss();
                }
                cancel();
            }
        });

        if (models != null) {
            for (final ShareItem m : models) {
              final ShareletKey key = m.getChannel();
            // Maps each channel key to its view; keys with no matching branch leave v null and get
            // no handler.
            View v = null;
            if (key == ShareletKey.QQ) {
                v = qqView;
            } else if (key == ShareletKey.QZONE) {
                v = qzoneView;
            } else if (key == ShareletKey.WECHAT) {
                v = wechatView;
            } else if (key == ShareletKey.WECHAT_MOMENTS) {
                v = wechatMomentsView;
            } else if (key == ShareletKey.WEIBO) {
                v = weiboView;
            } else if (key == ShareChannels.WEIXIN_CHANNEL) {
                v = wechatEmojiView;
            }

            if (v != null) {
                v.setVisibility(View.VISIBLE);
                // The key is kept as the tag and read back on click.
                v.setTag(key);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no callback set, a click only dismisses; otherwise an uninstalled
                        // channel app gets a toast instead of a share request.
                        if (shareCallback != null) {
                            // 微信，QQ，微博未安装，不分享
                            if (ShareHelper.isChannelInstalled(v.getContext(), key)) {
                                shareCallback.onChannelClicked((ShareletKey) v.getTag());
                            } else {
                                ToastUtils.showText(v.getContext(), "尚未安装此应用");
                            }
                        }
                        // Runs for every outcome, installed or not.
                        dismiss();
                    }
                });
            }
        }
        }


        if (optionActions != null) {
            for (OptionAction.OptionActionType actionType : optionActions) {
                View target = null;
                // Both collect states target the same collectView and set its selected flag and
                // label; if both appear, the later one wins. Types without a case leave target
                // null and get no handler.
                switch (actionType) {
                    case ACTION_COLLECTED:
                        collectView.setSelected(true);
                        collectTextView.setText(R.string.collect_cancel);
                        target = collectView;
                        break;
                    case ACTION_UNCOLLECT:
                        collectView.setSelected(false);
                        collectTextView.setText(R.string.collect);
                        target = collectView;
                        break;
                    case ACTION_REPORT:
                        target = reportView;
                        break;
                    case ACTION_COPY_URL:
                        target = copyUrlView;
                        break;
                    case ACTION_SAVE:
                        target = saveView;
                        break;
                }
                if (target != null) {
                    target.setVisibility(View.VISIBLE);
                    // The tag carries the current action type and is what the click hands to the
                    // ActionHandler.
                    target.setTag(actionType);
                    final View finalTarget = target;
                    target.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (optionListener != null) {
                                // onConfirm and onCancel rewrite the tag and the collect view, so
                                // the next click reports the toggled type. Example: a view tagged
                                // ACTION_UNCOLLECT, once confirmed, is tagged ACTION_COLLECTED
                                // with the collect_cancel label.
                                optionListener.onActionSelected(new OptionAction.ActionCallback() {
                                    @Override
                                    public void onConfirm() {
                                        finalTarget.setTag(OptionAction.OptionActionType.ACTION_COLLECTED);
                                        collectView.setSelected(true);
                                        collectTextView.setText(R.string.collect_cancel);
                                    }

                                    @Override
                                    public void onCancel() {
                                        finalTarget.setTag(OptionAction.OptionActionType.ACTION_UNCOLLECT);
                                        collectView.setSelected(false);
                                        collectTextView.setText(R.string.collect);
                                    }
                                }, (OptionAction.OptionActionType)v.getTag());
                            }
                            // Dismisses right after handing off, whether or not the handler has
                            // replied yet.
                            dismiss();
                        }
                    });
                }

            }
        }


    }

}
