/*
 * Maps TextCellData, a text plus an int style, to a model typed TEXT_VIEW (11004). The mapper key
 * and the data's own cell type both equal TEXT_CELL (11001).
 */
package com.evsaria.superb.feedui.cell;

import com.evsaria.android.uikit.loadmore.state.Tag;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.cell.TypedCellMapper;
import com.evsaria.superb.dockerbase.context.CellData;
import com.evsaria.superb.feedui.FeedCellTypes.CellTypes;
import com.evsaria.superb.feedui.FeedCellTypes.FeedViewTypes;

public class TextCellMapper implements TypedCellMapper<TextCellMapper.TextCellModel, TextCellMapper.TextCellData> {

    private static final String TAG = TextCellMapper.class.getSimpleName();

    /**
     * Implements Tag as well as CellData, so one object can be passed wherever either type is
     * expected.
     */
    public static class TextCellData implements Tag, CellData {
        public CharSequence text;
        public int style;

        @Override
        public int getCellType() {
            return CellTypes.TEXT_CELL;
        }
    }

    /**
     * Has no setters; map, in the enclosing class, writes the private fields directly.
     */
    public static class TextCellModel implements CellModel<TextCellData> {
        private TextCellData data;
        private int type;

        @Override
        public TextCellData getData() {
            return getTextData();
        }

        @Override
        public int getType() {
            return type;
        }

        public TextCellData getTextData() {
            return data;
        }
    }

    /**
     * Never returns null: a null input still yields a model with null data and type TEXT_VIEW.
     */
    @Override
    public TextCellModel map(TextCellData data) {
        TextCellModel model = new TextCellModel();
        model.data = data;
        model.type = FeedViewTypes.TEXT_VIEW;
        return model;
    }

    @Override
    public int getType() {
        return CellTypes.TEXT_CELL;
    }
}
