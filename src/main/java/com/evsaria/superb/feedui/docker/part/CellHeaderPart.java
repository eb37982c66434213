/*
 * Shows a header view supplied by a FeedCellView controller inside the cell's header container,
 * and can collapse or hide the whole cell depending on that controller's result. bind keeps the
 * context, item and cell so rebind can repeat it, creates the header content view on the first
 * successful bind and reuses it later, and asks the controller to bind that view to the cell id. A
 * successful result collapses the root view and reports the cell unbound after the animation. A
 * failed one hides the root at once and reports it unbound immediately. A tap on the container
 * opens the comment page, and onCellChanged forwards updates to an observer stored as the content
 * view's view-holder tag.
 */
package com.evsaria.superb.feedui.docker.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.i_detail.DetailBundleBuilder;
import com.evsaria.android.mi.feed.repo.FeedCellObserver;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem;
import com.evsaria.android.uikit.animation.ItemCollapseAnimator;
import com.evsaria.android.utils.ControllerRegistry;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.docker.part.callback.VisibleRectProvider;
import com.evsaria.superb.feedui.util.FeedRouter;
import com.evsaria.superb.feedui.widget.FeedCellClickListener;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellView;
import com.evsaria.superb.video.VideoSizeUtils;
import com.evsaria.superb.video.playback.VideoPlayerManager;

/**
 * Docker：Item Header
 */
public class CellHeaderPart implements FeedCellObserver {

    private final View rootView;
    private final ViewGroup headerContainer;
    private final LayoutInflater inflater;
    private ItemCollapseAnimator dismissAnim;

    /**
     * Kept so rebind can repeat the last bind; cleared together when no FeedCellView is available.
     */
    private ControllerContext dockerContext;
    private FeedItem cellData;
    private AbsFeedCell cell;
    /**
     * Created once from the first available FeedCellView and never replaced; later binds reuse it.
     */
    private View contentView;
    private ControllerRegistry partProvider;

    public CellHeaderPart(View rootView, ControllerRegistry partProvider) {
        this.rootView = rootView;
        headerContainer = (ViewGroup) rootView.findViewById(R.id.feedui_fl_cell_header_container);
        inflater = LayoutInflater.from(rootView.getContext());
        this.partProvider = partProvider;
    }

    VisibleRectProvider getPartHost() {
        return partProvider != null ? partProvider.getController(VisibleRectProvider.class) : null;
    }

    /**
     * Repeats the last bind only when context, item and cell are all stored, so after a reset bind
     * it does nothing.
     */
    public void rebind() {
        if (dockerContext != null && cellData != null && cell != null) {
            bind(dockerContext, cellData, cell);
        }
    }

    public void bind(final ControllerContext context, final FeedItem item, final AbsFeedCell cell) {
        final FeedCellView cellView = context.getController(FeedCellView.class);
        // Without a FeedCellView the header is removed from layout and its tap handler dropped,
        // while any existing content view stays in the container.
        if (cellView == null) {
            dockerContext = null;
            cellData = null;
            this.cell = null;
            headerContainer.setVisibility(View.GONE);
            headerContainer.setOnClickListener(null);
            return;
        }

        dockerContext = context;
        cellData = item;
        this.cell = cell;
        headerContainer.setVisibility(View.VISIBLE);
        headerContainer.setOnClickListener(new FeedCellClickListener(cell) {
            @Override
            public void onThrottledClick(View v) {
                // Items with status 3 and cells with ids of zero or below open nothing.
                if (item.getStatus() == 3 || cell.getCellId() <= 0) {
                    return;
                }

                final VisibleRectProvider rectProvider = getPartHost();
                DetailBundleBuilder builder = DetailBundleBuilder.obtain();
                builder.setClickArea("content");
                if (cellData instanceof VideoFeedItem && rectProvider != null) {
                    rectProvider.onAttach();
                    builder.setVideoRect(rectProvider.getVisibleRect());
                }

                if (!isVideoItem()) {
                    VideoPlayerManager.getInstance().releaseVideo(dockerContext.getActivity());
                }
                if (rectProvider != null) {
                    rectProvider.onPause();
                }
                FeedRouter.openComments(context, cell.getCellId(), builder);
            }
        });

        if (contentView == null) {
            contentView = cellView.createCellView(inflater, headerContainer);
            headerContainer.addView(contentView);
        }
        // The result callback first detaches the visible-rect provider. On success, the end
        // listener removes itself and posts the unbound report and onResume to run after the
        // animation's frame. On failure, the root is hidden with no animation and onResume is
        // never called.
        cellView.bindCellView(contentView, cell.getCellId(), new FeedCellView.CellResultListener() {
            @Override
            public void onResult(boolean success) {
                final VisibleRectProvider rectProvider = getPartHost();
                if (rectProvider != null) {
                    rectProvider.onDetach();
                }
                if (success) {
                    if (dismissAnim == null) {
                        dismissAnim = new ItemCollapseAnimator(rootView);
                    }
                    dismissAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            dismissAnim.removeListener(this);
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    cellView.onCellUnbound(cell.getCellId());
                                    if (rectProvider != null) {
                                        rectProvider.onResume();
                                    }

                                }
                            });
                        }
                    });
                    rootView.setTag(R.id.feedui_tag_cell_dismiss_anim, dismissAnim);
                    dismissAnim.start();
                } else {
                    rootView.setVisibility(View.GONE);
                    cellView.onCellUnbound(cell.getCellId());
                }
            }
        });
    }

    /**
     * Reads the stored item, true only for a video whose model the shared player has bound.
     */
    private boolean isVideoItem() {
        if (cellData instanceof VideoFeedItem) {
            return VideoPlayerManager.getInstance().hasBind(VideoSizeUtils.getVideoModel((VideoFeedItem) cellData));
        }
        return false;
    }

    @Override
    public void onCellChanged(long requestId, long itemId, AbsFeedCell cell, int eventType) {
        // Nothing is forwarded before the content view exists, and updates for any cell id pass
        // through unfiltered.
        if (contentView == null) {
            return;
        }

        final Object tag = contentView.getTag(R.id.tag_view_holder);
        if (tag instanceof FeedCellObserver) {
            ((FeedCellObserver) tag).onCellChanged(requestId, itemId, cell, eventType);
        }
    }
}
