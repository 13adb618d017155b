/*
 * Reloads the selected data of one chart-group graph each time an interval event arrives. An IO
 * failure is printed and not passed on to the caller.
 */
package com.bridalix.probe.client;

import java.io.IOException;

import com.bridalix.probe.client.MessageKeys;

class ReportingListener implements IntervalListener
{
  /**
   * Position of the graph within the chart group.
   */
  private int index;
  
  private final TrafficApplet applet;

  public ReportingListener(TrafficApplet p, int index)
  {
    applet = p;
    this.index = index;
  }
  
  public final void onEvent(IntervalEvent e)
  {
    try
    {
      TrafficApplet.getChartGroup(applet).getGraphAt(index).loadSelected();
    }
    catch (IOException ex)
    {
      System.out.println(new StringBuffer().append(MessageKeys.get(4653)).append(ex.getMessage()).toString());
    }
  }
}
