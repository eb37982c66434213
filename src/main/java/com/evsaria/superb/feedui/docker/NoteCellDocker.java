/*
 * Delegate for note cells. It inflates feedui_cell_type_note under the ARTICLE_VIEW view type and
 * binds header, footer, GodCommentPart, text, multi-image, fake-cell and comment-hint parts from
 * the cell's ImageFeedItem. As with link cells, bind registers the fake-cell, footer and header
 * parts as FeedCellService observers only when the feed state is non-zero, and recycling removes
 * them. The holder also implements VideoItem by forwarding every playback call to its
 * MultiImagePart, so code that drives VideoItem controls the note's image part.
 */
package com.evsaria.superb.feedui.docker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.mi.feed.repo.FeedCellService;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ImageFeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.superb.dockerbase.adapter.CellViewHolder;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.FeedCellTypes;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.cell.ItemCellMapper;
import com.evsaria.superb.feedui.docker.part.CellFooterPart;
import com.evsaria.superb.feedui.docker.part.CellHeaderPart;
import com.evsaria.superb.feedui.docker.part.CommentHintPartHolder;
import com.evsaria.superb.feedui.docker.part.FakeCellPart;
import com.evsaria.superb.feedui.docker.part.GodCommentPart;
import com.evsaria.superb.feedui.docker.part.MultiImagePart;
import com.evsaria.superb.feedui.docker.part.TextPart;
import com.evsaria.superb.video.view2.VideoItem;

public class NoteCellDocker extends BaseCellDocker<NoteCellDocker.NoteViewHolder, ItemCellMapper.ItemCellModel> {

    @Override
    public final int getViewType() {
        return FeedCellTypes.FeedViewTypes.ARTICLE_VIEW;
    }

    public final int getLayoutId() {
        return R.layout.feedui_cell_type_note;
    }

    @Override
    public NoteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createNoteViewHolder(inflater, parent);
    }

    public NoteViewHolder createNoteViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the RecyclerView adds the view itself.
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new NoteViewHolder(view, getViewType());
    }

    /**
     * The NoteViewHolder overload below overrides the base unbindHolder through the VH type
     * parameter, so the base reset runs before the observers are removed.
     */
    @Override
    public void onViewRecycled(ControllerContext controllerContext, NoteViewHolder holder) {
        unbindHolder(controllerContext, holder);
    }

    public void unbindHolder(ControllerContext controllerContext, NoteViewHolder holder) {
        super.unbindHolder(controllerContext, holder);
        // All three removals are tried regardless of the feed state at bind time. A null service
        // skips them.
        FeedCellService feedCellService = ServiceLocator.create(FeedCellService.class);
        if (feedCellService != null) {
            feedCellService.removeObserver(holder.fakeCellPart);
            feedCellService.removeObserver(holder.footerPart);
            feedCellService.removeObserver(holder.headerPart);
        }
    }


    @Override
    public void bindHolder(ControllerContext controllerContext, NoteViewHolder holder, ItemCellMapper.ItemCellModel itemCellModel) {
        // Runs first so the context and cell are set on the holder before the parts bind.
        super.bindHolder(controllerContext, holder, itemCellModel);

        AbsFeedCell feedCell = itemCellModel.getCell();

        // The cell must be an ItemFeedCell holding an ImageFeedItem, or a cast throws
        // ClassCastException. A null item throws NullPointerException at item.getText() below.
        ImageFeedItem item = (ImageFeedItem) ((ItemFeedCell) feedCell).getFeedItem();

        holder.headerPart.bind(controllerContext, item, feedCell);
        holder.footerPart.bind(controllerContext, item, feedCell);
        holder.godCommentPart.bind(controllerContext, item, feedCell);
        holder.textPart.bindText(controllerContext, item.getText(), item.getHashtagSchema(), item, feedCell);
        // The same ImageFeedItem also backs the VideoItem calls on this holder, through
        // multiImagePart.
        holder.multiImagePart.bindData(controllerContext, item, feedCell);
        holder.fakeCellPart.bind(controllerContext, item);
        final FeedCellService feedCellService = ServiceLocator.create(FeedCellService.class);
        // Observers are added only when getFeedState() is non-zero and a FeedCellService exists.
        // Otherwise the three parts get no service updates for this bind.
        if (feedCellService != null && item.getFeedState() != 0) {
            feedCellService.addObserver(holder.fakeCellPart);
            feedCellService.addObserver(holder.footerPart);
            feedCellService.addObserver(holder.headerPart);
        }
        holder.commentHintPart.bind(controllerContext, feedCell);
    }

    /**
     * Same part layout as the link holder, with MultiImagePart in place of LinkPart and acting as
     * the playback target.
     */
    public static class NoteViewHolder extends BaseViewHolder<ItemCellMapper.ItemCellModel> implements VideoItem {

        private final CellHeaderPart headerPart;
        private final CellFooterPart footerPart;
        private final GodCommentPart godCommentPart;
        private final TextPart textPart;
        private final MultiImagePart multiImagePart;
        private final FakeCellPart fakeCellPart;
        private final CommentHintPartHolder commentHintPart;

        private NoteViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            this.headerPart = new CellHeaderPart(itemView, partProvider);
            this.footerPart = new CellFooterPart(itemView, partProvider);
            this.godCommentPart = new GodCommentPart(itemView, partProvider);
            this.textPart = new TextPart(itemView, partProvider);
            // MultiImagePart is the only part here not given partProvider.
            this.multiImagePart = new MultiImagePart(itemView);
            this.fakeCellPart = new FakeCellPart(itemView, partProvider);
            this.commentHintPart = new CommentHintPartHolder(itemView, partProvider);
        }

        @Override
        public void onCellPosition(AbsFeedCell absFeedCell, int changeFlag) {
            // Refreshes only when bit 0 of changeFlag is clear. For example, flag 0 refreshes and
            // flag 1 skips. Cells that are not ItemFeedCell are ignored.
            if ((changeFlag & 1) != 1 && absFeedCell instanceof ItemFeedCell) {
                FeedItem feedItem = ((ItemFeedCell) absFeedCell).getFeedItem();
                footerPart.refreshCounts(absFeedCell, feedItem);
                godCommentPart.onCommentsChanged(absFeedCell, feedItem);
            }
        }

        @Override
        public void onUserChanged(UserInfo userInfo) {
            headerPart.rebind();
        }

        /**
         * Returns the image part's view, not the holder's itemView, so position checks by
         * VideoItem users measure that view.
         */
        @Override
        public View getItemView() {
            return multiImagePart.getItemView();
        }

        /**
         * Play, pause and release are passed straight through. This holder keeps no playback state
         * of its own.
         */
        @Override
        public void play() {
            multiImagePart.play();
        }

        @Override
        public boolean isPlaying2() {
            return multiImagePart.isPlaying2();
        }

        @Override
        public boolean isReady() {
            return multiImagePart.isReady();
        }

        @Override
        public void pause() {
            multiImagePart.pause();
        }

        @Override
        public boolean isFullScreen2() {
            return multiImagePart.isFullScreen2();
        }

        @Override
        public void release() {
            multiImagePart.release();
        }

        /**
         * The state value comes from multiImagePart unchanged.
         */
        @Override
        public int getState() {
            return multiImagePart.getState();
        }
    }

}
