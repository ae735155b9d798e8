package com.dralabex.map.location;

/**
 * The serving cell: its id and its location (or network) area code.
 */
public class CellLocationInfo {
    public final int cellId;
    public final int lacCode;

    public CellLocationInfo(int cellId, int lacCode) {
        this.cellId = cellId;
        this.lacCode = lacCode;
    }
}
