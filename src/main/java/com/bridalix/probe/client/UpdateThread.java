package com.bridalix.probe.client;

import java.io.IOException;

/**
 * Switches the applet to the probe a page script selected: every table source gets the probe as
 * its parent, the data is cleared, the server's mode and limit are read again, and the tables are
 * loaded and polled anew.
 */
class UpdateThread extends Thread
{
  private final TrafficApplet applet;

  private final String name;

  /**
   * The applet is passed twice by its caller; the first is used.
   */
  UpdateThread(TrafficApplet applet, String name, TrafficApplet owner)
  {
    this.applet = applet;
    this.name = name;
  }

  public final void run()
  {
    try
    {
      TrafficApplet.setSource(applet, name);
      TrafficApplet.resetDataFor(applet);
      TrafficApplet.applyUrlFor(applet, name);
      TrafficApplet.readModeFor(applet);
      TrafficApplet.readLimitFor(applet);
      TrafficApplet.startConnectionsFor(applet);
      TrafficApplet.startMonitoringFor(applet);
    }
    catch (IOException ex)
    {
      System.out.println(MessageKeys.get(4653) + ex.getMessage());
    }
  }
}
