package com.bridalix.probe.client;

import com.bridalix.chart.Chart;
import com.bridalix.probe.client.gui.table.DataTable;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * MouseAdapter implementation used for chart model for delegating mouse click events.
 *
 */
class ChartMouseAdapter extends MouseAdapter {
  
  /** applet owner. */
  private final TrafficApplet applet;
  /** Chart index. */
  private int index;

  /**
   * Constructs a ChartMouseAdapter for applet and given chart index.
   * @param applet         applet
   * @param index          chart index
   */
  public ChartMouseAdapter(TrafficApplet applet, int index) {
    this.applet = applet;
    this.index  = index;
  }

  /**
   * Set focus to the chart for which this adapter is designed.
   *
   * @param event mouse event
   */
  public final void mousePressed(MouseEvent event) {
    // Clicks on this adapter's chart, or on any source that is not a Chart, focus this chart's
    // model.
    if(TrafficApplet.getCharts(applet)[index].isRelevant(event.getSource()) ||
       !(event.getSource() instanceof Chart)) {

      // set focus
      TrafficApplet.getChartGroup(applet).getGraphAt(index).requestFocus();
    }
  }

  /**
   * Handles right-clicks pop-up menu event.
   *
   * @param event mouse event
   */
  public final void mouseClicked(MouseEvent event) {
    // Popup triggers on diagram panels are left alone.
    if(DataTable.isRightButton(event) &&
       !(event.getSource() instanceof app.ui.DiagramPanel) &&
       event.getSource() != null) {

      ChartModel selectedChart = TrafficApplet.getChartGroup(applet).getGraphAt(index);
      selectedChart.showPopup(selectedChart.getPopupMenu(), (Component)event.getSource(),
                              event.getX(), event.getY());
    }
  }

} // ChartMouseAdapter
