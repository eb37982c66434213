/*
 * Fills the link row of a feed cell from a LinkInfo2: it picks one line of display text, shows an
 * optional square cover, and makes the whole data container open the cell's comments page when
 * clicked. The constructor looks up the views once, and each bindData call resets visibility, text
 * and the click listener, so a recycled view does not keep the previous item's state.
 */
package com.evsaria.superb.feedui.docker.part;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.i_detail.DetailBundleBuilder;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.LinkInfo2;
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem;
import com.evsaria.android.uikit.base.PlaceholderHelper;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.uikit.image.ImageRequestOptions;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.util.FeedRouter;
import com.evsaria.superb.feedui.widget.FeedCellClickListener;
import com.evsaria.superb.video.VideoSizeUtils;
import com.evsaria.superb.video.playback.VideoPlayerManager;

/**
 *
 * Desc: 展示url连接
 */
public class LinkPart {
    /**
     * Outer container for the row; hiding it also hides the text and cover inside it.
     */
    private final View dataContainer;
    private final View linkContainer;
    private final SimpleDraweeView coverView;
    private final TextView linkText;

    /**
     * Used as both decode dimensions of the cover, so the image is requested as a coverSize by
     * coverSize square.
     */
    private final int coverSize;

    public LinkPart(View anchor) {
        dataContainer = anchor.findViewById(R.id.feedui_fl_cell_data_container);
        // Looked up inside dataContainer, so the text and cover lookups below search only this
        // link layout.
        linkContainer = dataContainer.findViewById(R.id.feedui_rl_cell_part_link);
        linkText = linkContainer.findViewById(R.id.feedui_tv_cell_part_link_text);
        coverView = linkContainer.findViewById(R.id.feedui_sd_cell_part_link_cover);
        coverSize = anchor.getResources().getDimensionPixelSize(R.dimen.feedui_cell_link_image_size);
    }

    public void bindData(final ControllerContext context, final LinkInfo2 link,
                                final FeedItem item, final AbsFeedCell cell) {
        // A missing link or item hides the row and drops the click listener, so a recycled view
        // cannot open the previous cell's page.
        if (link == null || item == null) {
            dataContainer.setVisibility(View.GONE);
            dataContainer.setOnClickListener(null);
            return;
        }
        // The text falls back from title to description to origin URL. For example, an empty title
        // with description "x" shows "x". The final empty string clears text left over from an
        // earlier bind.
        if (!TextUtils.isEmpty(link.getTitle())) {
            linkText.setText(link.getTitle());
        } else if (!TextUtils.isEmpty(link.getDescription())) {
            linkText.setText(link.getDescription());
        } else if (!TextUtils.isEmpty(link.getOriginUrl())) {
            linkText.setText(link.getOriginUrl());
        } else {
            linkText.setText("");
        }

        ImageModel cover = link.getCover();
        if (cover != null) {
            // A placeholder color is set before the request so the slot is filled while the image
            // loads.
            PlaceholderHelper.INSTANCE.setRandomPlaceholderColor(coverView);
            FrescoHelper.display(coverView, cover.toImageInfo(),
                    ImageRequestOptions.create().setResizeOptions(new ResizeOptions(coverSize, coverSize)), null);
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
        }

        dataContainer.setVisibility(View.VISIBLE);
        dataContainer.setOnClickListener(new FeedCellClickListener(cell) {
            @Override
            public void onCellClick(View v) {
                // A cell id of zero or below makes the click do nothing.
                if (cell.getCellId() > 0) {
                    if (item instanceof VideoFeedItem) {
                        // 跳转详情页前，释放未绑定到本条视频的播放
                        if (!VideoPlayerManager.getInstance().hasBind(VideoSizeUtils.getVideoModel((VideoFeedItem) item))) {
                            VideoPlayerManager.getInstance().releaseVideo(context.getActivity());
                        }
                    } else {
                        // For items that are not videos, any playing video is released before the
                        // comments page opens.
                        VideoPlayerManager.getInstance().releaseVideo(context.getActivity());
                    }
                    DetailBundleBuilder detailBuilder = DetailBundleBuilder.obtain();
                    detailBuilder.setClickArea("content");
                    FeedRouter.openComments(context, cell.getCellId(), detailBuilder);
                }
            }
        });
    }
}
