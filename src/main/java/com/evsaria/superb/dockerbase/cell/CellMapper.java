/*
 * Untyped converter from any CellData to a display CellModel.
 */
package com.evsaria.superb.dockerbase.cell;

import com.evsaria.superb.dockerbase.context.CellData;

public interface CellMapper {
    CellModel toModel(CellData cellData);
}
