package com.bridalix.probe.client.gui.table;

/**
 * This class describes the table cell found under a point: its row, its column and the row's place.
 */
public class TableCursor {

    //The following fields describe the cell found.
    public int rowY = -1;                     //The top of the row.
    public int rowHeight = -1;                //The height of the row.
    public int rowIndex = -1;                 //The display index of the row.
    public int rowId = -1;                    //The id of the row.
    public int column = -1;                   //The column.

    /**
     * Constructor.
     */
    public TableCursor(DataTable ownertable) {
        // The owner is fixed here and never reassigned. Every position below starts at -1, which
        // means no row or column was found.
        owner = ownertable;

        rowId = -1;
        column = -1;
        rowY = -1;
        rowHeight = -1;
        rowIndex = -1;
    }


    private final DataTable owner;
}
