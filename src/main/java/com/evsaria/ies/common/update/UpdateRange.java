/*
 * Holds two public int bounds, start and end, with no check relating them.
 */
package com.evsaria.ies.common.update;

public class UpdateRange {
    public int start;
    public int end;
}
