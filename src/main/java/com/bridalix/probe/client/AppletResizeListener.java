package com.bridalix.probe.client;

import app.ui.TabbedPanel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Lays the applet's tabs out again when the applet is resized.
 */
class AppletResizeListener extends ComponentAdapter
{
  private final TrafficApplet applet;

  AppletResizeListener(TrafficApplet applet)
  {
    this.applet = applet;
  }

  public final void componentResized(ComponentEvent e)
  {
    // The tabs do not exist while the constructor is still adding them.
    TabbedPanel tabs = TrafficApplet.getParameterField(applet);
    if (tabs != null)
    {
      tabs.setSize(applet.getSize());
      tabs.doLayout();
    }
  }
}
