/*
 * Mapper keyed by a type number, converting one CellData subtype to a model.
 */
package com.evsaria.superb.dockerbase.cell;

import com.evsaria.superb.dockerbase.context.CellData;

public interface TypedCellMapper<C extends CellModel<D>, D extends CellData> {
    int getType();
    C map(D cellData);
}
