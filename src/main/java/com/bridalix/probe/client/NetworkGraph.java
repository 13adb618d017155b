package com.bridalix.probe.client;

import com.bridalix.chart.ChartSample;
import com.bridalix.probe.client.gui.table.DataTable;

import java.io.IOException;

import com.bridalix.probe.client.MessageKeys;
import app.check.Preconditions;

/**
 * A data table that displays its data in a pie chart and a line chart.
 */
public class NetworkGraph extends DataTable
{
  private static final long serialVersionUID = 1L;

  private NetworkPieChart pieChart;

  private NetworkLineChart lineChart;

  public NetworkGraph(int id, ContentFetcher fetcher, DataStore model)
  {
    super(id, fetcher, model);
    // Resizing calls refresh, which needs the pie and line charts to be set first.
    addComponentListener(new ResizeAdapter(this));
  }

  /**
   * Sets the pie-chart to use for sample distribution display.
   */
  public final void setPieChart(NetworkPieChart pieChart)
  {

    Preconditions.checkNotNullWithMessage(MessageKeys.get(14617), pieChart);

    this.pieChart = pieChart;
  }

  /**
   * Sets the line-chart to use for displaying data.
   */
  public final void setLineChart(NetworkLineChart lineChart)
  {

    Preconditions.checkNotNullWithMessage(MessageKeys.get(14594), lineChart);

    this.lineChart = lineChart;
  }

  /**
   * Activates this data table and loads the selected data.
   */
  public final void start()
  {
    startThreads();
    requestFocus();
    try
    {
      loadSelected();
    }
    catch (IOException x)
    {
      x.printStackTrace();
    }
  }

  /**
   * Paints the subset of an interval-data selected last by a mouse-down event.
   */
  public final void onSampleSelected(ChartSample sample)
  {
    // Clear both selections by default.
    this.setRowSelected(-1, false);
    if (sample != null)
    {
      // A sample index maps to table row index + 2, and a sample without an index selects row 3.
      this.select(sample.getIndex() >= 0 ? sample.getIndex() + 2 : 3);
      // Series offset is 5, so chart series 0 selects series 5.
      this.setRowSelected(sample.getSeries() + 4 + 1, true);
      updateCharts();
    }
  }

  public final synchronized int getSelectedIndex()
  {
    // With no selected row, row 3 is used.
    return super.getSelectedRow() == -1 ? 3 : super.getSelectedRow();
  }

  /**
   * Paints all data.
   */
  public final synchronized void refreshView()
  {
    this.pieChart.setDistribution(getDistribution(), getSeriesValues());
    // Inverse of the offset of 5, so series 5 becomes slice 0. No selection (-1) gives -6.
    this.pieChart.setSelection(getSelected() - 4 - 1);
    updateCharts();
  }

  /**
   * Updates only charts showing interval data.
   */
  public final synchronized void updateCharts()
  {
    this.lineChart.setAutomaticRepaintOn(false);

    // Paint the interval data of the selected series, or clear the chart
    // if the interval is disabled.
    if (this.getModel().interval().isEnabled())
    {
      ChartValues v = computeChartValues();
      // values stays null when the interval has no data for this series and row.
      this.lineChart.setThroughput(v.values);
      this.lineChart.setTitle(this.getModel().formatCell(getSeriesIndex(), 1, false), v.label);
      this.lineChart.setUnitLabel(v.label);

    }
    else
    {
      this.lineChart.clear();
    }
    this.lineChart.setAutomaticRepaintOn(true);
    this.lineChart.repaint();
  }

  /*
   * Returns the index of the selected series, or series 1 if none is selected.
   */
  private int getSeriesIndex()
  {
    // With no selection, series 1 is used.
    return getSelected() >= 0 ? getSelected() : 1;
  }

  private double[] getDistribution()
  {
    // Row 2 and row 3 each supply 8 samples starting at index 4.
    return getModel().getCellNumbers(2, 4, 8);
  }

  private double[] getSeriesValues()
  {
    return getModel().getCellNumbers(3, 4, 8);
  }

  /*
   * Computes the values and the unit label for the line chart.
   */
  private synchronized ChartValues computeChartValues()
  {
    ChartValues v = new ChartValues(this);
    double[] values = this.getModel().interval().getValues(getSeriesIndex(), getSelectedIndex());
    // Row 2 is shown as a per-second rate, other rows as kbps.
    if (values != null && getSelectedIndex() == 2)
    {
      v.values = perSecond(values, this.getModel().interval().getSampleCount());
      v.label = MessageKeys.get(14588);
    }
    else if (values != null)
    {
      v.values = toKbps(values, this.getModel().interval().getSampleCount());
      v.label = MessageKeys.get(8482);
      // Above 1000, values are divided by 1000 and the unit label switches.
      if (maxOf(v.values) > 1000)
      {
        for (int i = 0; i < v.values.length; i++)
        {
          v.values[i] = v.values[i] / 1000;
        }
        v.label = MessageKeys.get(8475);
      }
    }
    return v;
  }

  private synchronized double[] perSecond(double[] values, int samples)
  {
    double[] r = new double[values.length];
    for (int i = 0; i < r.length; i++)
    {
      // A sample count of 0 gives infinite or NaN entries, because double division does not throw.
      r[i] = values[i] / samples;
    }
    return r;
  }

  private synchronized double[] toKbps(double[] values, int samples)
  {
    double[] r = new double[values.length];
    for (int i = 0; i < r.length; i++)
    {
      // For example, 12000 over 10 samples gives 12000 * 8 / 10 / 1000 = 9.6.
      r[i] = values[i] * 8 / samples / 1000.0;
    }
    return r;
  }

  private synchronized double maxOf(double[] values)
  {
    // Starts at 0, so all-negative or all-NaN input returns 0, since NaN never compares greater.
    double max = 0;
    for (int i = 0; i < values.length; i++)
    {
      if (values[i] > max)
      {
        max = values[i];
      }
    }
    return max;
  }
}
