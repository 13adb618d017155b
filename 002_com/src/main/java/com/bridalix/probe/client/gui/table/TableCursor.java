package com.bridalix.probe.client.gui.table;

/**
 * This class describes the current position of the text cursor (or caret) in a table.
 */
public class TableCursor {

    //The following field contain the current cursor position.
    public int anchorRow = -1;                //The row anchor of the cursor.
    public int anchorColumn = -1;             //The column anchor of the cursor.
    public int focusRow = -1;                 //The current focused row.
    public int row = -1;                      //The current row position of the cursor.
    public int column = -1;                   //The current column position of the cursor.

    /**
     * Constructor.
     */
    public TableCursor(DataTable ownertable) {
        // The owner is fixed here and never reassigned. Every position below starts at -1, which
        // means no row, column or anchor is set yet.
        owner = ownertable;

        row = -1;
        column = -1;
        anchorRow = -1;
        anchorColumn = -1;
        focusRow = -1;
    }


    private final DataTable owner;
}
