package com.bridalix.probe.client;

import com.bridalix.probe.client.gui.table.DataTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseForwarder extends MouseAdapter {
  private final NetworkProbePanel panel;
  
  MouseForwarder(NetworkProbePanel panel) {
    this.panel = panel;
  }
  public final void mouseClicked(MouseEvent me) {
    if (DataTable.isRightButton(me) && me.getSource() == NetworkProbePanel.lineChartOf(panel)) {
      NetworkProbePanel.tableOf(panel).getPopupMenu().show(NetworkProbePanel.lineChartOf(panel), me.getX(), me.getY());
    }
    NetworkProbePanel.tableOf(panel).requestFocus();
  }
  public final void mouseReleased(MouseEvent me) {
    NetworkProbePanel.tableOf(panel).requestFocus();
  }
  public final void mouseExited(MouseEvent me) {
    NetworkProbePanel.pieChartOf(panel).displayFloatingLabel(-1, -1);
  }
}
