/*
 * Shows a status overlay on a feed item that has not finished posting, using the state codes noted
 * on onCellChanged. bind wires the fail and delete taps and sets the first state at once through
 * updateStatus. Later changes arrive through the FeedCellObserver callback and go through
 * applyStatus, which fades views with fadeView. A confirmed delete collapses the item view and,
 * once the collapse ends, passes the cell id to the FeedCellLifecycle controller. cellId is shared
 * by these paths: bind sets it from the item, and a success notification swaps in the new cell id,
 * so later notifications and the recycle callback use the updated id.
 */
package com.evsaria.superb.feedui.docker.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.mi.feed.repo.FeedCellObserver;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.uikit.animation.ItemCollapseAnimator;
import com.evsaria.android.uikit.base.SettingDialogBuilder;
import com.evsaria.android.utils.ComponentProvider;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.FeedUIService;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.docker.part.callback.VisibleRectProvider;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellContext;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellLifecycle;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellVisibility;

public class FakeCellPart implements FeedCellObserver {

    private final View itemView;
    private final ViewGroup statusContainer;
    private final TextView publishingText;
    private final TextView failText;
    private final TextView deleteText;
    private FeedItem cell;
    /**
     * Id that incoming notifications are matched against and that the recycle callback receives;
     * it starts as the item id and becomes the new cell id on state 2.
     */
    private long cellId;
    private FeedCellLifecycle fakeCellListener;
    private FeedCellVisibility cellOperations;

    /**
     * Created on the first delete and reused after that; it is also stored as a tag on the item
     * view.
     */
    private ItemCollapseAnimator animation;
    private ComponentProvider utilsProvider;
    private VisibleRectProvider detailPart;

    public FakeCellPart(View itemView, ComponentProvider utilsProvider) {
        this.itemView = itemView;
        statusContainer = itemView.findViewById(R.id.feedui_fl_fake);
        publishingText = itemView.findViewById(R.id.feedui_tv_fake_publishing);
        failText = itemView.findViewById(R.id.feedui_tv_fake_fail);
        deleteText = itemView.findViewById(R.id.feedui_tv_fake_delete);

        this.utilsProvider = utilsProvider;
        if (this.utilsProvider != null) {
            detailPart = this.utilsProvider.get(VisibleRectProvider.class);
        }
    }

    /**
     * Controllers are fetched again on each bind, so a rebound part uses the new context's
     * controllers and any of them may be null.
     */
    public void bind(final ControllerContext controllerContext, FeedItem cell) {
        cellOperations = controllerContext.getController(FeedCellVisibility.class);
        this.cell = cell;
        cellId = cell.getItemId();
        // Either controller may be missing, and each missing one is skipped; the presenter is
        // released before the current cell id is recorded.
        failText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than bind time, so it reflects whatever FeedUIService
                // holds at that moment.
                FeedCellContext feedCellContext = FeedUIService.getInstance().getCallback();
                FeedCellPresenter feedCellPresenter = controllerContext.getController(FeedCellPresenter.class);
                if (feedCellPresenter != null) {
                    feedCellPresenter.release();
                }
                if (feedCellContext != null) {
                    feedCellContext.setCurrentCellId(cellId);
                }
            }
        });

        fakeCellListener = controllerContext.getController(FeedCellLifecycle.class);

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button starts the collapse; because the dialog is cancelable,
                // dismissing it by other means leaves the item as it is.
                SettingDialogBuilder dialogBuilder = new SettingDialogBuilder(controllerContext);
                dialogBuilder.setTitleRes(R.string.feedui_fake_ensure_delete);
                dialogBuilder.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startDismissAnimation();
                    }
                });
                dialogBuilder.setContentBackground(R.drawable.feedui_bg_fake_alert_dialog);
                dialogBuilder.setCancelable(true);
                dialogBuilder.create().show();
            }
        });
        // The first state is applied with no fade; 0 or 2 hides the overlay outright.
        updateStatus(cell.getFeedState());
    }

    private void startDismissAnimation() {
        if (animation == null) {
            animation = new ItemCollapseAnimator(itemView);
        }
        // The listener removes itself when the collapse ends, so a later run of the reused
        // animator does not fire it again.
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FakeCellPart.this.animation.removeListener(this);
                // Posting delays the recycle callback to a later pass of the view's message queue,
                // after the animator has finished dispatching its end event.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fakeCellListener != null) {
                            fakeCellListener.onCellRecycled(cellId);
                        }
                    }
                });
            }
        });
        // Exposes the running collapse animator on the item view under the dismiss-animation tag
        // key.
        itemView.setTag(R.id.feedui_tag_cell_dismiss_anim, animation);
        animation.start();
    }

    // 状态：1 发布中，2 发布成功，3 发布失败
    @Override
    public void onCellChanged(long oriCellId, long oriObserverId, AbsFeedCell newCell, int newState) {
        // A null replacement cell is ignored entirely, including its state.
        if (newCell == null) {
            return;
        }
        // Only notifications whose observer id equals the current cellId apply. For example, a
        // pending cell with id 100 that succeeds as cell 555 switches cellId to 555, so later
        // notifications must carry 555.
        if (cellId == oriObserverId) {
            if (newState == 2) {
                cellId = newCell.getCellId();
            }
            applyStatus(newState);
        }
    }

    /**
     * Cancels pending fades and restores full alpha first, because fadeView can leave a view at
     * alpha 0; without this, a view shown here could stay transparent.
     */
    private void updateStatus(int status) {
        statusContainer.animate().cancel();
        publishingText.animate().cancel();
        failText.animate().cancel();
        deleteText.animate().cancel();
        statusContainer.setAlpha(1f);
        publishingText.setAlpha(1f);
        failText.setAlpha(1f);
        deleteText.setAlpha(1f);

        // A value outside 0 to 3 shows the container but leaves the three texts as they were, e.g.
        // 4 keeps whichever text was visible before.
        if (status == 0 || status == 2) {
            statusContainer.setVisibility(View.GONE);
        } else {
            statusContainer.setVisibility(View.VISIBLE);
            if (status == 1) {
                publishingText.setVisibility(View.VISIBLE);
                failText.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);
            } else if (status == 3) {
                publishingText.setVisibility(View.GONE);
                failText.setVisibility(View.VISIBLE);
                // Delete is offered when there is no visibility controller or when the feed
                // reports itself visible.
                if (cellOperations == null || cellOperations.isFeedVisible()) {
                    deleteText.setVisibility(View.VISIBLE);
                } else {
                    deleteText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Animated counterpart of updateStatus for live changes. State 2 fades the whole container out
     * instead of hiding it at once, and in state 1 the delete text fades out.
     */
    private void applyStatus(int status) {
        if (status == 0) {
            statusContainer.setVisibility(View.GONE);
        } else if (status == 2) {
            fadeView(statusContainer, false);
        } else {
            statusContainer.setVisibility(View.VISIBLE);
            if (status == 1) {
                fadeView(publishingText, true);
                fadeView(failText, false);
                if (cellOperations == null || cellOperations.isFeedVisible()) {
                    fadeView(deleteText, false);
                } else {
                    deleteText.setVisibility(View.GONE);
                }
            } else if (status == 3) {
                fadeView(publishingText, false);
                fadeView(failText, true);
                if (cellOperations == null || cellOperations.isFeedVisible()) {
                    fadeView(deleteText, true);
                } else {
                    deleteText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The view is made visible at its starting alpha (0 to fade in, 1 to fade out) and animates
     * for 100 ms. When the animation ends, a faded-out view becomes GONE. The listener is cleared
     * there because view.animate() returns the same animator for the view, and the listener would
     * otherwise fire on later animations.
     */
    private void fadeView(final View view, final boolean show) {
        view.animate().cancel();
        view.setAlpha(show ? 0f : 1f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        view.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                })
                .setDuration(100)
                .alpha(show ? 1f : 0f);
    }
}
