/*
 * View holder that reports its view type and binds a cell model.
 */
package com.evsaria.superb.dockerbase.adapter;

import com.evsaria.superb.dockerbase.cell.CellModel;

public interface CellViewHolder<C extends CellModel> {
    int getViewType2();
    void bind(C cell);
}
