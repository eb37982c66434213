/*
 * Shows an item's images in a MultiImageView and exposes the grid as a VideoItem, so the feed's
 * playback logic can start and stop GIF playback in it. bindData stores the context's
 * VideoPlayHelper and fills the grid. It routes taps to the image gallery and reports GIF frames
 * as cell events. play and pause then register or clear this part as the helper's current player
 * and drive the grid's GifPlayController.
 */
package com.evsaria.superb.feedui.docker.part;

import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.ImageFeedItem;
import com.evsaria.android.uikit.widget.GifPlayController;
import com.evsaria.android.uikit.widget.MultiImageView;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.video.VideoPlayHelper;
import com.evsaria.superb.feedui.util.FeedRouter;
import com.evsaria.superb.feedui.util.ForbidTouchHandler;
import com.evsaria.superb.feedui.util.ViewUtils;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;
import com.evsaria.superb.video.view2.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Desc: 多图展示
 */
public class MultiImagePart implements VideoItem {
    private static final String TAG = MultiImagePart.class.getSimpleName();
    private final View dataContainer;
    private final MultiImageView imageView;

    /**
     * Set at the start of each bind; play and pause skip the helper while it is still null.
     */
    private VideoPlayHelper listener;

    public MultiImagePart(View anchor) {
        dataContainer = anchor.findViewById(R.id.feedui_fl_cell_data_container);
        imageView = dataContainer.findViewById(R.id.feedui_cell_image_content);
        // Auto-play is turned off, so GIFs only run when play is called.
        imageView.setAutoPlay(false);
    }

    public void bindData(final ControllerContext context, final ImageFeedItem item, final AbsFeedCell cell) {
        listener = VideoPlayHelper.Companion.forContext(context);

        final List<ImageModel> thumbs = item.getMultiThumb();
        final List<ImageModel> data = item.getMultiImage();
        // Thumbnails and full images are paired by index. A null list, an empty thumbnail list or
        // a size mismatch hides the grid; for example, 3 thumbs with 2 images is rejected. The
        // playback listener is also cleared so the old item stops reporting.
        if (thumbs == null || thumbs.isEmpty() || data == null || thumbs.size() != data.size()) {
            dataContainer.setVisibility(View.GONE);
            imageView.getGifPlayController().setPlaybackListener(null);
            return;
        }
        // Copied once per bind for the gallery, while thumbs is copied again on each click.
        final ArrayList<ImageModel> images = new ArrayList<>(data);
        imageView.setOnItemViewClickListener(new MultiImageView.OnItemViewClickListener() {
            @Override
            public void onItemClick(MultiImageView.ImageViewHolder viewHolder) {
                if (!ForbidTouchHandler.INSTANCE.isTouchForbidden(imageView.getContext(), cell)) {
                    // The tapped tile's adapter position becomes the gallery's start index, and
                    // the child bounds describe where each tile sits on screen.
                    int index = viewHolder.getAdapterPosition();
                    FeedRouter.openImageGallery(context, new ArrayList<ImageModel>(thumbs), images,
                            index, ViewUtils.getChildBounds((ViewGroup) imageView),
                            item.getItemId(), item.getRequestId());
                }
            }
        });

        imageView.setImages(ImageModel.transformImageInfoList(thumbs), ImageModel.transformImageInfoList(data));
        dataContainer.setVisibility(View.VISIBLE);

        imageView.getGifPlayController().setPlaybackListener(new GifPlayController.PlaybackListener() {
            @Override
            public void onFrame(boolean isGif, String referrer, int position) {
                // Only GIF frames produce an event, and each event carries the referrer supplied
                // by the controller.
                if (isGif) {
                    final FeedCellPresenter presenter = context.getController(FeedCellPresenter.class);
                    if (presenter != null) {
                        presenter.sendCellEventWithLabel(item.getRequestId(), item.getItemId(), referrer);
                    }
                }
            }
        });
    }

    @Override
    public View getItemView() {
        return imageView;
    }

    @Override
    public void play() {
        if (listener != null) {
            // Marks this grid as the helper's active player before starting, so pause can clear it
            // again.
            listener.setPlayer(this);
        }
        imageView.getGifPlayController().play();
    }

    @Override
    public void pause() {
        if (listener != null) {
            listener.setPlayer(null);
        }
        imageView.getGifPlayController().stop();
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isPlaying2() {
        return imageView.getGifPlayController().isPlaying();
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public int getState() {
        // Maps the controller's canPlay result to one of two state values.
        return imageView.getGifPlayController().canPlay() ? 2 : 3;
    }

    @Override
    public boolean isFullScreen2() {
        return imageView.getGifPlayController().isActive();
    }
}
