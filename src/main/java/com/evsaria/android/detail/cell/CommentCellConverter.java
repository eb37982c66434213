/*
 * Wraps each AbsFeedCell in a CommentPayload whose type, 10000, matches CommentBinder.getViewType,
 * so the framework hands these cells to that delegate.
 */
package com.evsaria.android.detail.cell;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.cell.TypedCellMapper;

public class CommentCellConverter implements TypedCellMapper<CommentCellConverter.CommentPayload, AbsFeedCell> {
    private CommentPayload payload;

    @Override
    public CommentPayload map(AbsFeedCell absFeedCell) {
        // A new payload is made on each call; the field keeps only the latest one.
        payload = new CommentPayload();
        payload.cell = absFeedCell;
        return payload;
    }

    @Override
    public int getType() {
        return 4;
    }

    public static class CommentPayload implements CellModel<AbsFeedCell> {

        public AbsFeedCell cell;

        @Override
        public AbsFeedCell getData() {
            return getCell();
        }

        @Override
        public int getType() {
            return 10000;
        }

        public AbsFeedCell getCell() {
            return cell;
        }
    }
}
