/*
 * Display model exposing a view type and the CellData it wraps.
 */
package com.evsaria.superb.dockerbase.cell;

import com.evsaria.superb.dockerbase.context.CellData;

public interface CellModel<D extends CellData> {
    int getType();
    D getData();
}
