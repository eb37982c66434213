/*
 * Maps CountCellData, a count plus an extra integer, to a model that is always typed COUNT_VIEW
 * (11005). The mapper key and the data's own cell type both equal COUNT_CELL (11002).
 */
package com.evsaria.superb.feedui.cell;

import com.evsaria.android.uikit.loadmore.state.Tag;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.cell.TypedCellMapper;
import com.evsaria.superb.dockerbase.context.CellData;
import com.evsaria.superb.feedui.FeedCellTypes.CellTypes;
import com.evsaria.superb.feedui.FeedCellTypes.FeedViewTypes;

public class CountCellMapper implements TypedCellMapper<CountCellMapper.CountCellModel, CountCellMapper.CountCellData> {

    private static final String TAG = CountCellMapper.class.getSimpleName();

    /**
     * Implements Tag as well as CellData, so one object can be passed wherever either type is
     * expected.
     */
    public static class CountCellData implements Tag, CellData {
        public int count;
        public int extra;

        @Override
        public int getCellType() {
            return CellTypes.COUNT_CELL;
        }
    }

    /**
     * Has no setters; map, in the enclosing class, writes the private fields directly.
     */
    public static class CountCellModel implements CellModel<CountCellData> {
        private CountCellData data;
        private int type;

        @Override
        public CountCellData getData() {
            return getCountData();
        }

        @Override
        public int getType() {
            return type;
        }

        public CountCellData getCountData() {
            return data;
        }
    }

    /**
     * Never returns null: a null input still yields a model with null data and type COUNT_VIEW.
     */
    @Override
    public CountCellModel map(CountCellData data) {
        CountCellModel model = new CountCellModel();
        model.data = data;
        model.type = FeedViewTypes.COUNT_VIEW;
        return model;
    }

    @Override
    public int getType() {
        return CellTypes.COUNT_CELL;
    }
}
