package com.bridalix.probe.client;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Redraws a graph's chart view when its table is resized, because the charts show the rows the
 * table shows.
 */
class ChartResizeListener extends ComponentAdapter
{
  private final TrafficApplet applet;

  private final int index;

  ChartResizeListener(TrafficApplet applet, int index)
  {
    this.applet = applet;
    this.index = index;
  }

  public final void componentResized(ComponentEvent e)
  {
    TrafficApplet.getChartGroup(applet).getGraphAt(index).updateChart(TrafficApplet.getCharts(applet)[index]);
  }
}
