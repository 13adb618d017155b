package com.bridalix.probe.client;

import com.bridalix.chart.BarChart;

import java.awt.Color;
import java.awt.Font;

/**
 * This is a BarChart implementation with slight visual modifications and extensions.
 *
 */
public class TrafficBarChart extends BarChart {

  private static final long serialVersionUID = 1L;

  private static final Color barColor = new Color(0xdd1e7096, true);
  private static final Color alternateBackground = new Color(0xe7e7e7);

  /**
   * Constructs a BarChart with the given title.
   *
   * @param title  chart title
   */
  public TrafficBarChart(String title) {
    setTitle(title);
    setTitleOn(true);
    setMultiSeriesOn(true);
    setBarLabelsOn(true);
    setBarWidth(0.7);
    setBarAlignment(0);

    setValueLinesOn(true);
    setValueLabelsOn(true);
    setBarOutlineOn(false);
    setSampleColors(new Color[] {barColor});

    setFont(Messages.MessageKeys.get(2972), new Font(Messages.MessageKeys.get(3191), Font.BOLD, 12));
    setFont(Messages.MessageKeys.get(3032), new Font(Messages.MessageKeys.get(3191), Font.BOLD, 12));
    setFont(Messages.MessageKeys.get(2648), new Font(Messages.MessageKeys.get(3191), Font.PLAIN, 11));

    // Starts at 0 to 100; setRange(double) never lowers the top below 100.
    setRange(0, 100d);
    setRangeAdjusterOn(0, true);
    setRangeAdjusterPosition(0);
    setSampleLabelSelectionColor(new Color(0xaa0000));
    setGridAdjustmentOn(0, true);
    setGridAdjustmentOn(1, true);

    setBarShape(1);

    setAlternateChartBackground(alternateBackground);
  }

  /**
   * Sets the range of the bar chart.
   *
   * @param range current range
   */
  public final synchronized void setRange(double range) {
    // Rounds up at the leading digit, e.g. 347 becomes 400, 2001 becomes 3000 and 500 stays 500.
    double new_range = roundUpRange(range);

    if(!Double.isNaN(new_range)) {
      double current = getRange(0);

      setRange(0, Math.max(new_range, 100));

      // Follows the new range only when the user had not zoomed in, that is, when the old full
      // range was still the shown one.
      if(current <= getCurrentRange(0)) {
        setCurrentRange(0, Math.max(new_range, 100));
        setCurrentLowerRange(0, 0);
      }
    }
  }

  /**
   * Resets any series and label data.
   */
  public final synchronized void reset() {
    setSampleValues(0, null);
    setSampleLabels(null);
    // Values of -1 reset the graph insets.
    setGraphInsets(-1, -1, -1, -1);
  }

  /*================================================================================================
   * INTERNAL METHODS
   ================================================================================================*/

  /**
   * Returns an appropriate range according to given range set to the bar chart.
   *
   * @param range range
   * @return an appropriate range
   */
  private double roundUpRange(double range) {
    long num = (long)range;

    int count = 0;
    // Counts the integer digits, e.g. 347 gives 3 and a place value of 100; for a range below 1
    // the count is 0 and the place is 1.
    while(num > 0) {
      num = num / 10;
      ++count;
    }

    double place = Math.pow(10, count-1);  // place value of the leading digit
    double new_range = range;

    if((new_range % place) != 0) {
      new_range = new_range - (new_range % place) + place;
    }

    return new_range;
  }

} // TrafficBarChart
