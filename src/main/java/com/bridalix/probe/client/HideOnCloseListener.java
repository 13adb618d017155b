/*
 * Handles a window-close request by hiding the given window, so the same window can be shown again
 * later.
 */
package com.bridalix.probe.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HideOnCloseListener extends WindowAdapter
{
  private final ChartWindow dialog;

  HideOnCloseListener(ChartWindow d)
  {
    this.dialog = d;
  }

  public final void windowClosing(WindowEvent e)
  {
    this.dialog.setVisible(false);
  }
}
