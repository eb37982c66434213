/*
 * Raw feed data that reports which cell type it belongs to.
 */
package com.evsaria.superb.dockerbase.context;

public interface CellData {
    int getCellType();
}
