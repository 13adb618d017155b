package com.bridalix.probe.client;

import app.check.Preconditions;

import com.bridalix.probe.client.gui.table.DataTable;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A DataTable context menu extension that handles the direct management and interaction with the
 * data table.
 *
 */
public class ContextMenu extends PopupMenu implements ActionListener {

  private static final long serialVersionUID = 1L;
  
  /** Associated DataTable table. */
  private DataTable table;
  /** Component to which the menu is shown. */
  private Component owner;
  /** Listeners. */
  private Vector listeners = new Vector();
  /** Whether showing. */
  private boolean showing;

  /**
   * Constructs a ContextMenu for the given DataTable table.
   *
   * @param table owner
   */
  public ContextMenu(DataTable table) {
    Preconditions.checkNotNullWithMessage(Messages.MessageKeys.get(7034), table);
    // The menu is attached to the table as its initial parent; show() moves it to whichever
    // component it pops up on.
    table.add(this);
    addActionListener(this);
    this.table = table;
  }

  /**
   * Returns a menu item with given name if found, null otherwise.
   *
   * @param itemName item
   * @return menu item
   */
  public final MenuItem findItem(String itemName) {
    Preconditions.checkNotNullWithMessage(Messages.MessageKeys.get(10587), itemName);

    for(int i=0; i< getItemCount(); i++) {
      // Matches on the action command, while removeItem matches on the label.
      if(getItem(i).getActionCommand().equals(itemName)) {
        return getItem(i);
      }
    }

    return null;
  }

  /**
   * Removes any menu item with given name if found.
   *
   * @param itemName item
   */
  public final void removeItem(String itemName) {
    Preconditions.checkNotNullWithMessage(Messages.MessageKeys.get(13007), itemName);

    // After a removal the next item moves into slot i and is skipped, so two adjacent items with
    // the same label are not both removed.
    for(int i=0; i< getItemCount(); i++) {
      if(itemName.equals(getItem(i).getLabel())) {
        remove(i);
      }
    }
  }

  /**
   * Displays menu at the given component and coordinates.
   *
   * @param comp component
   * @param x coordinate
   * @param y coordinate
   */
  public final synchronized void show(Component comp, int x, int y) {
    // remove from owner container
    if(getParent() instanceof Component) {
      ((Component)getParent()).remove(this);
    }

    comp.add(this);

    owner = comp;
    showing = true;

    // Shown 10 pixels below the requested point.
    super.show(comp, x, y + 10);
  }

  /**
   * Returns the component that owns this menu.
   *
   * @return owner
   */
  public final synchronized Component getOwner() {
    return owner;
  }

  /**
   * Adds a probe listener.
   *
   * @param listener probe listener
   */
  public final synchronized void addListener(ProbeListener listener) {
    Preconditions.checkNotNullWithMessage(Messages.MessageKeys.get(10630), listener);
    listeners.addElement(listener);
  }

  /**
   * Handles actions from context menu.
   *
   * @param event action event
   */
  public final synchronized void actionPerformed(ActionEvent event) {
    // Listeners get the table as event source, not the menu.
    Preconditions.checkNotNullWithMessage(Messages.MessageKeys.get(6333), event);

    // The source must be a ContextMenu and the item must be found, or the MenuActionEvent
    // constructor throws IllegalArgumentException.
    MenuActionEvent comp = new MenuActionEvent(table, this,
                                               ((ContextMenu)event.getSource()).findItem(event.getActionCommand()));

    // notify listeners
    for(int i=0; i<listeners.size(); i++) {
      ((ProbeListener)listeners.elementAt(i)).handleEvent(comp);
    }
  }

} // ContextMenu
