package com.bridalix.probe.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the probe window ends the stand-alone program.
 */
class ExitWindowListener extends WindowAdapter
{
  public final void windowClosing(WindowEvent e)
  {
    System.exit(0);
  }
}
