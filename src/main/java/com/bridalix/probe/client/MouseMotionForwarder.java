package com.bridalix.probe.client;

import com.bridalix.probe.client.gui.table.DataTable;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class MouseMotionForwarder extends MouseMotionAdapter {
  private final NetworkProbePanel panel;
  
  MouseMotionForwarder(NetworkProbePanel panel) {
    this.panel = panel;
  }
  public final void mouseMoved(MouseEvent me) {
    DataTable table = (DataTable)me.getSource();
    if (table.getHoverColumn() >= 5 && table.getHoverRow() >= 2) {
      NetworkProbePanel.pieChartOf(panel).displayFloatingLabel(table.getHoverColumn() - 5, table.getHoverRow());
    }
    else {
      NetworkProbePanel.pieChartOf(panel).displayFloatingLabel(-1, -1);
    }
  }
}
