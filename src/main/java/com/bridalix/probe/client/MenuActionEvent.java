package com.bridalix.probe.client;

import com.bridalix.probe.client.gui.table.DataTable;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.MenuItem;

/**
 * An AWTEvent representation of a DataTable menu action.
 *
 */
public class MenuActionEvent extends AWTEvent {

  private static final long serialVersionUID = 1L;
  
  /** Menu this action originated from. */
  private ContextMenu menu;
  /** Item this action originated from. */
  private MenuItem item;

  /**
   * Constructs a MenuActionEvent for given source, menu and item.
   *
   * @param source the component that originated this event
   * @param menu the menu that originated this event
   * @param item menu item that originated this event
   */
  public MenuActionEvent(Component source, ContextMenu menu, MenuItem item) {
    // Event id 2000 is the AWTEvent id for this action.
    super(source, 2000);
    // The super constructor runs first, so a null source makes AWTEvent throw before this check is
    // reached.
    checkNotNull(Messages.MessageKeys.get(10525), source);
    checkNotNull(Messages.MessageKeys.get(10540), menu);
    checkNotNull(Messages.MessageKeys.get(10564), item);
    this.menu = menu;
    this.item = item;
  }

  /**
   * Returns the DataTable that originated this action.
   *
   * @return DataTable table
   */
  public final DataTable getTable() {
    // The cast fails unless the source passed in was a DataTable.
    return (DataTable)getSource();
  }

  /**
   * Returns the DataTable context popup menu that originated this action.
   *
   * @return DataTable context menu
   */
  public final ContextMenu getMenu() {
    return menu;
  }

  /**
   * Returns the DataTable context menu item that originated this action.
   *
   * @return DataTable context menu item
   */
  public final MenuItem getItem() {
    return item;
  }

  /**
   * Returns the action command and label of the underlying menu item.
   *
   * @return String the action command and label
   */
  public final String toString() {
    return Messages.MessageKeys.get(10612)+item.getActionCommand()+Messages.MessageKeys.get(2450)+ item.getLabel();
  }

  /**
   * Checks the given object.
   *
   * @param msg exception message
   * @param object object
   */
  private void checkNotNull(String msg, Object object) {
    if(object == null) {
      // Falls back to a default message when none is given.
      throw new IllegalArgumentException(msg != null ? msg : Messages.MessageKeys.get(2061));
    }
  }

} // MenuActionEvent
