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
    if (table.getColumn() >= 5 && table.getRow() >= 2) {
      panel.pieChart.displayFloatingLabel(table.getColumn() - 5, table.getRow());
    }
    else {
      panel.pieChart.displayFloatingLabel(-1, -1);
    }
  }
}
