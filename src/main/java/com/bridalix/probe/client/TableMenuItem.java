package com.bridalix.probe.client;

import com.bridalix.probe.client.gui.table.DataTable;

import java.awt.MenuItem;

/**
 * A table-specific subclass of a MenuItem.
 *
 */
public class TableMenuItem extends MenuItem {
  
  private static final long serialVersionUID = 1L;
  
  /** Table. */
  private DataTable table;
  /** Selected columns. */
  private int[] columns;
  /** Selected rows. */
  private int[] rows;
  /** Text. */
  private String text;

  /**
   * Constructs a TableMenuItem with the specified label.
   *
   * @param label item label
   */
  public TableMenuItem(String label) {
    // The label is also used as the action command, which ContextMenu.findItem matches against.
    super(label);
    setActionCommand(label);
  }

  /**
   * Constructs a TableMenuItem with the specified label and text.
   *
   * @param label item label
   * @param text text
   */
  public TableMenuItem(String label, String text) {
    this(label);
    this.text = text;
  }

  /**
   * Constructs a TableMenuItem with the specified label and DataTable table.
   *
   * @param label item label
   * @param table DataTable table
   * @param columns selected columns
   * @param rows selected rows
   */
  public TableMenuItem(String label, DataTable table, int[] columns, int[] rows) {
    this(label);
    // The arrays are stored as given and the getters return them directly, so changes through
    // either side are shared.
    this.table = table;
    this.columns = columns;
    this.rows = rows;
  }

  /**
   * Returns the associated DataTable table component.
   *
   * @return table DataTable table component
   */
  public final DataTable getTable() {
    return table;
  }

  /**
   * Returns the selected columns.
   *
   * @return int array with column indices
   */
  public final int[] getColumns() {
    return columns;
  }

  /**
   * Returns the selected rows.
   *
   * @return int array with row indices
   */
  public final int[] getRows() {
    return rows;
  }

  /**
   * Returns the text.
   *
   * @return text
   */
  public final String getText() {
    return text;
  }

} // TableMenuItem
