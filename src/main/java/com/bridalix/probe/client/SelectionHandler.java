package com.bridalix.probe.client;

import com.bridalix.probe.client.gui.table.TableEvent;
import com.bridalix.probe.client.gui.table.TableListener;

class SelectionHandler implements TableListener {

  private final NetworkProbePanel owner;


  SelectionHandler(NetworkProbePanel owner) {
    this.owner = owner;
  }

  /**
   * Handles table events and synchronizes updates of other views related to the table.
   * Supports keyboard and mouse interaction offered by the table.
   *
   * @param event table event
   */
  public final void onEvent(TableEvent event) {
    // Only event types 0 and 2 resync the pie chart and the selection, while type 4 just redraws.
    if(event.getType() == 0 || event.getType() == 2) {
      // pie chart samples start at table row 5
      NetworkProbePanel.pieChartOf(owner).setSelection(NetworkProbePanel.tableOf(owner).getSelected() >= 5 ?
                                  NetworkProbePanel.tableOf(owner).getSelected()-5 : -1);

      // Rows 0 and 1 are never selected from here.
      if(event.getRow() >= 2) {
        NetworkProbePanel.tableOf(owner).select(event.getRow());
      }

      NetworkProbePanel.tableOf(owner).updateCharts();
      // Passes whether the event carried a location, which tells mouse-driven events from keyboard
      // ones.
      NetworkProbePanel.tableOf(owner).startLoad(event.getLocation() != null);
    }
    else if(event.getType() == 4) {
      NetworkProbePanel.tableOf(owner).updateCharts();
    }
  }

}
