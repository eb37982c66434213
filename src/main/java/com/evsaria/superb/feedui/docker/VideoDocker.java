/*
 * Binds a video feed cell. The docker inflates the video layout and builds a VideoHolder whose
 * parts each own one region of the cell, and bindView feeds the cell's VideoFeedItem to every
 * part. The video area is sized from the screen width. Parts that react to feed changes are
 * registered as observers on FeedCellService during bind and removed when the holder is recycled.
 * The holder also implements VideoItem, delegating its playback methods to VideoPart, apart from
 * getState, which returns a fixed value.
 */
package com.evsaria.superb.feedui.docker;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.mi.feed.repo.FeedCellService;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.FeedCellTypes;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.cell.ItemCellMapper.ItemCellModel;
import com.evsaria.superb.feedui.docker.part.CellFooterPart;
import com.evsaria.superb.feedui.docker.part.CellHeaderPart;
import com.evsaria.superb.feedui.docker.part.CommentHintPartHolder;
import com.evsaria.superb.feedui.docker.part.FakeCellPart;
import com.evsaria.superb.feedui.docker.part.GodCommentPart;
import com.evsaria.superb.feedui.docker.part.TextPart;
import com.evsaria.superb.feedui.docker.part.VideoPart;
import com.evsaria.superb.video.view2.VideoItem;

/**
 * 视频cell
 */
public class VideoDocker extends BaseCellDocker<VideoDocker.VideoHolder, ItemCellModel> {
    private static final String logTag = VideoDocker.class.getSimpleName();

    /**
     * View type and layout are final, so subclasses cannot change what createViewHolder inflates
     * or the type it passes to the holder.
     */
    @Override
    public final int getViewType() {
        return FeedCellTypes.FeedViewTypes.ATLAS_VIEW;
    }

    public final int getLayoutId() {
        return R.layout.feedui_cell_type_video;
    }

    @Override
    public VideoHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new VideoHolder(view, getViewType());
    }

    /**
     * The model's cell must be an ItemFeedCell whose feed item is a VideoFeedItem; any other
     * combination throws ClassCastException at the casts below.
     */
    public void bindView(final ControllerContext controllerContext, final VideoHolder holder, final ItemCellModel model) {
        super.bindView(controllerContext, holder, model);

        AbsFeedCell cell = model.getCell();
        FeedItem temp = ((ItemFeedCell) cell).getFeedItem();
        final VideoFeedItem item = (VideoFeedItem) temp;
        super.bindView(controllerContext, holder, model);

        holder.avatarPart.bind(controllerContext, item, cell);//设置头像、姓名、时间
        holder.contentPart.bind(controllerContext, item, cell);//设置footer
        holder.metaPart.bind(controllerContext, item, cell);//设置热评区
        holder.actionBarPart.bindText(controllerContext, item.getText(), item.getHashtagSchema(), item, cell);

        // The system display width minus the side margin on both sides, since shifting left by one
        // doubles it. A 1080 px display with a 36 px margin gives 1080 - 72 = 1008, and the same
        // value is passed as both width and height.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels - ((int) controllerContext.getResources().getDimension(R.dimen.feedui_cell_part_margin_side) << 1);
        holder.videoPart.bindVideo(controllerContext, item, screenWidth, screenWidth, cell, holder);
        holder.authorPart.bind(controllerContext, item);
        FeedCellService feedCellService = ServiceLocator.create(FeedCellService.class);
        // Observers are added only when the service exists and the item's feed state is nonzero.
        // onViewRecycled removes all four whatever that state was.
        if (feedCellService != null && item.getFeedState() != 0) {
            feedCellService.addObserver(holder.authorPart);
            feedCellService.addObserver(holder.contentPart);
            feedCellService.addObserver(holder.avatarPart);
            feedCellService.addObserver(holder.videoPart);
        }
        holder.footerPart.bind(controllerContext, cell);
    }

    public void onViewAttached(ControllerContext controllerContext, VideoHolder holder) {
        super.onViewAttached(controllerContext, holder);
    }

    @Override
    public void onViewDetached(ControllerContext controllerContext, VideoHolder holder) {
        super.onViewDetached(controllerContext, holder);
    }

    @Override
    public void onViewRecycled(ControllerContext controllerContext, VideoHolder holder) {
        super.onViewRecycled(controllerContext, holder);
        // The observers that bindView added leave with the recycled cell, as in the other dockers.
        FeedCellService feedCellService = ServiceLocator.create(FeedCellService.class);
        if (feedCellService != null) {
            feedCellService.removeObserver(holder.authorPart);
            feedCellService.removeObserver(holder.contentPart);
            feedCellService.removeObserver(holder.avatarPart);
            feedCellService.removeObserver(holder.videoPart);
        }
        holder.videoPart.replayVideo();
    }

    /**
     * Every part is built on the same item view and the partProvider from the base holder.
     */
    public static class VideoHolder extends BaseViewHolder<ItemCellModel> implements VideoItem {
        private final CellHeaderPart avatarPart;
        private final CellFooterPart contentPart;
        private final GodCommentPart metaPart;
        private final TextPart actionBarPart;
        private final VideoPart videoPart;
        private final FakeCellPart authorPart;
        private final CommentHintPartHolder footerPart;

        private VideoHolder(View itemView, int viewType) {
            super(itemView, viewType);
            avatarPart = new CellHeaderPart(itemView, partProvider);
            contentPart = new CellFooterPart(itemView, partProvider);
            metaPart = new GodCommentPart(itemView, partProvider);
            actionBarPart = new TextPart(itemView, partProvider);
            videoPart = new VideoPart(itemView, partProvider);
            authorPart = new FakeCellPart(itemView, partProvider);
            footerPart = new CommentHintPartHolder(itemView, partProvider);
        }

        @Override
        public void onCellPosition(AbsFeedCell cell, int position) {
            // Position 1 and cells that are not item cells are skipped. Otherwise the counts and
            // the comment area refresh from the cell's current feed item.
            if (position != 1 && cell instanceof ItemFeedCell) {
                FeedItem item = ((ItemFeedCell) cell).getFeedItem();
                contentPart.refreshCounts(cell, item);
                metaPart.onCommentsChanged(cell, item);
            }
        }

        @Override
        public void onUserChanged(UserInfo user) {
            // A user change rebinds only the header part.
            avatarPart.rebind();
        }

        /**
         * The video view, not the whole cell view, is exposed as the item view.
         */
        @Override
        public View getItemView() {
            return videoPart.getVideoView();
        }

        @Override
        public void play() {
            videoPart.pauseVideo();
        }

        @Override
        public boolean isPlaying2() {
            return videoPart.isVideoPlaying();
        }

        @Override
        public boolean isReady() {
            return videoPart.isPlayCompleted();
        }

        @Override
        public void pause() {
            videoPart.replayVideo();
        }

        @Override
        public boolean isFullScreen2() {
            return videoPart.isVideoStarted();
        }

        @Override
        public void release() {
            videoPart.restoreVideoState();
        }

        @Override
        public int getState() {
            return 1;
        }
    }

}
