package com.bridalix.probe.client;

import com.bridalix.chart.ChartSample;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards chart item selections to the table of the panel.
 */
class ItemSelectionForwarder implements ItemListener
{
  private final NetworkProbePanel owner;
  
  ItemSelectionForwarder(NetworkProbePanel owner)
  {
    this.owner = owner;
  }

  public final void itemStateChanged(ItemEvent e)
  {
    // The item is cast to ChartSample, so any other item type throws ClassCastException.
    NetworkProbePanel.tableOf(owner).onSampleSelected((ChartSample) e.getItem());
  }
}
