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
    if (DataTable.isPopupTrigger(me) && me.getSource() == panel.lineChart) {
      panel.table.getScrollBar().show(panel.lineChart, me.getX(), me.getY());
    }
    panel.table.requestFocus();
  }
  public final void mouseReleased(MouseEvent me) {
    panel.table.requestFocus();
  }
  public final void mouseExited(MouseEvent me) {
    panel.pieChart.displayFloatingLabel(-1, -1);
  }
}
