/*
 * Maps UserCellData, a wrapped user profile, to a model typed USER_VIEW (11003). The mapper key
 * and the data's own cell type both equal USER_CELL (11000).
 */
package com.evsaria.superb.feedui.cell;

import com.evsaria.android.base.model.UserProfileModel;
import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.cell.TypedCellMapper;
import com.evsaria.superb.dockerbase.context.CellData;
import com.evsaria.superb.feedui.FeedCellTypes.CellTypes;
import com.evsaria.superb.feedui.FeedCellTypes.FeedViewTypes;

public class UserCellMapper implements TypedCellMapper<UserCellMapper.UserCellModel, UserCellMapper.UserCellData> {

    private static final String TAG = UserCellMapper.class.getSimpleName();

    /**
     * Unlike the text and count data, this is not a Tag, only CellData.
     */
    public static class UserCellData implements CellData {
        public UserProfileModel user;

        @Override
        public int getCellType() {
            return CellTypes.USER_CELL;
        }
    }

    /**
     * Has no setters; map, in the enclosing class, writes the private fields directly.
     */
    public static class UserCellModel implements CellModel<UserCellData> {
        private UserCellData data;
        private int type;

        @Override
        public UserCellData getData() {
            return getUserData();
        }

        @Override
        public int getType() {
            return type;
        }

        public UserCellData getUserData() {
            return data;
        }
    }

    /**
     * Never returns null: a null input still yields a model with null data and type USER_VIEW.
     */
    @Override
    public UserCellModel map(UserCellData data) {
        UserCellModel model = new UserCellModel();
        model.data = data;
        model.type = FeedViewTypes.USER_VIEW;
        return model;
    }

    @Override
    public int getType() {
        return CellTypes.USER_CELL;
    }
}
