package com.bridalix.probe.client;

import app.check.Preconditions;

import com.bridalix.probe.client.gui.table.DataTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

/**
 * An interval-based network probe panel. This panel displays a
 * {@link com.bridalix.probe.client.gui.table.DataTable} and related table views, synchronizing
 * the contents of all the views.
 *
 */
public class NetworkProbePanel extends Panel {

  private static final long serialVersionUID = 1L;

  private static final Color background = new Color(0xcfcfce);

  /** Client manager. */
  private ContentFetcher fetcher;

  private NetworkGraph table;
  /**
   * Built at field initialisation, before the constructor runs, so it exists even before the
   * argument checks.
   */
  private NetworkPieChart pieChart = new NetworkPieChart(Messages.MessageKeys.get(14504), background);
  private NetworkLineChart lineChart;

  private boolean active;
  
  /**
   * Constructs a network-based probe panel for the given client manager and views.
   * 
   * @param fetcher client manager
   * @param store data store
   * @param table data table
   */
  public NetworkProbePanel(ContentFetcher fetcher, DataStore store, NetworkGraph table) {
    Preconditions.checkNotNullWithMessage(Messages.MessageKeys.get(14529), fetcher);
    Preconditions.checkNotNullWithMessage(Messages.MessageKeys.get(13303), store);
    Preconditions.checkNotNullWithMessage(Messages.MessageKeys.get(14556), table);
    this.fetcher = fetcher;
    this.table = table;
    
    Component pieChartPanel = new app.ui.TitledPanel(pieChart);
    pieChartPanel.setBackground(background);
    pieChartPanel.addMouseListener(new MouseForwarder(this));
    pieChart.addMouseListener(new MouseForwarder(this));
    pieChart.addItemListener(new ItemSelectionForwarder(this));

    lineChart = new NetworkLineChart(fetcher, background);
    lineChart.addMouseListener(new MouseForwarder(this));
    // The table draws into both charts, so they are set on it before the selection handler is
    // added.
    lineChart.setIntervalData(table.getModel().interval());

    table.setPieChart(pieChart);
    table.setLineChart(lineChart);

    // Mouse motion over the table is forwarded to this panel.
    table.addMouseMotionListener(new MouseMotionForwarder(this));
    table.addListener(new SelectionHandler(this));

    app.ui.SizedPanel upper = new app.ui.SizedPanel(new GridLayout(1, 2));
    upper.add(table);
    upper.add(pieChartPanel);
    // Height leaves room for twelve table rows plus 30 pixels; the width of 500 is split evenly
    // between table and pie chart.
    upper.setPreferredSize(new Dimension(500, table.getRowHeight() * 12 + 30));

    Container lower = new app.ui.SizedPanel(new BorderLayout());
    lower.add(Messages.MessageKeys.get(4434), lineChart);

    setLayout(new BorderLayout());
    add(Messages.MessageKeys.get(14582), upper);
    add(Messages.MessageKeys.get(4434), lower);    
  }

  /**
   * Adds a mouse listener to the panel.
   *
   * @param listener mouse listener
   */
  public final void addMouseListener(MouseListener listener) {
    pieChart.addMouseListener(listener);
    lineChart.addMouseListener(listener);
    table.addMouseListener(listener);
  }

  /**
   * Adds a key listener to the panel.
   *
   * @param listener key listener
   */
  public final void addKeyListener(KeyListener listener) {
    table.addKeyListener(listener);
  }

  /**
   * Clears the table and resets pie and line charts.
   */
  public final synchronized void reset() {
    table.clear();
    pieChart.clear();
    lineChart.clear();
  }

  /*================================================================================================
   * UPDATING
   ================================================================================================*/

  /**
   * Sets whether this network panel is currently active.
   * 
   * @param active true to set active, false otherwise
   */
  public final void setActive(boolean active) {
    this.active = active;
  }

  /**
   * Redraws the table, reloading it first unless this panel is active.
   */
  public final void update() {
    // An inactive panel reloads the table without waiting for new data, while an active one only
    // redraws.
    if(!active) {
      table.reload(false);
    }

    table.refreshView();    
  }

  /**
   * Refreshes view.
   */
  public final void refresh() {
    table.refreshView();
  }

  /**
   * Reloads table view contents and updates other views.
   */
  public final void refreshAll() {
    table.startLoad(false);

    // While the fetcher runs, redrawing is left to its updates; otherwise it happens here so the
    // reloaded data shows up.
    if(!fetcher.isKeepAlive()) {
      update();
    }
  }

  /**
   * Deselects selection in the data table.
   */
  public final void deselect() {
    table.setRowSelected(-1, false);
    table.refreshView();
  }

  /*================================================================================================
   * ACCESSORS
   ================================================================================================*/
  
  /**
   * Returns the data table component.
   * 
   * @return the data table
   */
  public final DataTable getTable() {
    return table;
  }

  /**
   * Static accessors that let package helpers such as SelectionHandler reach the views without
   * public getters.
   */
  static final NetworkGraph tableOf(NetworkProbePanel panel) {
    return panel.table;
  }

  static final NetworkLineChart lineChartOf(NetworkProbePanel panel) {
    return panel.lineChart;
  }

  static final NetworkPieChart pieChartOf(NetworkProbePanel panel) {
    return panel.pieChart;
  }

}
