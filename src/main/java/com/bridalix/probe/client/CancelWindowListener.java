package com.bridalix.probe.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the login window before the probe window opens in it closes the window.
 */
class CancelWindowListener extends WindowAdapter
{
  public final void windowClosing(WindowEvent e)
  {
    e.getWindow().dispose();
  }
}
