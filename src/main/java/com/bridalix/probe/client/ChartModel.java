package com.bridalix.probe.client;

import com.bridalix.chart.ChartSample;
import com.bridalix.probe.client.gui.table.DataTable;

import java.awt.Component;
import java.awt.MenuItem;
import java.io.IOException;
import java.io.InterruptedIOException;

import com.bridalix.probe.client.MessageKeys;
import app.check.Preconditions;

/**
 * A data table that displays the samples of its selected row in a chart view.
 */
public class ChartModel extends DataTable
{
  private static final long serialVersionUID = 1L;

  /**
   * A mapping of columns to column series indexes of the data model.
   */
  private int[] seriesIndexes;

  private boolean pendingReset;

  public ChartModel(int id, ContentFetcher fetcher, DataStore model)
  {
    super(id, fetcher, model);
  }

  /**
   * Updates charts with data of the last selected row of this table.
   */
  public final synchronized void showChart(ChartView chart)
  {
    // Loads synchronously only while settings are not ready. An interruption is dropped silently
    // and other I/O errors are printed.
    if (!getModel().getProbe().isKeepAlive())
    {
      try
      {
        loadSelected();
      }
      catch (InterruptedIOException x)
      {
      }
      catch (IOException x)
      {
        x.printStackTrace();
      }
      
      // Runs even when loading failed.
      consumeInterrupt();
    }
    updateChart(chart);
    startThreads();
    requestFocus();
  }

  /**
   * Deactivates this table and releases its resources.
   */
  public final void hideChart()
  {
    stopThreads();
    closeStreams();
  }

  public final synchronized void reset()
  {
    super.reset();
    // Makes the next updateChart reset the charts once.
    pendingReset = true;
  }

  /**
   * The array is kept by reference, so later changes by the caller show through.
   */
  public final void setSeriesIndexes(int[] v)
  {
    seriesIndexes = v;
  }

  /**
   * Paints this column-series of an interval to a chart.
   */
  public final synchronized void updateChart(ChartView chart)
  {
    Preconditions.checkNotNullWithMessage(MessageKeys.get(4714), chart);

    // Disable repaint requests while updating.
    chart.setAutomaticRepaint(false);
    double[] v = getModel().getCellNumbers(getSelectedRow(), getRow(), getVisibleRows());

    // Update contents of various charts.
    if (pendingReset || v == null || v.length == 0)
    {
      // The flag is consumed by the first update whether or not data arrived.
      pendingReset = false;
      chart.reset();
    }

    // Update charts.
    chart.setData(v, getVisibleRows());
    // The row total is passed as both first and third argument, with the visible sum in between.
    chart.setSummary(getModel().getColumnSum(getSelectedRow()), sumValues(), getModel().getColumnSum(getSelectedRow()));
    // No data gives a color count of 0.
    chart.updateColors(getRow(), v != null ? v.length : 0);
    if (getSelectedRow() >= 0)
    {
      chart.setLabels(getColumnLabel(getSelectedRow()), combineLabels(MessageKeys.get(4740), v != null ? v.length : 0));
      chart.setFloatingLabel(getModel().getColumnSum(getSelectedRow()), getModel().getColumnSum(getSelectedRow()),
        getColumnLabel(getSelectedRow()));
    }
    updateLine(chart);
    chart.setRange(getSelectedRow() >= 0 ? getModel().getMaxValue(getSelectedRow()) : Double.NaN);
    // Converted to a window-relative index. For example, first row 5 and selected index 8 give 3.
    // No selection gives a negative value, which clears the selection.
    chart.setSelection((getSelected() >= 0 ? getModel().getDisplayIndex(getSelected()) : -1) - getRow());
    chart.adjustGraphInsets();
    // Repaint is re-enabled only after all updates, so the charts paint once.
    chart.setAutomaticRepaint(true);
    chart.repaint();
  }

  /**
   * Updates just the series and time frame chart based on a presently selected
   * row and column in the table.
   */
  public final synchronized void updateLine(ChartView chart)
  {
    Preconditions.checkNotNullWithMessage(MessageKeys.get(4714), chart);

    if (getSelectedRow() >= 0)
    {
      chart.line().setAbsoluteIntervalOn(getColumn(getSelectedRow()).isAbsolute());

      // Paints the series selected by the user. If no series is currently
      // selected then the default series to paint is the first series.
      int seriesId = getSelected() >= 0 ? getSelected() : getModel().getRowIndex(0);
      chart.line().setTitle(joinSeries(seriesId, MessageKeys.get(4740)));
      chart.line().paintIntervalData(seriesId, getSelectedRow(), getColumnLabel(getSelectedRow()), getColumn(getSelectedRow()).getType());
    }
  }

  /**
   * Selects the series of a chart sample picked by the user.
   */
  public final void onSampleSelected(ChartSample sample)
  {
    if (sample != null)
    {
      // Clearing first leaves a single selected series.
      setRowSelected(-1, false);
      // The sample index is relative to the first visible row, and the series number is used when
      // the index is negative. For example, first row 10 and index 2 give row 12.
      setRowSelected(getModel().getRowIndex(getRow() + (sample.getIndex() >= 0 ? sample.getIndex() : sample.getSeries())), true);
    }
  }

  /**
   * Updates context menu options of this table.
   */
  public final void showPopup(ContextMenu menu, Component source, int x, int y)
  {
    Preconditions.checkNotNullWithMessage(MessageKeys.get(6301), menu);

    // Menu item states are refreshed just before the menu is shown.
    updateMenu(this, getPopupMenu());
    super.showPopup(menu, source, x, y);
  }

  /**
   * Enables or disables context menu options for a table.
   */
  private void updateMenu(DataTable table, ContextMenu menu)
  {
    for (int i = 0; i < menu.getItemCount(); i++)
    {
      MenuItem m = menu.getItem(i);
      if (MessageKeys.get(10305).equals(m.getActionCommand()))
      {
        // The add command is enabled only while size is below capacity.
        m.setEnabled(table.getModel().getVisibleRowCount() < table.getModel().getRowCount());
      }
      else if (m.getActionCommand().startsWith(MessageKeys.get(10625)))
      {
        // Commands with this prefix need a selected series.
        m.setEnabled(table.getSelected() != -1);
      }
      else
      {
        m.setEnabled(true);
      }
    }
  }

  /**
   * Joins values of a series.
   */
  private synchronized String joinSeries(int seriesId, String delimiter)
  {
    // Returns null when no column mapping has been set.
    if (seriesIndexes == null)
    {
      return null;
    }
    if (delimiter == null)
    {
      delimiter = MessageKeys.get(4740);
    }

    // Format each series and attach it to a string buffer.
    StringBuffer b = new StringBuffer(100);
    // A negative seriesId yields an empty string.
    for (int i = 0; seriesId >= 0 && seriesIndexes != null && i < seriesIndexes.length; i++)
    {
      String v = getModel().formatCell(seriesId, seriesIndexes[i], false);
      if (v != null)
      {
        b.append(v);
      }
      // The delimiter is added even after a null value, so field positions stay aligned.
      if (i < seriesIndexes.length - 1)
      {
        b.append(delimiter);
      }
    }
    return b.toString();
  }

  /**
   * Utility method to combine values of all the series of this table into a
   * single string value. An independent string value is attached for each time
   * frame of the data model.
   */
  private synchronized String[] combineLabels(String delimiter, int valuesAllocated)
  {
    // Returns null with no mapping or no visible values.
    if (seriesIndexes == null || valuesAllocated <= 0)
    {
      return null;
    }
    if (delimiter == null)
    {
      delimiter = MessageKeys.get(4740);
    }

    final int indexOffset = getRow();

    // First acquire a complete set of formatted series values. The array is
    // indexed by series and then by time frame.
    String[][] labels = new String[seriesIndexes.length][];
    for (int i = 0; i < labels.length; i++)
    {
      // Out-of-range indexes stay null and are skipped below.
      if (seriesIndexes[i] >= 0 && seriesIndexes[i] < getCount())
      {
        labels[i] = getModel().getCellTexts(seriesIndexes[i], indexOffset, valuesAllocated);
      }
    }

    // Transpose the series labels.
    String[] result = null;
    // The result length follows the first series. If that series has no labels, the whole result
    // is null.
    if (labels[0] != null)
    {
      result = new String[labels[0].length];
      for (int i = 0; i < result.length; i++)
      {
        StringBuffer b = new StringBuffer(100);
        for (int j = 0; j < labels.length; j++)
        {
          if (labels[j] != null && labels[j][i] != null)
          {
            b.append(labels[j][i]);
            // Skipped series add no delimiter. With three series and the third missing, a row
            // reads "a,b," with a trailing delimiter.
            if (j < labels.length - 1)
            {
              b.append(delimiter);
            }
          }
        }
        result[i] = b.toString();
      }
    }
    return result;
  }

  /**
   * Sums up the visible samples of the selected row.
   */
  private synchronized double sumValues()
  {
    // Null samples sum to 0, and a single NaN makes the sum NaN.
    double[] v = getModel().getCellNumbers(getSelectedRow(), getRow(), getVisibleRows());
    double sum = 0;
    for (int i = 0; v != null && i < v.length; i++)
      sum += v[i];
    return sum;
  }
}
