/*
 * Turns a ButtonBannerFeedCell into a model whose view type comes from the cell's button type. A
 * type of 1 selects BUTTON_BANNER_PRIMARY (11007) and 2 selects BUTTON_BANNER_SECONDARY (11008).
 * Any other value, including a missing button or a missing button type, yields 0.
 */
package com.evsaria.superb.feedui.cell;

import com.evsaria.android.mi.feed.repo.bean.cell.ButtonBannerData;
import com.evsaria.android.mi.feed.repo.bean.cell.ButtonBannerFeedCell;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.cell.TypedCellMapper;
import com.evsaria.superb.dockerbase.context.CellData;
import com.evsaria.superb.feedui.FeedCellTypes.FeedViewTypes;

public final class ButtonBannerMapper implements TypedCellMapper<ButtonBannerMapper.ButtonBannerModel, ButtonBannerFeedCell> {

    /**
     * Mutable holder filled by map; type stays 0 and cell stays null until their setters run.
     */
    public static final class ButtonBannerModel implements CellModel<ButtonBannerFeedCell> {
        private int type;

        @Override
        public int getType() {
            return type;
        }

        /**
         * Returns the same object as getCell.
         */
        @Override
        public ButtonBannerFeedCell getData() {
            return getCell();
        }

        private ButtonBannerFeedCell cell;

        public ButtonBannerFeedCell getCell() {
            return cell;
        }

        public final void setCell(ButtonBannerFeedCell cell) {
            this.cell = cell;
        }


        public final void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Maps cell to cell model.
     */
    @Override
    public ButtonBannerModel map(ButtonBannerFeedCell cell) {
        // Boxed, so both a missing button and a null button type stay null and fall through to the
        // 0 branch.
        Integer buttonType = null;
        ButtonBannerModel model = null;
        // A null cell returns null rather than an empty model.
        if (cell != null) {
            model = new ButtonBannerModel();
            model.setCell(cell);
            ButtonBannerData buttonBanner = cell.getButton();
            if (buttonBanner != null) {
                buttonType = buttonBanner.getButtonType();
            }
            int viewType;
            // The null checks come first because unboxing a null Integer would throw
            // NullPointerException. Example: a getButtonType() of 2 skips this branch and sets
            // 11008.
            if (buttonType != null && buttonType.intValue() == 1) {
                viewType = FeedViewTypes.BUTTON_BANNER_PRIMARY;
            } else if (buttonType != null && buttonType.intValue() == 2) {
                viewType = FeedViewTypes.BUTTON_BANNER_SECONDARY;
            } else {
                viewType = 0;
            }
            model.setType(viewType);
        }
        return model;
    }

    @Override
    public int getType() {
        return 11;
    }
}
