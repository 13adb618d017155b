package com.bridalix.probe.client;

import app.text.StringTable;
import app.ui2.ModeEvent;
import app.ui2.ModeListener;

/**
 * Reloads the alarm tables when an alarm was added, changed or removed.
 */
class SearchListener implements ModeListener
{
  private final TrafficApplet applet;

  SearchListener(TrafficApplet applet)
  {
    this.applet = applet;
  }

  public final void modeChanged(ModeEvent e)
  {
    TrafficApplet.runCommandFor(applet, StringTable.get(4449));
  }
}
