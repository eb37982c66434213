/*
 * Delegate for the dropped-cell layout. It inflates feedui_cell_type_dropped under the ITEM_VIEW
 * view type and, on bind, fills only a header part from the cell's feed item. Timing, visibility
 * and recycling are inherited from BaseCellDocker unchanged.
 */
package com.evsaria.superb.feedui.docker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.superb.dockerbase.adapter.CellViewHolder;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.FeedCellTypes;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.cell.ItemCellMapper;
import com.evsaria.superb.feedui.docker.part.CellHeaderPart;

public class DroppedCellDocker extends BaseCellDocker<DroppedCellDocker.DroppedViewHolder, ItemCellMapper.ItemCellModel> {

    @Override
    public final int getViewType() {
        return FeedCellTypes.FeedViewTypes.ITEM_VIEW;
    }

    public final int getLayoutId() {
        return R.layout.feedui_cell_type_dropped;
    }

    @Override
    public DroppedViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createDroppedViewHolder(inflater, parent);
    }

    public DroppedViewHolder createDroppedViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the RecyclerView adds the view itself.
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new DroppedViewHolder(view, getViewType());
    }

    @Override
    public void bindHolder(ControllerContext controllerContext, DroppedViewHolder holder, ItemCellMapper.ItemCellModel itemCellModel) {
        // super runs first, so the holder's context and cell are set before the header binds.
        super.bindHolder(controllerContext, holder, itemCellModel);
        AbsFeedCell feedCell = itemCellModel.getCell();
        // The model's cell must be an ItemFeedCell. Any other cell type makes this cast throw
        // ClassCastException.
        FeedItem item = ((ItemFeedCell) feedCell).getFeedItem();

        holder.headerPart.bind(controllerContext, item, feedCell);
    }

    public static class DroppedViewHolder extends BaseViewHolder<ItemCellMapper.ItemCellModel> {

        /**
         * Created once per holder and reused across every bind.
         */
        private final CellHeaderPart headerPart;

        /**
         * Private, so only createDroppedViewHolder in the outer class creates holders.
         */
        private DroppedViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            this.headerPart = new CellHeaderPart(itemView, partProvider);
        }
    }


}
