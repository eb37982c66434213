/*
 * Lays out a row or column of share icons and starts a share when one is tapped. The four icon
 * views are created once with fixed drawables, and the share service is looked up at construction.
 * setupShareItems then stores the activity and share model, clears the layout and re-adds the
 * icons for the requested channel keys in list order. Each added icon carries its key as a tag,
 * and onClick reads that tag to build a share item from the stored model. It hands that item, with
 * the registered listener, to the service's option builder.
 */
package com.evsaria.superb.video.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsaria.android.base.model.ShareModel;
import com.evsaria.android.i_sharecontroller.IBaseShareService;
import com.evsaria.android.i_sharecontroller.ShareHelper;
import com.evsaria.android.i_sharecontroller.ShareStateListener;
import com.evsaria.android.share.core.sharelet.ShareletKey;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.superb.video.R;

import java.util.HashMap;
import java.util.List;

public class VideoEndShareView extends LinearLayout implements View.OnClickListener {
    private ImageView qqView;
    private ImageView qzoneView;
    private ImageView wechatView;
    private ImageView wechatMomentsView;
    /**
     * Passed to the share service on each click; it stays null if setOnShareItemClickListener was
     * never called.
     */
    private ShareStateListener shareItemClickListener;
    /**
     * Filled with each added icon and its key, and cleared at the start of every setup.
     */
    private HashMap<View, ShareletKey> shareViewMap = new HashMap<>(6);
    private IBaseShareService shareService;
    private Activity activity;
    private ShareModel shareModel;

    public VideoEndShareView(Context context) {
        super(context);
        initViews();
    }

    public VideoEndShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoEndShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        qqView = new ImageView(getContext());
        qqView.setImageResource(R.drawable.video_share_ic_qq);

        qzoneView = new ImageView(getContext());
        qzoneView.setImageResource(R.drawable.video_share_ic_qzone);

        wechatView = new ImageView(getContext());
        wechatView.setImageResource(R.drawable.video_share_ic_wechat);

        wechatMomentsView = new ImageView(getContext());
        wechatMomentsView.setImageResource(R.drawable.video_share_ic_wechat_moments);

        // onClick checks this for null and does nothing in that case.
        shareService = ServiceLocator.getInstance().getService(IBaseShareService.class);
    }

    /**
     * @param activity 分享所用的 Activity
     * @param shareModel 分享内容
     * @param sharelets  要展示的分享渠道
     * @param orientation 排列方向
     * @param size 图标宽高
     * @param interval 图标间隔
     */
    public void setupShareItems(Activity activity, ShareModel shareModel, List<ShareletKey> sharelets,int orientation, int size,int interval) {
        this.activity = activity;
        this.shareModel = shareModel;

        // The icon instances are reused across calls, so they are detached first. Without this,
        // addView would reject an icon that is still attached from an earlier setup.
        shareViewMap.clear();
        removeAllViews();
        for (int index = 0; index < sharelets.size(); index++) {
            ShareletKey key = sharelets.get(index);
            ImageView imageView = null;
            // Keys other than these four get no view and are skipped.
            if (key == ShareletKey.QQ) {
                imageView = qqView;
            } else if (key == ShareletKey.QZONE) {
                imageView = qzoneView;
            } else if (key == ShareletKey.WECHAT) {
                imageView = wechatView;
            } else if (key == ShareletKey.WECHAT_MOMENT) {
                imageView = wechatMomentsView;
            }
            if (imageView != null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Params left from an earlier setup are reused and overwritten, so each icon ends
                // up size by size pixels.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                layoutParams.width = size;
                layoutParams.height = size;
                // The last icon gets no trailing gap. With three icons, size 48 and interval 16, a
                // horizontal row is 48+16+48+16+48 = 176 pixels long. The layout orientation is
                // set here, alongside the margin.
                if (index != sharelets.size() - 1) {
                    if (orientation == LinearLayout.VERTICAL) {
                        layoutParams.setMargins(0, 0, 0, interval);
                        setOrientation(LinearLayout.VERTICAL);
                    } else if (orientation == LinearLayout.HORIZONTAL) {
                        layoutParams.setMargins(0, 0, interval, 0);
                        setOrientation(LinearLayout.HORIZONTAL);
                    }
                }
                imageView.setLayoutParams(layoutParams);
                imageView.setOnClickListener(this);
                // onClick reads this tag back, so it must be the same key that picked the view.
                imageView.setTag(key);
                shareViewMap.put(imageView, key);
                addView(imageView);
            }
        }
    }

    public void setOnShareItemClickListener(ShareStateListener shareItemClickListener) {
        this.shareItemClickListener = shareItemClickListener;
    }

    @Override
    public void onClick(View view) {
        if (shareService != null) {
            shareService.createOptionBuilder(activity).attachItem(shareItemClickListener, ShareHelper.createShareItem((ShareletKey) view.getTag(), shareModel));
        }
    }
}
