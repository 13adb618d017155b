package com.bridalix.probe.client;

import app.check.Preconditions;

import com.bridalix.chart.ChartSample;
import com.bridalix.chart.LineChart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * An interval-based network probe line chart that shows a dynamic label when the mouse is over a
 * sample point.
 *
 */
public class NetworkProbeLineChart extends LineChart {

  private static final long serialVersionUID = 1L;

  protected static final Color LINE_COLOR = new Color(0xf01e7096, true);
  protected static final Color LINE_COLOR_GRADIENT = new Color(0xf02492c7, true);
  protected static final Color ALTERNATE_COLOR = new Color(0xe7e7e7);

  /** Probe client. */
  private ContentFetcher session;
  /** Latest interval data received. */
  private IntervalData intervalData;
  /** Font metrics. */
  private FontMetrics fontMetrics;
  /** Previous sample. */
  private int previousSample = -1;

  /**
   * Constructs a NetworkProbeLineChart for the given probe client.
   *
   * @param session probe client
   */
  protected NetworkProbeLineChart(ContentFetcher session) {
    Preconditions.checkNotNullWithMessage(Messages.MessageKeys.get(5004), session);
    this.session = session;
  }

  /**
   * Returns the probe client.
   *
   * @return the probe client
   */
  protected final ContentFetcher session() {
    return session;
  }


  /**
   * Sets the interval data for the chart.
   *
   * @param intervalData interval data
   */
  public final void setIntervalData(IntervalData intervalData) {
    Preconditions.checkNotNullWithMessage(Messages.MessageKeys.get(4982), intervalData);
    this.intervalData = intervalData;
  }

  /**
   * Returns the latest interval data received.
   *
   * @return the interval data
   */
  protected final IntervalData intervalData() {
    return intervalData;
  }

  /**
   * Shows or hides the sample label for the given point coordinates.
   *
   * @param point the point
   * @return always null
   */
  public final ChartSample checkSelection(Point point) {
    if(point == null) {
      return null;
    }

    Rectangle graph = getGraphBounds();
    Rectangle bounds = getDataBounds(graph);

    int sampleCount = getSampleCount();
    // With a single sample the divisor is zero, so sampleWidth becomes infinity (or NaN for zero
    // width); that case is picked up separately just below.
    double sampleWidth = (double)bounds.width / (sampleCount - 1);
    int sampleIndex = -1;

    int _3DHOffset = get3DDepth();
    int _3DVOffset = _3DHOffset / 2;

    // Lower edge of the hit area, extended by half the 3D depth so the drawn depth below the data
    // bounds still counts.
    int x2 = bounds.y + bounds.height + _3DVOffset;

    // Each sample owns a column one sampleWidth wide centred on its point, so scanning starts half
    // a column left of the first point, shifted back by half the 3D depth.
    double x = bounds.x - sampleWidth/2 - _3DHOffset/2;
    if(sampleCount == 1 && bounds.contains(point)) {
      sampleIndex = 0;
    }

    for(int i=0; i<sampleCount; i++) {
      // A point on the left edge of a column belongs to the previous sample, since the test is
      // exclusive on the left and inclusive on the right.
      if(point.x > x && point.x <= x + sampleWidth && point.y > bounds.y && point.y < x2) {
        sampleIndex = i;
        break;
      }
      x += sampleWidth;
    }

    // Font metrics are looked up once and kept, falling back to the chart's default font when the
    // named font is absent.
    if(fontMetrics == null) {
      Font font = getFont(Messages.MessageKeys.get(3709));
      if(font != null) {
        fontMetrics = getFontMetrics(font);
      }
      else {
        fontMetrics = getFontMetrics(getFont());
      }
    }

    // The label is only rebuilt when the hovered sample changes, which avoids re-setting it on
    // every mouse move within one column.
    if(sampleIndex >= 0 && sampleIndex != previousSample &&
       !Double.isNaN(getSampleValue(0, sampleIndex))) {
      String labelContent = constructLabel(0, sampleIndex, 3, true, null);

      Dimension labelBounds = getLabelSize(labelContent, fontMetrics);

      // Places the label above the pointer, centred on it and moved 20 pixels left.
      int labelX = point.x - labelBounds.width / 2 - 20;
      int labelY = point.y - labelBounds.height + 5;

      setLabel(Messages.MessageKeys.get(4976), labelContent,
               labelX, labelY, 0, sampleIndex);

      previousSample = sampleIndex;
    }
    else if( (sampleIndex == -1 && previousSample != -1) ||
             (sampleIndex >= 0 && Double.isNaN(getSampleValue(0, sampleIndex))) ) {
      // Clears the label shown for the previous sample, both when the pointer leaves every column
      // and when the hovered sample has no value.
      setLabel(Messages.MessageKeys.get(4976), null, 0, 0, 0, previousSample);
      previousSample = -1;
    }

    // Always null, so the chart's own selection handling never picks a sample from here.
    return null;
  }

} // NetworkProbeLineChart
