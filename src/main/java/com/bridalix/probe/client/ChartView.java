package com.bridalix.probe.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;

import com.bridalix.probe.client.MessageKeys;
import app.ui.SizedPanel;
import app.ui.TabbedPanel;
import app.check.Preconditions;

public class ChartView extends TabbedPanel
{
  private static final long serialVersionUID = 1L;

  private TrafficBarChart barChart;

  private TrafficPieChart pieChart;

  private DualPieChartPanel dualPieChart;

  private TrafficLineChart lineChart;

  private Panel container;

  private int index;

  /**
   * fetcher and tabName must be non-null and index must be zero or more, otherwise construction
   * fails.
   */
  public ChartView(ContentFetcher fetcher, int index, String tabName)
  {
    Preconditions.checkNotNullWithMessage(MessageKeys.get(14529), fetcher);
    Preconditions.checkArgumentWithMessage(new StringBuffer().append(MessageKeys.get(3350)).append(index).toString(), index >= 0);
    Preconditions.checkNotNullWithMessage(MessageKeys.get(14820), (Object) tabName);

    this.pieChart = new TrafficPieChart();
    this.dualPieChart = new DualPieChartPanel();
    // Both pie charts share the single tab under key 3062 through this container.
    this.container = new SizedPanel(new BorderLayout());
    this.index = index;
    this.barChart = new TrafficBarChart(tabName);
    this.lineChart = new TrafficLineChart(fetcher);
    this.container.add(MessageKeys.get(14838), this.dualPieChart);
    this.container.add(MessageKeys.get(4434), this.pieChart);
    add(MessageKeys.get(2821), this.barChart);
    add(MessageKeys.get(3062), container);
    add(MessageKeys.get(2825), this.lineChart);
    setPlacement(3);
    // All tabs start hidden.
    setOpen(MessageKeys.get(2821), false);
    setOpen(MessageKeys.get(3062), false);
    setOpen(MessageKeys.get(2825), false);
    // Called after all charts exist, so the overridden setBackground passes the color down to
    // them.
    setBackground(new Color(0xcfcfcf));
    setTabBackground(new Color(0xcfcfcf));
    setClosable(false);
    // Starts with no floating label shown.
    displayLabelAt(-1);
  }

  /**
   * Returns the index of this chart view.
   */
  public final int getIndex()
  {
    return this.index;
  }

  /**
   * The listener goes on every child chart and the container as well, so a click anywhere in the
   * view reaches it. null is rejected.
   */
  public final void addMouseListener(MouseListener l)
  {
    Preconditions.checkNotNullWithMessage(MessageKeys.get(4411), l);
    this.container.addMouseListener(l);
    this.dualPieChart.addMouseListener(l);
    this.pieChart.addMouseListener(l);
    this.barChart.addMouseListener(l);
    this.lineChart.addMouseListener(l);
    super.addMouseListener(l);
  }

  public final TrafficLineChart line()
  {
    return lineChart;
  }

  /**
   * Sets the sample values of the bar and pie charts.
   */
  public final synchronized void setData(double[] values, int valuesAllocated)
  {
    // null or empty values leave every chart unchanged. Clearing old data is the caller's job
    // through reset.
    if (values != null && values.length > 0)
    {
      // The bar chart gets the allocated slot count, which can exceed the value count. The pie
      // chart gets exactly values.length.
      barChart.setSampleCount(valuesAllocated);
      barChart.setSampleValues(0, values);
      pieChart.setSampleCount(values.length);
      pieChart.setSampleValues(0, values);
      pieChart.setLegendOn(true);
    }
  }

  /**
   * Applies new labels to the bar and pie plots on this chart tab.
   */
  public final synchronized void setLabels(String barChartLabel, String[] pieChartLabels)
  {
    barChart.setLabel(MessageKeys.get(2941), barChartLabel);
    // With null labels the sample labels stay as they were. The bar chart title is still updated.
    if (pieChartLabels != null)
    {
      barChart.setSampleLabels(pieChartLabels);
      pieChart.setSampleLabels(pieChartLabels);
    }
  }

  /**
   * Sets the visible range in the bar chart.
   */
  public final synchronized void setRange(double range)
  {
    barChart.setRange(range);
  }

  /**
   * Updates the summary value information pie chart.
   */
  public final synchronized void setSummary(double active, double inserted, double all)
  {
    dualPieChart.updatePercentages(active, inserted, all);
  }

  /**
   * Enables a custom label to be displayed when a pie-chart slice is
   * highlighted.
   */
  public final synchronized void setFloatingLabel(double p, double total, String label)
  {
    pieChart.setFloatingLabels(p, total, label);
  }

  public final synchronized void reset()
  {
    barChart.reset();
    pieChart.reset();
    lineChart.reset();
  }

  /**
   * Indicates whether the given chart may display data, based on the state of
   * its tab.
   */
  public final boolean isRelevant(Object o)
  {
    // A hidden tab makes its charts irrelevant. The pie chart and the dual pie chart share the
    // 3062 tab.
    if (o == barChart && isOpen(MessageKeys.get(2821)))
    	return true;
    else if (o == lineChart && isOpen(MessageKeys.get(2825)))
    	return true;
    else if ((o == pieChart || dualPieChart.isChartComponent(o)) && isOpen(MessageKeys.get(3062)))
    	return true;
    else
    	return false;
  }

  /**
   * Enables or disables automatic repainting of the charts in this view.
   */
  public final synchronized void setAutomaticRepaint(boolean set)
  {
    barChart.setAutomaticRepaintOn(set);
    pieChart.setAutomaticRepaintOn(set);
    lineChart.setAutomaticRepaintOn(set);
  }

  /**
   * Displays a floating label on the pie chart.
   */
  public final void displayLabelAt(int index)
  {
    // Any negative index hides the label. Otherwise series 0 is labelled at that index.
    pieChart.displayFloatingLabel(index >= 0 ? 0 : -1, index >= 0 ? index : -1);
  }

  /**
   * Updates the colors of the pie chart.
   */
  public final synchronized void updateColors(int i, int valueCount)
  {
    pieChart.updatePieColors(i, valueCount);
  }

  /**
   * Selects a chart sample.
   */
  public final synchronized void setSelection(int i)
  {
    // Clearing first keeps at most one sample selected. A negative i leaves nothing selected.
    barChart.setSelection(0, -1, false, false);
    pieChart.setSelection(0, -1, false, false);

    // Select the correct bar-chart slice if any.
    if (i >= 0)
    {
      barChart.setSelection(0, i, true, false);
      pieChart.setSelection(0, i, true, false);
    }
  }

  /**
   * Widens the side insets of the bar chart to fit its graph bounds.
   */
  public final synchronized void adjustGraphInsets()
  {
    int indentLeft = barChart.getGraphInsets().left;
    int indentRight = barChart.getGraphInsets().right;

    // Insets of -1 let the chart compute its own bounds. The old insets are read first so the
    // result can only grow.
    barChart.setGraphInsets(-1, -1, -1, -1);
    Rectangle b = barChart.getGraphBounds();
    indentLeft = Math.max(indentLeft, b.x);
    // For example, width 400 with bounds x=50 and width 300 gives 400 - 50 - 300 - 1 = 49.
    indentRight = Math.max(indentRight, barChart.getSize().width - b.x - b.width - 1);

    barChart.setGraphInsets(-1, indentLeft, -1, indentRight);
  }

  /**
   * Sets the background color of this tabbed pane.
   */
  public final void setBackground(Color color)
  {
    super.setBackground(color);
    // Guards calls made before the constructor has created all the charts.
    if (barChart != null && pieChart != null && lineChart != null && dualPieChart != null)
    {
      barChart.setBackground(color);
      pieChart.setBackground(color);
      lineChart.setBackground(color);
      dualPieChart.setBackground(color);
    }
  }

  public final void repaint()
  {
    if (pieChart != null)
    {
      pieChart.repaint();
    }
    super.repaint();
  }

  /**
   * Adds a listener for interval-data events of the chart.
   */
  public final void addChartListener(IntervalListener l)
  {
    lineChart.addListener(l);
  }

  /**
   * Adds a listener to this chart for calls to
   * <code>ItemListener.itemStateChanged</code> methods to notify the listener
   * of selection changes of charts.
   */
  public final void addSelectionListener(ItemListener listener)
  {
    // null is ignored here, unlike addMouseListener, which rejects it.
    if (listener == null)
      return; // Ignore null requests.
    barChart.addItemListener(listener);
    pieChart.addItemListener(listener);
  }
}
