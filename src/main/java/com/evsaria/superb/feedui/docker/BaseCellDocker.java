/*
 * Adapter delegate base for feed cells: it maps the RecyclerView bind, attach, detach and recycle
 * callbacks onto a BaseViewHolder, and it times how long each cell is shown. Binding stores the
 * cell and the ControllerContext on the holder. Recycling clears both and restores the item view.
 * The holder runs two StopWatches. Exposure time runs from attach (or from becoming visible) until
 * detach, and is sent with the item's request and item ids. Impression time is started and stopped
 * by visibility and scroll-state changes, and is sent with the cell id, the cell type and the
 * visible fraction. Both reports get FeedCellPresenter from the ControllerContext, so nothing is
 * sent while no context is set.
 */
package com.evsaria.superb.feedui.docker;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.mi.feed.repo.listener.CellPositionListener;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.uikit.animation.ItemCollapseAnimator;
import com.evsaria.android.uikit.base.VisibilityObserver;
import com.evsaria.android.utils.TypedObjectMap;
import com.evsaria.android.utils.bundle.StopWatch;
import com.evsaria.superb.dockerbase.adapter.CellDelegate;
import com.evsaria.superb.dockerbase.adapter.CellViewHolder;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.docker.part.callback.ImpressionListener;
import com.evsaria.superb.feedui.docker.part.callback.VisibilityListener;
import com.evsaria.superb.feedui.repo.FeedRepository;
import com.evsaria.superb.feedui.util.FeedCellUtils;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellScrollTracker;

/**
 * Subclasses supply the view type, the layout and the part binding. VH and C tie each holder type
 * to the cell model that bindView hands it.
 */
public abstract class BaseCellDocker<VH extends BaseCellDocker.BaseViewHolder<C>, C extends CellModel> implements CellDelegate<VH, C> {

    private static final String TAG = BaseCellDocker.class.getSimpleName();

    /**
     * Each CellDelegate callback forwards to a public hook that subclasses override. Recycling is
     * the only path that clears the bound cell and context.
     */
    @Override
    public void onViewAttached(ControllerContext controllerContext, VH holder) {
        attachHolder(controllerContext, holder);
    }

    @Override
    public void onViewDetached(ControllerContext controllerContext, VH holder) {
        detachHolder(controllerContext, holder);
    }

    @Override
    public void onViewRecycled(ControllerContext controllerContext, VH holder) {
        unbindHolder(controllerContext, holder);
    }

    @Override
    public void bindView(ControllerContext controllerContext, VH holder, C cell) {
        bindHolder(controllerContext, holder, cell);
    }


    /**
     * Subclasses call this first, because it sets the controllerContext and cell that later
     * exposure and impression reports read.
     */
    public void bindHolder(ControllerContext controllerContext, VH holder, C cell) {
        holder.setBound(true);
        holder.controllerContext = controllerContext;
        holder.bind(cell);
    }

    /**
     * A view reused for another cell starts visible and with no leftover collapse state.
     */
    private void resetItemView(View itemView) {
        clearDismissAnimation(itemView);
        itemView.setVisibility(View.VISIBLE);
    }

    /**
     * The animator is kept in a view tag under feedui_tag_cell_dismiss_anim. It is reset and the
     * tag is nulled, so a second call finds nothing to do.
     */
    private void clearDismissAnimation(View itemView) {
        Object animTag = itemView.getTag(R.id.feedui_tag_cell_dismiss_anim);
        if (animTag instanceof ItemCollapseAnimator) {
            ((ItemCollapseAnimator) animTag).reset();
            itemView.setTag(R.id.feedui_tag_cell_dismiss_anim, null);
        }
    }

    /**
     * After this, getCell() and getDockerContext() return null, and any later endExposure or
     * endImpression finds no presenter and sends nothing.
     */
    public void unbindHolder(ControllerContext controllerContext, VH holder) {
        holder.setBound(false);
        holder.controllerContext = null;
        holder.bind(null);
        resetItemView(holder.itemView);
    }

    /**
     * updateVisible(true) may also start the impression watch, if the scroll tracker's
     * getVisibleCount() is 0. Exposure timing starts on every attach.
     */
    public void attachHolder(ControllerContext controllerContext, VH holder) {
        holder.updateVisible(true);
        holder.startExposure();
    }

    /**
     * The dismiss animation is cleared first. The impression and exposure are then closed and
     * reported while the cell and context are still set, since only unbindHolder clears them.
     */
    public void detachHolder(ControllerContext controllerContext, VH holder) {
        clearDismissAnimation(holder.itemView);
        holder.updateVisible(false);
        holder.endExposure();
    }

    /**
     * Holds the bound cell, its context and two timers, and implements the feed listener
     * interfaces. onCellPosition, onUserChanged and onScrolled2 are empty here so subclasses can
     * fill them.
     */
    public static abstract class BaseViewHolder<C extends CellModel> extends RecyclerView.ViewHolder implements CellPositionListener, VisibilityObserver, CellViewHolder<C>, FeedRepository.UserListener, FeedCellScrollTracker.ScrollListener {

        /**
         * Times exposure. It is stopped and reported in endExposure.
         */
        private final StopWatch exposureWatch = new StopWatch();
        /**
         * Times impressions. It is stopped and reported in endImpression together with the visible
         * fraction.
         */
        private final StopWatch impressionWatch = new StopWatch();
        /**
         * Reused for each getLocalVisibleRect query and emptied before every use.
         */
        private final Rect visibleRect = new Rect();
        /**
         * Passed to each part in subclass constructors. The base class reads its
         * ImpressionListener and VisibilityListener entries, either of which may be absent (null).
         */
        protected final TypedObjectMap partProvider = new TypedObjectMap();
        private boolean bound;
        /**
         * The last value passed to updateVisible. A repeated call with the same value does
         * nothing.
         */
        private boolean visible;
        private C cell;
        /* package */ ControllerContext controllerContext;
        private int viewType;

        public BaseViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
        }

        @Override
        public int getViewType2() {
            return viewType;
        }

        public ControllerContext getDockerContext() {
            return controllerContext;
        }

        public void setBound(boolean bound) {
            this.bound = bound;
        }

        @Override
        public void bind(C cell) {
            this.cell = cell;
        }

        public C getCell() {
            return cell;
        }

        @Override
        public void onCellPosition(AbsFeedCell absFeedCell, int i) {

        }

        @Override
        public void onUserChanged(UserInfo userInfo) {

        }

        @Override
        public void onVisibilityChanged(boolean isVisible) {
            // The listener is looked up on every change, so parts registered after construction
            // are still seen.
            ImpressionListener impressionListener = partProvider.get(ImpressionListener.class);
            if (isVisible) {
                startExposure();
                startImpression();
                if (impressionListener != null) {
                    impressionListener.onImpress();
                }
            } else {
                endExposure();
                endImpression();
                if (impressionListener != null) {
                    impressionListener.onRelease();
                }
            }
        }


        /**
         * The change guard makes attach/detach pairs idempotent. Two attaches in a row fire the
         * listeners only once.
         */
        void updateVisible(boolean visible) {
            if (this.visible != visible) {
                this.visible = visible;

                FeedCellScrollTracker scrollTracker = null;
                // Without a context or a FeedCellScrollTracker, only the flag changes. No listener
                // or impression timer is touched.
                if (controllerContext != null) {
                    scrollTracker = controllerContext.getController(FeedCellScrollTracker.class);
                }
                if (scrollTracker != null) {
                    VisibilityListener visibilityListener = partProvider.get(VisibilityListener.class);
                    ImpressionListener impressionListener = partProvider.get(ImpressionListener.class);

                    if (visible) {
                        scrollTracker.onTagChanged(this);
                        // The impression is started here only when the tracker's visible count is
                        // 0. Otherwise nothing more happens on this path.
                        if (scrollTracker.getVisibleCount() == 0) {
                            if (visibilityListener != null) {
                                visibilityListener.onHide();
                            }
                            if (impressionListener != null) {
                                impressionListener.onImpress();
                            }
                            startImpression();
                        }
                    } else {
                        // On hide, the holder leaves the tracker's scroll listeners and then
                        // closes and reports its impression.
                        scrollTracker.removeScrollListener(this);
                        if (visibilityListener != null) {
                            visibilityListener.onDestroy();
                        }
                        if (impressionListener != null) {
                            impressionListener.onRelease();
                        }
                        endImpression();
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged2(RecyclerView recyclerView, int newState) {
            VisibilityListener visibilityListener = partProvider.get(VisibilityListener.class);
            ImpressionListener impressionListener = partProvider.get(ImpressionListener.class);

            // Reaching the idle state runs the same steps as a visible update with a zero visible
            // count.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (visibilityListener != null) {
                    visibilityListener.onHide();
                }
                if (impressionListener != null) {
                    impressionListener.onImpress();
                }
                startImpression();
            } else {
                // Any non-idle state ends and reports the impression but keeps the holder
                // registered as a scroll listener.
                if (visibilityListener != null) {
                    visibilityListener.onDestroy();
                }
                if (impressionListener != null) {
                    impressionListener.onRelease();
                }
                endImpression();
            }
        }

        @Override
        public void onScrolled2(RecyclerView recyclerView, int dx, int dy) {

        }

        void startExposure() {
            exposureWatch.start();
        }

        /**
         * Reports only while the watch is running, so a second call sends nothing. The watch is
         * stopped even when no presenter or feed item is found, and that span is then not sent.
         */
        void endExposure() {
            if (exposureWatch.isRunning()) {
                long duration = exposureWatch.stop();
                FeedCellPresenter presenter = null;
                if (controllerContext != null) {
                    presenter = controllerContext.getController(FeedCellPresenter.class);
                }
                if (presenter != null) {
                    FeedItem item = FeedCellUtils.getFeedItem2(getCell());
                    if (item != null) {
                        presenter.sendCellEventWithGroup(item.getRequestId(), item.getItemId(), duration);
                    }
                }
            }
        }

        private void startImpression() {
            impressionWatch.start();
        }

        private void endImpression() {
            // The impression watch is stopped before the presenter, cell and visibility checks, so
            // a span that fails any of them is dropped.
            if (impressionWatch.isRunning()) {
                long duration = impressionWatch.stop();
                FeedCellPresenter presenter = null;
                if (controllerContext != null) {
                    presenter = controllerContext.getController(FeedCellPresenter.class);
                }
                if (presenter != null) {
                    AbsFeedCell feedCell = FeedCellUtils.getFeedCell(getCell());
                    if (feedCell != null) {
                        visibleRect.setEmpty();
                        // Sends only when getLocalVisibleRect reports that part of the view is
                        // visible.
                        if (itemView.getLocalVisibleRect(visibleRect)) {
                            int height = itemView.getHeight();
                            // Example: a view of height 400 with 100 pixels visible gives 0.25. A
                            // height of 0 gives 0 instead of NaN.
                            float visibleRatio = height > 0 ? (1.0F * visibleRect.height() / height) : 0f;
                            String requestId = feedCell.getRequestId();
                            // TextUtils.isEmpty also covers null. If the cell has no request id
                            // and is an ItemFeedCell, the id of its feed item is used.
                            if (TextUtils.isEmpty(requestId) && feedCell instanceof ItemFeedCell) {
                                FeedItem item = ((ItemFeedCell) feedCell).getFeedItem();
                                if (item != null) {
                                    requestId = item.getRequestId();
                                }
                            }
                            presenter.sendCellEventWithDuration(requestId, feedCell.getCellId(), feedCell.getCellType(), duration, visibleRatio);
                        }
                    }
                }
            }
        }

    }

}
