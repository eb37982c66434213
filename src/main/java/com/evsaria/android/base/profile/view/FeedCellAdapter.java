package com.evsaria.android.base.profile.view;

import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.context.ControllerContext;

import java.util.List;

/**
 * The publish history's list adapter: the collection list's adapter (cells drawn by the "feedui"
 * view holders) under the names the publish screens call.
 */
public class FeedCellAdapter extends CollectionAdapter {

    public FeedCellAdapter(ControllerContext context) {
        super(context);
    }

    public boolean hasVisibleCells() {
        return hasContent();
    }

    public int replaceCells(List<CellModel> cells) {
        return updateCells(cells);
    }

    public void removeCellById(long cellId) {
        removeCell(cellId);
    }

    public int indexOfCellId(long cellId) {
        return indexOfCell(cellId);
    }
}
