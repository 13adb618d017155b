package com.bridalix.probe.client;

import com.bridalix.probe.client.gui.table.DataTable;

import java.awt.Frame;
import java.awt.TextArea;

/**
 * The export window of a table. It shows the table's rows as text (kind 0), or the interval
 * values of the table's selected row in its selected column (kind 1), ready to be copied.
 * Closing the window hides it, so the table shows the same window again.
 */
public class ChartWindow extends Frame {

  private static final long serialVersionUID = 1L;

  /** The table whose data is shown. */
  private DataTable table;
  /** 0 for the table's rows, 1 for the interval values. */
  private int kind;
  /** Put after each field of the table's rows. */
  private char separator = ',';
  /** Shows the content. */
  private TextArea text = new TextArea();

  /**
   * Creates the window of a table; it is shown by {@link #showAt}.
   *
   * @param table the table
   * @param kind 0 for the table's rows, 1 for the interval values
   */
  public ChartWindow(DataTable table, int kind) {
    this.table = table;
    this.kind = kind;
    add(text);
    addWindowListener(new HideOnCloseListener(this));
  }

  /**
   * Sets the character put after each field of the table's rows.
   *
   * @param separator the separator
   */
  public final void setSeparator(char separator) {
    this.separator = separator;
  }

  /**
   * Returns the text of the table's data, made anew.
   *
   * @return the rows, or the interval values
   */
  public final String getContent() {
    if (kind == 0)
      return table.getModel().toText(separator);
    // The table names its selected column getSelectedRow.
    return table.getModel().interval().formatValues(table.getSelected(), table.getSelectedRow(), true, true);
  }

  /**
   * Fills the window with the content and shows it at the given place.
   *
   * @param x left
   * @param y top
   * @param width width
   * @param height height
   */
  public final void showAt(int x, int y, int width, int height) {
    text.setText(getContent());
    setBounds(x, y, width, height);
    setVisible(true);
    toFront();
  }
}
