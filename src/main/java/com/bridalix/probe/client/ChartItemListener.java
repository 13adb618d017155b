package com.bridalix.probe.client;

import com.bridalix.chart.ChartSample;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Selects in a graph's table the row of the chart sample picked in its chart view.
 */
class ChartItemListener implements ItemListener
{
  private final TrafficApplet applet;

  private final int index;

  ChartItemListener(TrafficApplet applet, int index)
  {
    this.applet = applet;
    this.index = index;
  }

  public final void itemStateChanged(ItemEvent e)
  {
    // The charts send their selected ChartSample as the item.
    TrafficApplet.getChartGroup(applet).getGraphAt(index).onSampleSelected((ChartSample) e.getItem());
  }
}
