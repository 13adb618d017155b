/*
 * Draws line charts with Java 2D: it turns each series' values into pixel points, then paints
 * plain, thick, stacked and 3D lines, filled areas between series, sample markers and several
 * kinds of labels, and hit-tests mouse positions against legend entries and points.
 * calculateGraphBounds sets the graph rectangle and the 3D depth in depth3dPoint.
 * calculateChartData then fills samplePoints and labelPixels, which the painting, label and
 * selection code all read, so they show nothing until that calculation has run. The flags
 * display3dOn and stackedOn are cached from the chart during calculation and steer every painting
 * path. Overlay renderers borrow this chart's sample labels, label fonts, hover indices and a
 * share of its 3D depth.
 */
package com.bridalix.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * Class extends ChartRenderer and provides the functionality necessary for
 * rendering the Line Chart in its various forms.
 */
public class LineChartRenderer extends ChartRenderer {

  /**
   * Pixel coordinates per series and sample: [series][sample][0] is x and [1] is y.
   * calculateChartData rebuilds the array when the series or sample count changes; it stays null
   * until the first calculation, and several readers return early while it is null.
   */
  protected int[][][] samplePoints;
  /**
   * X pixel of each sample slot, used to place the labels below the graph. It grows with the
   * sample count but never shrinks, so it can hold more entries than there are samples.
   */
  private int[] labelPixels;
  /**
   * Copy of the chart's stacked flag, refreshed in calculateGraphBounds and calculateChartData;
   * the painting methods read it instead of asking the chart.
   */
  private boolean stackedOn;
  /**
   * Index of the series that paintLine last painted as selected, or -1. renderSeries repaints that
   * series on top in 2D, and checkDataIntegrity clears it when the series count drops to or below
   * it.
   */
  protected int lastSelectedLine;
  /**
   * The chart as a LineChart, set once by the constructor, so line-specific settings such as line
   * styles, 3D layout and depth, and area series are read without casts.
   */
  LineChart chart;

  /**
   * Constructs a line chart renderer for the specified line chart.
   *
   * @param   chart  the LineChart for which this renderer is to be used
   */
  public LineChartRenderer(LineChart chart) {
    super(chart);
    this.chart = chart;
    legend = chart.legend;
    gridRenderer = chart.gridRenderer;
    legendRenderer = chart.legendRenderer;
    // Sized to the sample count at construction; calculateChartData enlarges it if samples are
    // added later.
    labelPixels = new int[chart.getSampleCount()];
    // -1 means that no series has been painted as selected yet.
    lastSelectedLine = -1;
  }

  /**
   * Checks whether the specified position (typically a mouse position) is
   * over any of the charts visual elements (legend entries or sample points).
   *
   * @param   position Point describing the current position.
   * @return   ChartSample if selection found, null otherwise.
   */
  public final ChartSample checkSelection(Point position) {
    // A null position yields no selection and leaves the hover state as it was.
    if (position == null) {
      return null;
    }

    ChartSample sample;
    // The superclass gets the first chance; legend entries and then sample points are tried only
    // when it finds nothing.
    sample = super.checkSelection(position);

    int currentSeriesCount = getSeriesCount();
    int currentSampleCount = getSampleCount();

    if (sample == null) {
      // A result of -1 or less means no legend entry lies under the position.
      int select = legendRenderer.getSelectedElement(position, legend);
      if (select > -1) {
        // With several series, the looked-up chart type or multi-series mode, legend entries stand
        // for series: the result is a placeholder sample with index -1 that only carries the
        // series number.
        if ((currentSeriesCount > 1
            || chart.chartType.equals(ChartTexts.LookupStrings.lookup(2825))
            || chart.multiSeriesOn)) {
          sample = new ChartSample(-1);
          sample.setSeries(select);
        }
        else if (select < currentSampleCount) {
          sample = chart.getSample(0, select);
          if (sample != null) {
            sample.setSeries(-1);
          }
        }
        else {
          // This branch is only reached when the entry index is at or past the sample count, so
          // the test always holds and the lookup asks for sample -1.
          if (select >= currentSampleCount) {
            select = -1;
          }
          sample = chart.getSample(0, select);
        }

        // set the position of overlay only for legend hits.
        if (sample != null && overlayRenderers != null) {
          // Overlays get the same hover indices so they can react to a legend hit. The x copied is
          // this renderer's previous mouse position, because mousePosition is replaced only
          // further down; y -1 puts the overlay's pointer off the graph.
          for (int i = overlayRenderers.size() - 1; i >= 0; i--) {
            ChartRenderer renderer
                = (ChartRenderer) overlayRenderers.elementAt(i);
            if (renderer != null) {
              renderer.mouseOverSampleIndex = sample.getIndex();
              renderer.mouseOverSeriesIndex = sample.getSeries();
              renderer.mousePosition.x = mousePosition.x;
              // make the Y offscreen
              renderer.mousePosition.y = -1;
            }
          }
        }
      }
    }

    if (sample == null && samplePoints != null) {
      // Hit tolerance in pixels, giving an inclusive 7 by 7 box around each point. A point at
      // (100, 50) is hit from (103, 47) but not from (104, 50).
      int err = 3;
      // Series are scanned from first to last and the scan stops at the first hit, so where points
      // overlap the lower series index wins.
      for (int i = 0; sample == null && i < samplePoints.length; i++) {
        for (int j = 0; sample == null && j < samplePoints[i].length; j++) {
          Point p = new Point(samplePoints[i][j][0], samplePoints[i][j][1]);
          if (chart.is3DModeOn()) {
            // In 3D the lines are painted shifted left by the depth, so the stored point is moved
            // the same way before testing.
            p.x -= depth3dPoint.x;
          }
          boolean xHit = (position.x >= p.x - err && position.x <= p.x + err);
          boolean yHit = (position.y >= p.y - err && position.y <= p.y + err);
          boolean hit = xHit & yHit;
          if (hit) {
            sample = chart.getSample(i, j);
          }
        }
      }
    }


    // The hover state feeds the floating label. mousePosition is only updated on a hit, so after a
    // miss it still holds the last hit position.
    if (sample != null) {
      mouseOverSampleIndex = sample.getIndex();
      mouseOverSeriesIndex = sample.getSeries();
      mousePosition = position;
    }
    else {
      mouseOverSampleIndex = -1;
      mouseOverSeriesIndex = -1;
    }
    return sample;
  }


  /**
   * Renders the chart onto the specified graphics.
   *
   * @param   g   Graphics instance passed from chart
   */
  public final void render(Graphics g) {
    // The flag passed on is true when the chart is not in servlet mode.
    render(g, !chart.isServletModeOn());
  }


  /**
   * Paints the grid and the sample labels below the graph. If this chart has
   * no labels below the graph, the labels of the first overlay chart that has
   * them are painted.
   *
   * @param   g   Graphics instance
   * @param   grid Grid to paint
   * @param   graphBounds Rectangle describing the bounds of the actual chart
   * graph.
   */
  protected final void paintGrid(Graphics g, Grid grid, Rectangle graphBounds) {
    // The grid goes first so that the sample labels below the graph are painted over it.
    gridRenderer.paintGrid(g, grid, graphBounds);

    // When this chart shows no labels below the graph, the first overlay chart that does paints
    // its own and the search stops there; otherwise this chart paints its own and overlays are not
    // asked.
    if (!isAnyBelowLabelsOn()) {
      for (int i = 0; i < overlayRenderers.size(); i++) {
        ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(i);
        if (renderer != null && renderer.chart instanceof Chart) {
          if (renderer.isAnyBelowLabelsOn()) {
            renderer.paintBelowSampleLabels(g, graphBounds);
            return;
          }
        }
      }
    }
    else {
      paintBelowSampleLabels(g, graphBounds);
    }
  }


  /**
   * Calculates all chart data coordinates.
   *
   * @param   graphBounds Rectangle describing the chart graph bounding box.
   * @param   dataBounds Rectangle describing the bounding box for the chart
   * data.
   */
  protected final void calculateChartData(Rectangle graphBounds,
      Rectangle dataBounds) {

    // Outside servlet mode the coordinates are reused until the chart sets needChartCalculation
    // again; in servlet mode they are rebuilt on every call.
    if (!chart.needChartCalculation && !chart.isServletModeOn()) {
      return;
    }

    int sampleCount = getSampleCount();
    int seriesCount = getSeriesCount();
    display3dOn = chart.is3DModeOn();
    stackedOn = chart.isStackedOn();

    gridRenderer.calculateZeroLines(chart.getGrid(), graphBounds);

    // The array is reused while the series and sample counts are unchanged; a new one starts with
    // every coordinate at zero.
    if (samplePoints == null
        || samplePoints.length != seriesCount
        || samplePoints.length == 0
        || samplePoints[0] == null
        || samplePoints[0].length != sampleCount) {
      samplePoints = new int[seriesCount][sampleCount][2];
    }

    boolean right2leftScrolling = chart.isRightToLeftScrollingOn();
    // Per series, the index of its last sample that has a value. It stays 0 for series with no
    // value or whose samples cannot be read, and it is only filled for right-to-left scrolling.
    int[] lastIndices = new int[seriesCount];
    if (chart.isRightToLeftScrollingOn()) {
      // find the last sample with a value in each series so that the
      // series can be right aligned.
      for (int i = 0; i < lastIndices.length; i++) {
        ChartSample[] samples = null;
        try {
          samples = chart.getSamples(i);
        }
        catch (IllegalArgumentException iae) {
        }
        if (samples != null) {
          for (int j = samples.length - 1; j >= 0; j--) {
            if (samples[j] != null && samples[j].hasValue()) {
              lastIndices[i] = Math.max(
                  lastIndices[i], j);
              break;
            }
          }
        }
      }
    }

    // -1 because a chart with 5 samples will still require
    // only 4 spaces between samples.
    double dx = dataBounds.width;
    // Example: a data width of 400 with 5 samples gives dx 100, placing samples at offsets 0, 100,
    // 200, 300 and 400. With one or two samples dx is the full width.
    if (sampleCount > 2) {
      dx = dataBounds.width / (double) (sampleCount - 1);
    }

    // The old pixels are copied over, so enlarging keeps the entries computed before.
    if (labelPixels == null
        || labelPixels.length < sampleCount) {
      int[] a = new int[sampleCount];
      if (labelPixels != null) {
        System.arraycopy(labelPixels, 0, a, 0, Math.min(labelPixels.length, a.length));
      }
      labelPixels = a;
    }

    double x = dataBounds.x;
    if (right2leftScrolling) {
      // the sample labels are right aligned after the last label.
      int lastIndex = 0;
      String[] labels = chart.getSampleLabels();
      if (labels != null) {
        for (int i = labels.length - 1; i >= 0; i--) {
          if (labels[i] != null) {
            lastIndex = Math.max(lastIndex, i);
            break;
          }
        }
      }
      // Right-to-left scrolling places the last labelled sample at the right edge. With x 10,
      // width 400, dx 100 and the last label at index 2, the first sample sits at 210 and sample 2
      // at 410; samples after it land right of the data bounds.
      x = dataBounds.x + dataBounds.width - dx * lastIndex;
    }

    // Label slots are filled left to right from x. The rounding turns 12.5 into 13 and -12.5 into
    // -13, since the int cast truncates toward zero.
    for (int i = 0; i < sampleCount && i < labelPixels.length; i++) {
      // keep the pixel rounding symmetrical for positive and negative
      // coordinates
      int pixel = x >= 0 ? (int) (x + 0.5) : (int) (x - 0.5);
      labelPixels[i] = pixel;
      x += dx;
    }

    for (int i = 0; i < seriesCount && samplePoints != null && i < samplePoints.length; i++) {
      double y;

      x = dataBounds.x;
      // Each series is right-aligned on its own last valued sample, so series of different lengths
      // all end at the right edge.
      if (right2leftScrolling) {
        x = dataBounds.x + dataBounds.width - dx * lastIndices[i];
      }
      // Last value seen in this series, NaN until one is found; the stacked interpolation below
      // builds on it.
      double lastFloat = Double.NaN;
      for (int j = 0; j < sampleCount && samplePoints[i] != null && j < samplePoints[i].length; j++) {
        int pixel = x >= 0 ? (int) (x + 0.5) : (int) (x - 0.5);

        try {
          samplePoints[i][j][0] = pixel;
        }
        catch (Exception e) {
        }
        // The x needs to be spread out in the 3D distances between series.
        if (display3dOn && chart.getLine3DLayout() == 0 && !stackedOn) {
          double err = ((double) depth3dPoint.x / (double) seriesCount) * i;
          try {
            samplePoints[i][j][0] = (int) (samplePoints[i][j][0] + err);
          }
          catch (Exception e) {
          }
        }

        // get the float value of this sample
        double floatValue = Double.NaN;

        try {
          floatValue = chart.getSampleValue(i, j);
          // An empty sample yields NaN. In stacked mode it gets a value so the stack has no hole:
          // with no earlier value it copies the next value found, otherwise the value is
          // interpolated linearly. Example: last value 10 and next value 40 three samples ahead
          // give 10 + 30 / 3 = 20, and the next gap then builds on 20.
          if (new Double(floatValue).isNaN()) {
            if (stackedOn) {
              // interpolate an empty sample from the next sample with a value
              for (int k = j + 1; k < sampleCount; k++) {
                ChartSample sample = chart.getSample(i, k);
                if (sample != null && sample.hasValue()) {
                  if (new Double(lastFloat).isNaN()) {
                    floatValue = sample.getValue();
                  }
                  else {
                    floatValue = lastFloat + (sample.getValue() - lastFloat) / (k - j);
                    lastFloat = floatValue;

                    // only set the new average value if the lines are connected on this series.
                    if (chart.isConnectedLinesOn(i)) {
                      // This writes the interpolated value back into the chart data, so later
                      // passes and labels treat it as a real value.
                      chart.setSampleValue(i, j, floatValue);
                    }
                  }

                  break;
                }
              }

              // No later sample has a value, so the gap repeats the last value; before any value
              // it stays NaN.
              if (new Double(floatValue).isNaN()) {
                floatValue = lastFloat;
              }
            }
          }
          else {
            lastFloat = floatValue;
          }
        }
        catch (IllegalArgumentException iae) {
        }

        // Values map linearly onto the graph height, low at the bottom edge and high at the top.
        // Example: graph y 20, height 200, range 0 to 100 and value 25 give 20 + 200 - 50 = 170. A
        // NaN value gives a NaN y, which the int cast below turns into 0.
        int range = chart.getSeriesRange(i);
        double high = chart.getCurrentRange(range);
        double low = chart.getCurrentLowerRange(range);
        try {
          y = (graphBounds.y + graphBounds.height
              - ((floatValue - low) / (high - low) * graphBounds.height));
        }
        catch (Exception e) {
          y = Double.NaN;
        }
        // If stacked mode, place this value on top of the previous line.
        if (i > 0 && stackedOn) {
          // Stacked series sit on the previous series' pixel and add their value scaled to the
          // height, without the low offset. Example: previous y 170, height 200, range 100 and
          // value 30 give 170 - 60 = 110.
          try {
            y = samplePoints[i - 1][j][1]
                - graphBounds.height * (floatValue / (high - low));
          }
          catch (Exception e) {
          }
        }

        // keep the pixel rounding symmetrical for positive and negative
        // coordinates
        try {
          if (y >= 0) {
            samplePoints[i][j][1] = (int) (y + 0.5);
          }
          else {
            samplePoints[i][j][1] = (int) (y - 0.5);
          }
        }
        catch (Exception e) {
        }

        // The y needs to be floated up by the 3D height.
        try {
          if (display3dOn && stackedOn) {
            // For the stacked type 3D charts, only the first series needs to be
            // floated up
            if (i == 0) {
              // Later stacked series are built on series 0's pixels, so they inherit this shift
              // without applying it again.
              samplePoints[i][j][1] -= depth3dPoint.y;
            }
          }
          else if (display3dOn) {
            // each line should be floated up a bit further while remaining on
            // a level plane
            samplePoints[i][j][1] -= depth3dPoint.y;
            // Each series then moves back by its share of the depth. Example: a y depth of -12
            // with 3 series gives net offsets of 12, 8 and 4 pixels for series 0, 1 and 2.
            double ydepth = (double) depth3dPoint.y / (double) getSeriesCount();
            double err = ydepth * i;
            samplePoints[i][j][1] += (int) Math.round(err);
          }
        }
        catch (Exception e) {
        }

        x += dx;
      }
    }
    // Cleared after a full pass, so the next call outside servlet mode returns early.
    chart.needChartCalculation = false;
  }


  /**
   * Checks that the data is integral. Resets the last selected line if that
   * series no longer exists.
   */
  protected final void checkDataIntegrity() {
    // A series index is valid only below the current series count.
    if (lastSelectedLine >= chart.getSeriesCount()) {
      lastSelectedLine = -1;
    }
  }


  /**
   * Renders the chart data.
   *
   * @param   g   Graphics instance
   * @param   graphBounds  Rectangle describing the bounds of the actual chart
   * graph.
   * @param   dataBounds Rectangle describing the bounds for the charts data.
   */
  protected final void renderData(Graphics g, Rectangle graphBounds, Rectangle dataBounds) {
    // The cast requires a Graphics2D, whose stroke and paint support every line painting path
    // below uses.
    renderSeries((Graphics2D) g, graphBounds, dataBounds);
  }


  /**
   * Returns the point of the specified sample on its line, or null if
   * the point lies outside the graph.
   */
  protected final Point getSampleCenter(int sampleNum, int seriesNum) {
    // A copy is grown by one pixel on each side so points on the border still count. In 3D the box
    // reaches left by the depth and its height changes by the y depth, matching where the lines
    // are drawn.
    Rectangle bounds = new Rectangle(chart.getGraphBounds());
    bounds.grow(1, 1);

    if (chart.is3DModeOn()) {
      bounds.x -= depth3dPoint.x;
      bounds.width += depth3dPoint.x;
      bounds.height -= depth3dPoint.y;
    }

    // chart.getSamplePoint takes the series first, the reverse of this method's parameter order.
    Point p = chart.getSamplePoint(seriesNum, sampleNum);
    if (p != null && bounds.contains(p)) {
      return p;
    }
    return null;
  }

  /**
   * Shrinks the supplied bounds in place to the graph rectangle: the legend is placed first, the
   * margins on each side are derived from what remains, the bottom margin grows by the height of
   * the labels below the graph, and in 3D the left and bottom margins grow by the depth. The grid
   * renderer then adjusts the result. The method also sets depth3dPoint and hands shares of it to
   * the overlay renderers.
   */
  protected final void calculateGraphBounds(Rectangle bounds) {

    // this will calculate the legend position and dimension.
    legendRenderer.calculateGraphBounds(legend, bounds);

    Dimension size = chart.getSize();
    int x = bounds.x;
    // x2 and y2 are the right and bottom margins left after the legend: the chart size minus the
    // far edges of the bounds.
    int x2 = (size.width - bounds.width) - bounds.x;
    int y = bounds.y;
    int y2 = (size.height - bounds.height) - bounds.y;

    display3dOn = chart.is3DModeOn();
    stackedOn = chart.isStackedOn();

    // take the 3D depth into consideration
    boolean len3dOn = chart.is3DModeOn();
    if (len3dOn) {
      if (chart.depth3d > -1) {
        // An explicit depth is split into a wider x part and a negative y part. Example: depth 20
        // gives x 25 and y -16.
        depth3dPoint.x = Math.round(chart.depth3d * 1.25f);
        depth3dPoint.y = Math.round(-chart.depth3d / 1.25f);
      }
      else if (parentRenderer != null) {
        // if this is a child or overlay chart
        if (parentRenderer instanceof BarChartRenderer
            || parentRenderer instanceof LineChartRenderer) {
          depth3dPoint.x = parentRenderer.depth3dPoint.x / parentRenderer.getSeriesCount();
          depth3dPoint.y = parentRenderer.depth3dPoint.y / parentRenderer.getSeriesCount();
        }
      }
      else {
        // Without an explicit depth, it comes from the width per sample, counting at least 20
        // samples; side-by-side series divide that count, down to a minimum of 4. Example: width
        // 500, 10 samples and one series give step 25, x depth 31 and y depth -20; with 3 series
        // the count becomes 6, the step 83.33, x 104 and y -67.
        int samples = Math.max(
            chart.getSampleCount(), 20);

        if (chart.getSeriesCount() > 1 && !stackedOn) {
          samples = Math.max(samples / chart.getSeriesCount(), 4);
        }

        double dstep = (double) bounds.width / (double) samples;
        double defXDepth = 1.25f * dstep;
        double defYDepth = -dstep / 1.25f;

        depth3dPoint.x = (int) Math.round(defXDepth);
        depth3dPoint.y = (int) Math.round(defYDepth);
      }
    }

    String[] labels = null;
    // Font and angle of this chart's own sample labels, read by looked-up keys; they are replaced
    // below when an overlay's labels are used instead.
    Font labelFont = getFont(ChartTexts.LookupStrings.lookup(2585));
    int labelAngle = getLabelAngle(ChartTexts.LookupStrings.lookup(2601));
    if (!isAnyBelowLabelsOn()) {
      for (int i = 0; i < overlayRenderers.size(); i++) {
        ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(i);
        if (renderer != null && renderer.chart instanceof Chart) {
          if (renderer.isAnyBelowLabelsOn()) {
            labelFont = renderer.getFont(ChartTexts.LookupStrings.lookup(2585));
            labelAngle = renderer.getLabelAngle(ChartTexts.LookupStrings.lookup(2601));
            labels = ((Chart) renderer.chart).getSampleLabels();

            // Handle bar chart exception.
            if (renderer instanceof BarChartRenderer
                && ((BarChart) renderer.chart).isBarLabelsOn()) {
              labelFont = renderer.getFont(ChartTexts.LookupStrings.lookup(2648));
              labelAngle = renderer.getLabelAngle(ChartTexts.LookupStrings.lookup(2661));
              labels = ((BarChart) renderer.chart).getBarLabels();
            }

            break;
          }
        }
      }
    }
    else {
      labels = chart.getSampleLabels();
    }

    // The bottom margin must hold the tallest label after rotation plus 6 pixels; for horizontal
    // labels the font's maximum descent is taken back off. Example: a tallest label of 14 with
    // descent 3 adds 17 pixels.
    if (getSampleCount() > 0 && labels != null) {
      FontMetrics fm = getFontMetrics(labelFont);
      int localHeight = 0;
      for (int i = 0; i < labels.length; i++) {
        Dimension labelSize = getLabelSize(labels[i], fm);
        // Account for angles.
        Dimension angledLabelSize = getAngledLabelSize(labelSize, labelAngle);

        localHeight = Math.max(angledLabelSize.height, localHeight);
      }
      localHeight += 6;

      // for horizontal labels, subtract the descent.
      if (labelAngle % 180 == 0) {
        localHeight -= fm.getMaxDescent();
      }

      y2 += localHeight;
    }

    // In 3D the left margin grows by the x depth and the bottom margin by minus the y depth, which
    // is a gain for a negative y depth. Each overlay gets this depth divided by this chart's
    // series count, taking the count as at least 1.
    if (len3dOn) {
      x += depth3dPoint.x;
      y2 -= depth3dPoint.y;

      for (int i = 0; i < overlayRenderers.size(); i++) {
        ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(i);
        if (renderer != null && renderer.chart instanceof Chart) {
          renderer.depth3dPoint.x = (depth3dPoint.x / Math.max(1, chart.getSeriesCount()));
          renderer.depth3dPoint.y = (depth3dPoint.y / Math.max(1, chart.getSeriesCount()));
        }
      }
    }

    bounds.x = x;
    // Width and height are whatever remains of the chart size after the margins.
    bounds.width = size.width - x - x2;
    bounds.y = y;
    bounds.height = size.height - y - y2;

    gridRenderer.calculateGraphBounds(chart.getGrid(), bounds);
  }

  // private method that displays all series, or lines.
  private void renderSeries(Graphics2D g, Rectangle graphBounds, Rectangle dataBounds) {
    // paint the lines.
    int seriesCount = getSeriesCount();
    // With no series nothing is painted, labels included.
    if (seriesCount <= 0) {
      return;
    }
    // Each areaSeries entry holds the two series whose area is filled; areaColors holds optional
    // fills at the same index.
    int[][] areaSeries = chart.areaSeries;
    Color[] areaColors = chart.areaColors;

    if (display3dOn) {
      // Stacked 3D series are painted in order from the bottom of the stack: each is clipped to
      // the graph plus its 3D band, gets the side face at the start of each filled run, then its
      // 3D top edge; paintLine below paints the rest.
      if (stackedOn) {

        for (int i = 0; i < seriesCount; i++) {
          // do not paint the series if its range is zero
          int rangeNo = chart.getSeriesRange(i);
          double high = chart.getCurrentRange(rangeNo);
          double low = chart.getCurrentLowerRange(rangeNo);

          // A series whose range is empty is skipped, since its y mapping would divide by zero.
          if (high == low) {
            continue;
          }

          ChartSample[] samples = chart.getSamples(i);
          if (samples == null || samples.length == 0
              || samplePoints == null || i >= samplePoints.length) {
            continue;
          }

          // The clip covers the front graph rectangle plus the band shifted back by the depth,
          // traced as a six-sided outline.
          Polygon a = new Polygon();
          a.addPoint(
              graphBounds.x - depth3dPoint.x + 1,
              graphBounds.y - depth3dPoint.y + 1); // left top
          a.addPoint(graphBounds.x + 1, graphBounds.y + 1); // right top
          a.addPoint(graphBounds.x + graphBounds.width, graphBounds.y + 1); // right top
          a.addPoint(
              graphBounds.x + graphBounds.width,
              graphBounds.y + graphBounds.height); // right bottom
          a.addPoint(
              graphBounds.x + graphBounds.width - depth3dPoint.x,
              graphBounds.y + graphBounds.height - depth3dPoint.y); // left bottom
          a.addPoint(
              (graphBounds.x - depth3dPoint.x + 1),
              (graphBounds.y + graphBounds.height - depth3dPoint.y)); // left bottom

          g.setClip(a);

          paintStackedArea(g, samples, i, graphBounds, dataBounds,
              chart.getSampleColor(i),
              chart.isSelected(i, -1), true);

          paintSimple3DLine(g, samples, i, graphBounds, dataBounds,
              chart.getSampleColor(i),
              chart.isSelected(i, -1));
        }
      }

      // In 3D the lines are painted before the areas, from the first series to the last.
      for (int i = 0; i < seriesCount; i++) {
        int rangeNo = chart.getSeriesRange(i);
        double high = chart.getCurrentRange(rangeNo);
        double low = chart.getCurrentLowerRange(rangeNo);
        if (high == low) {
          continue;
        }
        paintLine(g, i, graphBounds, dataBounds,
            chart.getSampleColor(i),
            chart.isSelected(i, -1));
      }
    }

    // paint the areas between series.
    boolean paintSelected = true;
    // Areas are filled only outside stacked mode and only where the range is non-empty. When the
    // selected line bounds an area, that line is not repainted on top.
    for (int j = 0; areaSeries != null && j < areaSeries.length; j++) {

      int rangeNo = chart.getSeriesRange(j);
      double high = chart.getCurrentRange(rangeNo);
      double low = chart.getCurrentLowerRange(rangeNo);

      if (!stackedOn && (high != low) && areaSeries[j] != null) {
        // Light grey is the fill when no colour is set for this area.
        Color areaColor = new Color(231, 231, 231);
        if (areaColors != null && j < areaColors.length && areaColors[j] != null) {
          areaColor = areaColors[j];
        }

        paintArea(g, j, areaSeries[j][0], areaSeries[j][1],
            graphBounds, dataBounds,
            areaColor, false);

        if (areaSeries[j][0] == lastSelectedLine
            || areaSeries[j][1] == lastSelectedLine) {
          paintSelected = false;
        }
      }
    }

    // in 2D mode the lines are painted after the areas.
    if (!display3dOn) {
      // In 2D the series are painted in reverse order, so series 0 ends up on top of the others.
      for (int i = seriesCount - 1; i >= 0; i--) {

        int rangeNo = chart.getSeriesRange(i);
        double high = chart.getCurrentRange(rangeNo);
        double low = chart.getCurrentLowerRange(rangeNo);
        if (high == low) {
          continue;
        }

        paintLine(g, i, graphBounds, dataBounds,
            chart.getSampleColor(i),
            chart.isSelected(i, -1));
      }
    }

    // if the selected line is not part of an area (in 2D mode)
    // then paint this line topmost
    if (!display3dOn) {
      // lastSelectedLine was set by paintLine when a series was painted as selected, so this
      // repaints it over the lines painted after it.
      if (paintSelected && lastSelectedLine >= 0) {
        paintLine(g, lastSelectedLine, graphBounds, dataBounds,
            chart.getSampleColor(lastSelectedLine),
            chart.isSelected(lastSelectedLine, -1));
      }
    }

    // Paint the labels for the series if any exist.
    if (chart.isValueLabelsOn(-1) || chart.isSampleLabelsOn() || chart.isSeriesLabelsOn()) {
      // Labels come last so that no line or area covers them.
      paintLabels(g, graphBounds, dataBounds);
    }
  }


  // Paints the line of the specified series, with its sample highlights,
  // in the style set for the series.
  protected void paintLine(Graphics g, int lineNo, Rectangle graphBounds,
      Rectangle dataBounds, Color primarySampleColor, boolean selected) {

    // An index outside the series range throws IllegalArgumentException, whose message is a
    // looked-up text followed by the index.
    int seriesCount = getSeriesCount();
    if (lineNo < 0 || lineNo >= seriesCount) {
      throw new IllegalArgumentException(ChartTexts.LookupStrings.lookup(2631) + lineNo);
    }

    if (selected) {
      lastSelectedLine = lineNo;
    }

    ChartSample[] samples = chart.getSamples(lineNo);
    // Nothing is painted until coordinates exist for this series.
    if (samples == null || samples.length == 0
        || samplePoints == null || lineNo >= samplePoints.length) {
      return;
    }

    Graphics clipGraphics = g;
    // In 3D the clip follows the graph and its depth band; in 2D it is the graph interior starting
    // one pixel inside its top and left edges.
    if (display3dOn) {

      Polygon s = new Polygon();
      s.addPoint(
          graphBounds.x - depth3dPoint.x + 1,
          graphBounds.y - depth3dPoint.y + 1); // left top
      s.addPoint(graphBounds.x + 1, graphBounds.y + 1); // right top
      s.addPoint(graphBounds.x + graphBounds.width, graphBounds.y + 1); // right top
      s.addPoint(
          graphBounds.x + graphBounds.width,
          graphBounds.y + graphBounds.height); // right bottom
      s.addPoint(
          graphBounds.x + graphBounds.width - depth3dPoint.x,
          graphBounds.y + graphBounds.height - depth3dPoint.y); // left bottom
      s.addPoint(
          (graphBounds.x - depth3dPoint.x + 1),
          (graphBounds.y + graphBounds.height - depth3dPoint.y)); // left bottom
      clipGraphics.setClip(s);
    }
    else {
      clipGraphics.setClip(
          graphBounds.x + 1, graphBounds.y + 1,
          graphBounds.width - 1, graphBounds.height - 1);
    }

    // Line style 1, the thick gradient line, takes precedence over stacked and 3D drawing. Only
    // the plain 2D path paints the sample highlights separately.
    if (chart.getLineStyle(lineNo) == 1) {
      drawThickSeries((Graphics2D) g, samples, lineNo, graphBounds, dataBounds, selected);
    }
    else if (stackedOn) {
      paintStackedLine((Graphics2D) g, samples, lineNo, graphBounds, dataBounds,
          primarySampleColor, selected);
    }
    else if (display3dOn) {
      paintSimple3DLine((Graphics2D) g, samples, lineNo, graphBounds, dataBounds,
          primarySampleColor, selected);
    }
    else {
      if (chart.isSeriesLineOn(lineNo)) {
        drawSeriesLine((Graphics2D) g, samples, lineNo, graphBounds, dataBounds,
            primarySampleColor, selected);
      }
      paintSampleHighlights(g, samples, lineNo, graphBounds, primarySampleColor);
    }

    // The clip is widened to a 32767 by 32767 rectangle at the origin, leaving later painting
    // effectively unclipped.
    g.setClip(0, 0, 32767, 32767); // restore clip
  }

  /**
   * Draws one series as straight segments between neighbouring points, in its line width and dash
   * pattern, with a horizontal gradient when the second colour differs, and paints the highlight
   * at each segment's start point.
   */
  private void drawSeriesLine(Graphics2D g, ChartSample[] samples, int lineNo,
      Rectangle graphBounds,
      Rectangle dataBounds, Color primarySampleColor, boolean selected) {

    Color gradientColor2 = chart.getSampleColor2(lineNo);

    Color colorA = primarySampleColor;
    Color colorB = gradientColor2;
    if (selected) {
      // change the line colour to a darker colour if selected.
      colorA = getDarker(colorA);
      colorB = getDarker(colorB);
    }

    // the previous and next sample coordinates.
    int oldX = Integer.MIN_VALUE;
    int oldY = Integer.MIN_VALUE;
    int nextX = Integer.MIN_VALUE;
    int nextY = Integer.MIN_VALUE;

    if (colorB != null && colorA != colorB) {
      // The gradient runs from the left edge of the data bounds to its right edge, so the colour
      // depends on x alone.
      g.setPaint(new GradientPaint(
          dataBounds.x, 0,
          colorA,
          dataBounds.x + dataBounds.width, 0,
          colorB));
    }
    else {
      g.setColor(colorA);
    }

    int width = chart.getLineWidth(lineNo);
    float[] stroke = chart.getLineStroke(lineNo);
    boolean strokeOn = false;
    // A dash array counts only when its first entry is non-zero; otherwise the line is solid.
    for (int i = 0; stroke != null && i < stroke.length; i++) {
      if (stroke[0] != 0f) {
        strokeOn = true;
        break;
      }
    }

    if (!strokeOn) {
      stroke = null;
    }

    // bs1 draws each segment; bs2, a one-pixel solid stroke, is set after each segment so later
    // drawing on this Graphics is neither dashed nor thick.
    BasicStroke bs1 = new BasicStroke(
        width, BasicStroke.CAP_ROUND,
        BasicStroke.JOIN_MITER,
        1.00f, stroke, 0);

    BasicStroke bs2 = new BasicStroke(
        1, BasicStroke.CAP_ROUND,
        BasicStroke.JOIN_MITER,
        1.00f, null, 0);

    // Each step joins sample i to sample i + 1, so the last sample is only ever an end point.
    for (int i = 0; i < samples.length - 1; i++) {
      boolean isHighlighted = chart.isSampleHighlightOn(lineNo, i);

      boolean hasThis = (samples[i] != null
          && samples[i].value != null
          && !samples[i].value.isNaN());

      boolean hasNext = (samples[i + 1] != null
          && samples[i + 1].value != null
          && !samples[i + 1].value.isNaN());

      // oldX and oldY are only updated from samples with a value, so with connected lines they
      // keep the last valued point across gaps. Example: for values 5, empty, 7, step 0 stops
      // because its next sample is empty, and step 1 keeps sample 0's point and draws from it to
      // sample 2.
      if (hasThis) {
        try {
          oldX = samplePoints[lineNo][i][0];
          oldY = samplePoints[lineNo][i][1];
        }
        catch (IndexOutOfBoundsException ioobe) {
        }
        catch (NullPointerException npe) {
        }
      }

      // Without connected lines an empty sample ends the segment; before the first value there is
      // no start point at all.
      if ((!hasThis && !chart.isConnectedLinesOn(lineNo)) || (!hasThis && oldX == Integer.MIN_VALUE)) {
        // oldX keeps the last known x coord for connected lines.
        continue;
      }

      if (!hasNext) {
        continue;
      }

      try {
        nextX = samplePoints[lineNo][i + 1][0];
        nextY = samplePoints[lineNo][i + 1][1];
      }
      catch (IndexOutOfBoundsException ioobe) {
      }
      catch (NullPointerException npe) {
      }

      // The highlight is painted at the start point when that point lies in the graph widened by
      // the 3D depth.
      if (isHighlighted) {

        // highlight the sample with an icon drawn over the line.

        if (oldY >= graphBounds.y && oldY <= graphBounds.y + graphBounds.height - depth3dPoint.y
            && oldX >= graphBounds.x - depth3dPoint.x &&
            oldX <= graphBounds.x + graphBounds.width + 1 + depth3dPoint.x) {
          paintSampleHighlight(g, lineNo, i, oldX, oldY, colorA);
        }

        // In 3D the segment is shortened by half the marker size at each end so it meets the
        // marker's edge.
        if (display3dOn) {
          int size = chart.getSampleHighlightSize(lineNo);
          oldX += (size / 2);
          nextX -= (size / 2);
        }
      }

      // paint the lines.

      if (chart.isSeriesLineOn(lineNo)) {
        // In 3D the left limit reaches back twice the x depth. A segment is drawn when either end
        // is within the limits or when it spans them entirely.
        int x1 = graphBounds.x - (display3dOn ? depth3dPoint.x * 2 : 0);
        int x2 = graphBounds.x + graphBounds.width;

        // if the pixels are within the chart bounds
        // OR the line would cut across the bounds, then paint the line.
        if ((oldX >= x1 && oldX <= x2) | (nextX >= x1 && nextX <= x2) |
            (oldX <= x1 && nextX >= x2)) {

          g.setStroke(bs1);
          g.drawLine(oldX, oldY, nextX, nextY);
          // reset the stroke before drawing the next sample.
          g.setStroke(bs2);
        }
      }
    }
  }

  /**
   * Paints the marker of each highlighted sample that has a value, at its point moved to the
   * centre of the series' 3D band and left by the depth. Markers outside the graph widened by the
   * depth are skipped, as are samples whose point cannot be read.
   */
  protected final void paintSampleHighlights(Graphics g, ChartSample[] samples, int lineNo,
      Rectangle graphBounds,
      Color primarySampleColor) {

    for (int i = 0; samples != null && i < samples.length; i++) {
      ChartSample sample = samples[i];
      if (!chart.isSampleHighlightOn(lineNo, i)
          || sample == null
          || !sample.hasValue()) {
        continue;
      }

      try {

        int nextX = getSamplePoint3DX(samplePoints[lineNo][i][0], lineNo) - depth3dPoint.x;
        int nextY = getSamplePoint3DY(samplePoints[lineNo][i][1], lineNo);

        if (nextY >= graphBounds.y
            && nextY <= graphBounds.y + graphBounds.height - depth3dPoint.y
            && nextX >= graphBounds.x - depth3dPoint.x &&
            nextX <= graphBounds.x + graphBounds.width + 1 + depth3dPoint.x) {
          paintSampleHighlight(g, lineNo, i, nextX, nextY, primarySampleColor);
        }
      }
      catch (Exception e) {
        continue;
      }
    }
  }


  // used by areas in 3d mode and lines in 3d mode.
  protected final void paintSimple3DLine(Graphics2D g, ChartSample[] samples, int seriesNo,
      Rectangle graphBounds,
      Rectangle dataBounds, Color primarySampleColor, boolean selected) {

    // Each segment is drawn as a band of the series' 3D depth fraction, centred in the series'
    // share of the depth. Example: an x depth of 30 with 3 side-by-side series gives a share of
    // 10, and a depth fraction of 0.6 gives xsub 2 and a band 6 wide.
    int seriesCount = chart.getSeriesCount();

    double xdepth = depth3dPoint.x;
    double ydepth = depth3dPoint.y;

    if (chart.getLine3DLayout() == 0 && !stackedOn) {
      xdepth /= seriesCount;
      ydepth /= seriesCount;
    }

    double width = chart.getLine3DDepth(seriesNo);

    int xsub = (int) ((1.0 - width) * xdepth * 0.50);
    int ysub = (int) ((1.0 - width) * ydepth * 0.50);

    xdepth *= width;
    ydepth *= width;

    int oldX = Integer.MIN_VALUE;
    int oldY = Integer.MIN_VALUE;
    int nextX = Integer.MIN_VALUE;
    int nextY = Integer.MIN_VALUE;

    // first get the samples that are actually visible.
    // unpack these visible samples, ie offset start and length.
    int[] samplePos = chart.getVisibleSamples();
    // Only the visible window is drawn, starting 2 samples early and running up to 5 samples past
    // its length, so segments entering the view from outside are still painted. Example: visible
    // start 10 and length 20 with 100 samples draw the segments between samples 8 and 32.
    int start = Math.max(samplePos[0] - 2, 0);
    int end = Math.min(start + samplePos[1] + 5, chart.getSampleCount());

    // support for right2left scrolling.
    if (chart.isRightToLeftScrollingOn()) {
      start = 0;
      end = getSampleCount();
    }

    // i is kept after the loop; it then indexes the last sample of the window, whose marker is
    // painted below.
    int i = start;
    for (; i < end - 1; i++) {
      boolean isHighlighted = chart.isSampleHighlightOn(seriesNo, i);

      boolean hasThis = (samples[i] != null
          && samples[i].value != null
          && !samples[i].value.isNaN());

      boolean hasNext = (samples[i + 1] != null
          && samples[i + 1].value != null
          && !samples[i + 1].value.isNaN());

      if (hasThis) {
        try {
          // Points are moved left by the full depth and then right by xsub, into the series' band.
          oldX = samplePoints[seriesNo][i][0] - depth3dPoint.x + xsub;
          oldY = samplePoints[seriesNo][i][1] + ysub;
        }
        catch (IndexOutOfBoundsException ioobe) {
        }
        catch (NullPointerException npe) {
        }
      }

      if ((!hasThis && !chart.isConnectedLinesOn(seriesNo)) || (!hasThis && oldX == Integer.MIN_VALUE)) {
        // oldX keeps the last known x coord for connected lines.
        continue;
      }

      if (!hasNext) {
        continue;
      }

      try {
        nextX = samplePoints[seriesNo][i + 1][0] - depth3dPoint.x + xsub;
        nextY = samplePoints[seriesNo][i + 1][1] + ysub;
      }
      catch (IndexOutOfBoundsException ioobe) {
      }
      catch (NullPointerException npe) {
      }

      // The marker is painted before the segment, and the segment is then shortened by half the
      // marker size at each end.
      if (isHighlighted) {

        // highlight the sample with an icon drawn over the 3D line.
        paintSampleHighlight(g, seriesNo, i, oldX, oldY, primarySampleColor);
        int size = chart.getSampleHighlightSize(seriesNo);
        oldX += (size / 2);
        nextX -= (size / 2);
      }

      // paint the lines.

      if (chart.isSeriesLineOn(seriesNo)) {
        // The band is filled with the shading of draw3DSegment and outlined when the series has
        // outlines on.
        draw3DSegment(g, seriesNo, oldX, oldY, nextX, nextY, 0,
            primarySampleColor, true, false, chart.isOutlineOn(seriesNo));
      }
    }

    // paint the highlight of the last sample even if not joined to a next
    ChartSample sample = samples[i];
    // The last point of the window has no following segment, so its marker is painted here at the
    // centre of the band.
    if (chart.isSampleHighlightOn(seriesNo, i) && sample != null && sample.hasValue()) {
      paintSampleHighlight(g, seriesNo, i,
          getSamplePoint3DX(samplePoints[seriesNo][i][0], seriesNo) - depth3dPoint.x,
          getSamplePoint3DY(samplePoints[seriesNo][i][1], seriesNo), primarySampleColor);
    }
  }


  protected final void paintStackedLine(Graphics2D g, ChartSample[] samples, int seriesNo,
      Rectangle graphBounds,
      Rectangle dataBounds, Color primarySampleColor, boolean selected) {

    // A stacked line is its filled area, including the end side face in 3D.
    paintStackedArea(g, samples, seriesNo, graphBounds,
        dataBounds, primarySampleColor, selected, false);
  }


  // Paints the area of a stacked series between its line and the previous
  // series (or the bottom of the graph). With shadowOnly, only the 3D side
  // at the start of each area is painted.
  private void paintStackedArea(Graphics2D g, ChartSample[] samples, int seriesNo,
      Rectangle graphBounds,
      Rectangle dataBounds, Color primarySampleColor, boolean selected,
      boolean shadowOnly) {

    // The series' second colour is the gradient's end colour; with no second colour the area is
    // one solid colour.
    Color shadowColor = chart.getSampleColor2(seriesNo);

    Color colorA = primarySampleColor;
    Color colorB = shadowColor;
    if (selected) {
      // change the line colour to a darker colour if selected.
      colorA = getDarker(colorA);
      colorB = getDarker(colorB);
    }

    Paint lp = colorA;

    if (colorB != null) {
      lp = new GradientPaint(
          dataBounds.x, 0,
          colorA,
          dataBounds.x + dataBounds.width, 0,
          colorB);
    }

    // dp is the darker paint for outlines and the 3D side faces.
    Paint dp = getDarker(colorA);
    if (colorB != null) {
      dp = new GradientPaint(
          dataBounds.x, 0,
          getDarker(colorA),
          dataBounds.x + dataBounds.width, 0,
          getDarker(colorB));
    }

    // In 2D both depths are 0, so xsub and ysub are 0 as well.
    int xdepth = display3dOn ? depth3dPoint.x : 0;
    int ydepth = display3dOn ? depth3dPoint.y : 0;

    double width = chart.getLine3DDepth(seriesNo);
    // xsub and ysub centre the narrower band: the side face extends xdepth - 2 * xsub, which is
    // the depth fraction times the depth. Example: an x depth of 20 with fraction 0.6 gives xsub 4
    // and a side 12 wide.
    double ysub = (1.0 - width) * ydepth * 0.50;
    double xsub = (1.0 - width) * xdepth * 0.50;

    int leadingEdgeX = 0;
    int leadingEdgeY = 0;
    int trailingEdgeY = 0;

    // first get the samples that are actually visible.
    // unpack these visible samples, ie offset start and length.
    int[] samplePos = chart.getVisibleSamples();
    int start = Math.max(samplePos[0] - 2, 0);
    int end = Math.min(start + samplePos[1] + 5, chart.getSampleCount());

    // support for right2left scrolling.
    if (chart.isRightToLeftScrollingOn()) {
      start = 0;
      end = getSampleCount();
    }

    int i = start;
    // Each outer pass fills one run of consecutive valued samples as its own shape, so empty
    // samples leave a gap. After a run, i stands on the empty sample that ended it, and the loop
    // increment steps past it.
    for (; i < end; i++) {

      boolean hasThis = (samples[i] != null
          && samples[i].value != null
          && !samples[i].value.isNaN());

      // skip forward to the next sample with a value.
      while (!hasThis && i < end - 1) {
        i++;
        hasThis = (samples[i] != null
            && samples[i].value != null
            && !samples[i].value.isNaN());
      }

      // top edge and bottom edge of the area, one point per sample.
      int[][] pixels = new int[end - start][2];
      int[][] pixelsTrailingEdge = new int[end - start][2];
      int pind = 0;

      // collect the points until the next sample without a value.
      while (hasThis && i < end) {
        try {
          leadingEdgeX = samplePoints[seriesNo][i][0] - xdepth + (int) xsub;
          leadingEdgeY = samplePoints[seriesNo][i][1] + (int) ysub;
          // The lower edge is the previous series' line, or for series 0 the graph bottom minus
          // the y depth.
          trailingEdgeY = (seriesNo > 0 ? samplePoints[seriesNo - 1][i][1] : (graphBounds.y + graphBounds.height - ydepth)) + (int) ysub;
        }
        catch (IndexOutOfBoundsException ioobe) {
        }
        catch (NullPointerException npe) {
        }

        pixels[pind][0] = leadingEdgeX;
        pixels[pind][1] = leadingEdgeY;
        pixelsTrailingEdge[pind][0] = leadingEdgeX;
        pixelsTrailingEdge[pind][1] = trailingEdgeY;

        pind++;
        i++;
        // The index can reach the window end here; the run then stops there.
        if (i < samples.length) {
          hasThis = (samples[i] != null
              && samples[i].value != null
              && !samples[i].value.isNaN());
        }
      }

      if (shadowOnly) {
        // paint the 3D side at the start of the area.
        if (display3dOn && pind > 0 && pixels[0][0] >= graphBounds.x - depth3dPoint.x) {
          GeneralPath paintShape = new GeneralPath();
          paintShape.moveTo(pixels[0][0], pixels[0][1]);
          paintShape.lineTo(pixels[0][0] + xdepth - (float) xsub * 2, pixels[0][1] + ydepth - (float) ysub * 2);
          paintShape.lineTo(pixels[0][0] + xdepth - (float) xsub * 2, pixelsTrailingEdge[0][1] + ydepth - (float) ysub * 2);
          paintShape.lineTo(pixels[0][0], pixelsTrailingEdge[0][1]);
          paintShape.closePath();
          g.setPaint(dp);
          g.fill(paintShape);
          if (chart.isOutlineOn(seriesNo)) {
            g.draw(paintShape);
          }
        }
      }
      else {
        // The outline runs forward along the series' points and back along the lower edge, closing
        // the area.
        GeneralPath paintShape = new GeneralPath();
        paintShape.moveTo(pixels[0][0], pixels[0][1]);
        for (int a = 1; a < pind; a++) {
          paintShape.lineTo(pixels[a][0], pixels[a][1]);
        }
        for (int a = pind - 1; a >= 0; a--) {
          paintShape.lineTo(pixelsTrailingEdge[a][0], pixelsTrailingEdge[a][1]);
        }
        paintShape.closePath();
        g.setPaint(lp);
        g.fill(paintShape);
        if (chart.isOutlineOn(seriesNo)) {
          g.setPaint(dp);
          g.draw(paintShape);
        }
        // paint the 3D side at the end of the area.
        if (display3dOn && pind > 0 && !shadowOnly) {
          paintShape.reset();
          paintShape.moveTo(pixels[pind - 1][0], pixels[pind - 1][1]);
          paintShape.lineTo(pixels[pind - 1][0] + xdepth - (float) xsub * 2, pixels[pind - 1][1] + ydepth - (float) ysub * 2);
          paintShape.lineTo(pixels[pind - 1][0] + xdepth - (float) xsub * 2, pixelsTrailingEdge[pind - 1][1] + ydepth - (float) ysub * 2);
          paintShape.lineTo(pixels[pind - 1][0], pixelsTrailingEdge[pind - 1][1]);
          paintShape.closePath();
          g.setPaint(dp);
          g.fill(paintShape);
          if (chart.isOutlineOn(seriesNo)) {
            g.draw(paintShape);
          }
        }
      }
    }
  }


  // Paints a thick line as joined segments filled with a gradient.
  private void drawThickSeries(Graphics2D g, ChartSample[] samples, int lineNo,
      Rectangle graphBounds,
      Rectangle dataBounds, boolean selected) {

    // end points of the previous segment
    Point2D.Float pA = new Point2D.Float();
    // pA and pB are the far corners of the previous stroked segment, where it meets the current
    // sample.
    Point2D.Float pB = new Point2D.Float();
    // start points of the previous segment
    Point2D.Float lastLeft = new Point2D.Float();
    // lastLeft and lastRight hold the join computed at the previous sample; the quad painted for
    // each sample runs from that join to the current one.
    Point2D.Float lastRight = new Point2D.Float();

    Color colorA = chart.getSampleColor(lineNo);
    Color colorB = chart.getSampleColor2(lineNo);

    if (selected) {
      // Selection darkens both colours twice.
      colorA = getDarker(getDarker(colorA));
      colorB = getDarker(getDarker(colorB));
    }

    // make sure the two colours are different.
    if (colorA.equals(colorB)) {
      colorB = getDarker(getDarker(colorA));
      colorA = getBrighter(colorA);
    }

    int width = chart.getLineWidth(lineNo);
    // A width of 1 falls back to the plain line in colour A; that method reads the second colour
    // from the chart again.
    if (width == 1) {
      drawSeriesLine(g, samples, lineNo, graphBounds, dataBounds,
          colorA, selected);
      return;
    }

    // Butt caps make the stroked outline of each segment a rectangle. The code reads its first
    // four path points as the corners, using A and D as those at the sample and B and C as those
    // at the next sample.
    BasicStroke bs1 = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

    for (int i = 0; i < samples.length; i++) {

      boolean hasThis = (samples[i] != null
          && samples[i].value != null
          && !samples[i].value.isNaN());

      boolean hasPrevious = (i > 0
          && samples[i - 1] != null
          && samples[i - 1].value != null
          && !samples[i - 1].value.isNaN());

      boolean hasNext = ((i < samples.length - 1)
          && samples[i + 1] != null
          && samples[i + 1].value != null
          && !samples[i + 1].value.isNaN());

      if (!hasThis) {
        continue;
      }

      int x1 = 0;
      int y1 = 0;
      int x1B = 0;
      int y1B = 0;
      try {
        x1 = getSamplePoint3DX(samplePoints[lineNo][i][0], lineNo) - depth3dPoint.x;
        y1 = getSamplePoint3DY(samplePoints[lineNo][i][1], lineNo);

        x1B = x1;
        y1B = y1;

        // For the last sample both ends of the stroked line are the same point.
        if (i < samples.length - 1) {
          x1B = getSamplePoint3DX(samplePoints[lineNo][i + 1][0], lineNo) - depth3dPoint.x;
          y1B = getSamplePoint3DY(samplePoints[lineNo][i + 1][1], lineNo);
        }
      }
      catch (ArrayIndexOutOfBoundsException aioobe) {
      }

      // the first four points of the outline of the stroked segment.
      PathIterator pathIterator = bs1.createStrokedShape(new Line2D.Float(x1, y1, x1B, y1B))
          .getPathIterator(null);

      float[] totalCoords = new float[2];
      pathIterator.currentSegment(totalCoords);
      Point2D.Float coordsA = new Point2D.Float(totalCoords[0], totalCoords[1]);
      pathIterator.next();
      pathIterator.currentSegment(totalCoords);
      Point2D.Float coordsB = new Point2D.Float(totalCoords[0], totalCoords[1]);
      pathIterator.next();
      pathIterator.currentSegment(totalCoords);
      Point2D.Float coordsC = new Point2D.Float(totalCoords[0], totalCoords[1]);
      pathIterator.next();
      pathIterator.currentSegment(totalCoords);
      Point2D.Float coordsD = new Point2D.Float(totalCoords[0], totalCoords[1]);

      Point2D.Float joinLeft = new Point2D.Float(coordsA.x, coordsA.y);
      Point2D.Float joinRight = new Point2D.Float(coordsD.x, coordsD.y);

      if (hasPrevious) {
        // With no next sample, the final quad ends at the previous segment's far corners.
        if (!hasNext) {
          joinLeft = pA;
          joinRight = pB;
        }
        else {
          // move the join points along the segment to meet the previous segment.
          double nudge = width / (2.00 * Math.tan(Math.acos(coordsA.distance(pA) / width)));
          double b = coordsB.distance(coordsA);
          float xoffset = coordsB.x - coordsA.x;
          float yoffset = coordsB.y - coordsA.y;

          double x2 = nudge * xoffset / b;
          double y2 = nudge * yoffset / b;

          if (!new Double(x2).isNaN() && !new Double(y2).isNaN()) {
            // The direction of the move depends on which side of the previous corner this corner
            // lies.
            if (coordsA.x < pA.x) {
              joinLeft.x = coordsA.x + (float) x2;
              joinLeft.y = coordsA.y + (float) y2;
            }
            else {
              joinLeft.x = coordsA.x - (float) x2;
              joinLeft.y = coordsA.y - (float) y2;
            }
          }

          double nudge2 = width / (2.00 * Math.tan(Math.acos(coordsD.distance(pB) / width)));
          double b2 = coordsC.distance(coordsD);
          float x2offset = coordsC.x - coordsD.x;
          float y2offset = coordsC.y - coordsD.y;

          double x2B = nudge2 * x2offset / b2;
          double y2B = nudge2 * y2offset / b2;

          if (coordsD.x < pB.x) {
            joinRight.x = coordsD.x + (float) x2B;
            joinRight.y = coordsD.y + (float) y2B;
          }
          else {
            joinRight.x = coordsD.x - (float) x2B;
            joinRight.y = coordsD.y - (float) y2B;
          }
        }

        // The gradient runs across the line, from pA to a point one third of the way from pB
        // toward pA, and it cycles, so the colour repeats in bands across the width.
        float xDistance = (pB.x - pA.x) / 3.0f;
        float yDistance = (pA.y - pB.y) / 3.0f;

        if (colorB != null) {
          g.setPaint(new GradientPaint(
              pA.x, pA.y, colorB,
              pB.x - xDistance, pB.y + yDistance, colorA, true));
        }
        else {
          g.setPaint(new GradientPaint(
              pA.x, pA.y, getDarker(getDarker(colorA)),
              pB.x - xDistance, pB.y + yDistance, colorA, true));
        }
        // The quad spans from the join at the previous sample to the join at this one, covering
        // the segment that ends at this sample.
        GeneralPath segment = new GeneralPath();
        segment.moveTo(lastLeft.x, lastLeft.y);
        segment.lineTo(lastRight.x, lastRight.y);
        segment.lineTo(joinRight.x, joinRight.y);
        segment.lineTo(joinLeft.x, joinLeft.y);
        segment.closePath();
        g.fill(segment);

        // covers gaps between the segments.
        g.drawLine((int) joinLeft.x, (int) joinLeft.y - 1, (int) joinRight.x, (int) joinRight.y + 1);
      }

      // This join starts the next quad, and the far corners of the segment just stroked become the
      // reference for the next join.
      lastLeft = joinLeft;
      lastRight = joinRight;

      // move to next round.
      pA = coordsB;
      pB = coordsC;
    }
  }

  // Paints the area between two series.
  protected final void paintArea(Graphics2D g, int seriesNo, int series1, int series2,
      Rectangle graphBounds,
      Rectangle dataBounds, Color color, boolean deep) {

    // Invalid series indices paint nothing; samplePoints must already have been calculated when
    // this runs.
    if (series1 < 0 || series1 >= samplePoints.length ||
        series2 < 0 || series2 >= samplePoints.length) {
      return;
    }

    int seriesCount = getSeriesCount();
    int sampleCount = getSampleCount();
    // Only indices present in both series' coordinates are used.
    int sampleCap = Math.min(sampleCount,
        Math.min(samplePoints[series1].length,
            samplePoints[series2].length));

    ChartSample[] samples = chart.getSamples(series1);
    ChartSample[] samples2 = chart.getSamples(series2);
    if (samples == null || samples.length == 0
        || samples2 == null || samples2.length == 0) {
      return;
    }

    // The 3D clip is the same six-sided outline as for lines but without the one-pixel inset; the
    // 2D clip starts one pixel right of the graph's left edge and reaches one pixel below its
    // bottom.
    if (display3dOn) {
      Polygon a = new Polygon();
      a.addPoint(
          graphBounds.x - depth3dPoint.x,
          graphBounds.y - depth3dPoint.y); // left top
      a.addPoint(graphBounds.x, graphBounds.y); // right top
      a.addPoint(graphBounds.x + graphBounds.width, graphBounds.y); // right top
      a.addPoint(
          graphBounds.x + graphBounds.width,
          graphBounds.y + graphBounds.height); // right bottom
      a.addPoint(
          graphBounds.x + graphBounds.width - depth3dPoint.x,
          graphBounds.y + graphBounds.height - depth3dPoint.y); // left bottom
      a.addPoint(
          (graphBounds.x - depth3dPoint.x),
          (graphBounds.y + graphBounds.height - depth3dPoint.y)); // left bottom

      g.setClip(a);
    }
    else {
      g.setClip(
          graphBounds.x + 1, graphBounds.y,
          graphBounds.width - 1, graphBounds.height + 1);
    }

    Color gradientColor2 = chart.getAreaColor2(seriesNo);

    Color colorA = color;
    Color colorB = gradientColor2;

    // Without a second area colour the gradient has the same colour at both ends.
    if (colorB == null) {
      colorB = colorA;
    }

    Paint gradient = new GradientPaint(
        dataBounds.x, 0,
        colorA,
        dataBounds.x + dataBounds.width, 0,
        colorB);

    Paint dp = new GradientPaint(
        dataBounds.x, 0,
        getDarker(colorA),
        dataBounds.x + dataBounds.width, 0,
        getDarker(colorB));

    int s1Xdepth = depth3dPoint.x;
    int s1Ydepth = depth3dPoint.y;
    int s2Xdepth = depth3dPoint.x;
    int s2Ydepth = depth3dPoint.y;

    // The side-by-side layout splits the depth evenly between series, rounded; each side is then
    // scaled by its series' depth fraction, and the compound assignment truncates. Example: an x
    // depth of 30 and 3 series give 10, and a fraction of 0.55 gives 5.
    if (chart.getLine3DLayout() == 0) {
      s1Xdepth = (int) Math.round(depth3dPoint.x / (double) seriesCount);
      s1Ydepth = (int) Math.round(depth3dPoint.y / (double) seriesCount);

      s2Xdepth = (int) Math.round(depth3dPoint.x / (double) seriesCount);
      s2Ydepth = (int) Math.round(depth3dPoint.y / (double) seriesCount);
    }

    s1Xdepth *= chart.getLine3DDepth(series1);
    s1Ydepth *= chart.getLine3DDepth(series1);

    s2Xdepth *= chart.getLine3DDepth(series2);
    s2Ydepth *= chart.getLine3DDepth(series2);

    Polygon paintShape = new Polygon();

    // In 3D the points are moved left by the depth, like the lines.
    int rightEdge = display3dOn ? depth3dPoint.x : 0;

    g.setPaint(dp);

    // the top edge along the first series
    for (int i = 0; i < sampleCap; i++) {
      ChartSample sample = samples[i];
      if (sample == null || !sample.hasValue()) {
        continue;
      }

      int sX = getSamplePoint3DX(samplePoints[series1][i][0], series1) - rightEdge;
      int sY = getSamplePoint3DY(samplePoints[series1][i][1], series1);
      int highlightSize = chart.isSampleHighlightOn(series1) ? chart.getSampleHighlightSize(series1) + 2 : 0;

      if (i != 0) {
        paintShape.addPoint(sX - highlightSize / 2, sY);
      }

      paintShape.addPoint(sX, sY);

      if (i != sampleCap - 1) {
        paintShape.addPoint(sX + highlightSize / 2, sY);
      }

      // paint the 3D line segment when the series line itself is not painted.
      if (!chart.isSeriesLineOn(series1) && i < sampleCap - 1) {
        int sXNext = getSamplePoint3DX(samplePoints[series1][i + 1][0], series1) - rightEdge;
        int sYNext = getSamplePoint3DY(samplePoints[series1][i + 1][1], series1);
        draw3DSegment(g, series1, sX + highlightSize / 2, sY, sXNext - highlightSize / 2, sYNext, 0,
            color, true, false, false);
      }

    }

    // back along the second series
    for (int a = sampleCap - 1; a >= 0; a--) {
      ChartSample sample = samples2[a];
      if (sample == null || !sample.hasValue()) {
        continue;
      }

      int sX = getSamplePoint3DX(samplePoints[series2][a][0], series2) - rightEdge;
      int sY = getSamplePoint3DY(samplePoints[series2][a][1], series2);
      int highlightSize = chart.isSampleHighlightOn(series2) ? chart.getSampleHighlightSize(series2) + 2 : 0;

      if (a != sampleCap - 1) {
        paintShape.addPoint(sX + highlightSize / 2, sY);
      }

      paintShape.addPoint(sX, sY);

      if (a != 0) {
        paintShape.addPoint(sX - highlightSize / 2, sY);
      }

      // paint the 3D line segment when the series line itself is not painted.
      if (!chart.isSeriesLineOn(series2) && a < sampleCap - 1) {
        int sXNext = getSamplePoint3DX(samplePoints[series2][a + 1][0], series2) - rightEdge;
        int sYNext = getSamplePoint3DY(samplePoints[series2][a + 1][1], series2);
        draw3DSegment(g, series2, sX + highlightSize / 2, sY, sXNext - highlightSize / 2, sYNext, 0,
            color, true, false, false);
      }

    }

    g.setPaint(gradient);

    g.fillPolygon(paintShape);

    // The right side face joins the last points of both series to the same points moved back by
    // each series' depth, using the last index even when that sample is empty.
    if (display3dOn) {
      // paint the 3D right side of the area
      int lastIndex = sampleCap - 1;
      int columnX1x = getSamplePoint3DX(samplePoints[series1][lastIndex][0], series1) - rightEdge;
      int columnX1y = getSamplePoint3DY(samplePoints[series1][lastIndex][1], series1);

      int columnX2x = getSamplePoint3DX(samplePoints[series2][lastIndex][0], series2) - rightEdge;
      int columnX2y = getSamplePoint3DY(samplePoints[series2][lastIndex][1], series2);

      Polygon rightShape = new Polygon();
      rightShape.addPoint(columnX1x, columnX1y);
      rightShape.addPoint(columnX1x + s1Xdepth, columnX1y + s1Ydepth);
      rightShape.addPoint(columnX2x + s2Xdepth, columnX2y + s2Ydepth);
      rightShape.addPoint(columnX2x, columnX2y);

      g.setColor(getDarker(color));

      g.fillPolygon(rightShape);

      // display3dOn is switched off while the markers are painted, so they are drawn flat and, in
      // paintSampleHighlight, without a clip; it is switched back on right after.
      display3dOn = false;
      for (int clx = 0; clx < sampleCap && clx < samplePoints[series1].length; clx++) {
        if (chart.isSampleHighlightOn(series1)) {
          paintSampleHighlights(g, chart.getSamples(series1), series1, graphBounds,
              chart.getSampleColor(series1));
        }
        if (chart.isSampleHighlightOn(series2)) {
          paintSampleHighlights(g, chart.getSamples(series2), series2, graphBounds,
              chart.getSampleColor(series2));
        }
      }
      display3dOn = true;

      // paint the highlight of the upper last sample on top of the side.
      if (columnX1y < columnX2y) {
        if (chart.isSampleHighlightOn(series1)) {
          paintSampleHighlight(g, series1, sampleCap - 1,
              columnX1x, columnX1y, chart.getSampleColor(series1));
        }
      }
      else {
        if (chart.isSampleHighlightOn(series2)) {
          paintSampleHighlight(g, series2, sampleCap - 1,
              columnX2x, columnX2y, chart.getSampleColor(series2));
        }
      }
    }

    g.setClip(0, 0, 32767, 32767); // restore clip
  }

  /**
   * Offset that moves a sample's x pixel to the centre of its series' 3D band: half the depth the
   * band leaves unused. Example: an x depth of 30 split over 3 side-by-side series gives 10; a
   * depth fraction of 0.6 adds 2 pixels, while line style 1 always adds half the share, here 5.
   */
  protected final int getSamplePoint3DX(int graphSampleXPixel, int seriesNo) {
    int seriesCount = chart.getSeriesCount();
    double depth = depth3dPoint.x;
    if (chart.getLine3DLayout() == 0 && !stackedOn) {
      depth /= seriesCount;
    }
    double depth2 =
        ((1.0 - chart.getLine3DDepth(seriesNo)) * depth * 0.50);
    if (chart.getLineStyle(seriesNo) == 1) {
      depth2 = depth * 0.50;
    }
    return graphSampleXPixel + (int) depth2;
  }


  /**
   * The same offset for y, built from the y depth, so a negative y depth moves the pixel up.
   */
  protected final int getSamplePoint3DY(int graphSampleYPixel, int seriesNo) {
    int seriesCount = chart.getSeriesCount();
    double depth = depth3dPoint.y;
    if (chart.getLine3DLayout() == 0 && !stackedOn) {
      depth /= seriesCount;
    }
    double depth2 =
        ((1.0 - chart.getLine3DDepth(seriesNo)) * depth * 0.50);
    if (chart.getLineStyle(seriesNo) == 1) {
      depth2 = depth * 0.50;
    }
    return graphSampleYPixel + (int) depth2;
  }

  /**
   * Draws a 3D segment with series 0's depth fraction, colours and outline setting.
   */
  protected final void paint3DLine(Graphics g, int x1, int y1, int x2, int y2,
      int depth, Color color, boolean usePseudoFade,
      boolean paintVertexFaces, boolean paintOutline) {

    draw3DSegment((Graphics2D) g, 0, x1, y1, x2, y2, depth, color, usePseudoFade,
        paintVertexFaces, paintOutline);

  }

  /**
   * Fills a 3D segment as a parallelogram made of the two end points and the same points moved by
   * the series' depth, with a horizontal gradient or a solid colour, and outlines it when the
   * series has outlines on.
   */
  private void draw3DSegment(Graphics2D g, int seriesNo, int x1, int y1, int x2, int y2, int depth,
      Color color, boolean usePseudoFade, boolean paintVertexFaces, boolean paintOutline) {
    int[] xArr = new int[4];
    int[] yArr = new int[4];

    int totalSeries = Math.max(1, getSeriesCount());
    // A stacked chart gives each series the full depth.
    if (stackedOn) {
      totalSeries = 1;
    }

    double bardepth = chart.getLine3DDepth(seriesNo);
    double defXDepth = depth3dPoint.x;
    double defYDepth = depth3dPoint.y;
    if (chart.getLine3DLayout() == 0 && !stackedOn) {
      defXDepth /= totalSeries;
      defYDepth /= totalSeries;
    }
    defXDepth *= bardepth;
    defYDepth *= bardepth;
    xArr[0] = x1;
    yArr[0] = y1;
    xArr[1] = xArr[0] + (int) defXDepth;
    yArr[1] = yArr[0] + (int) defYDepth;
    xArr[3] = x2;
    yArr[3] = y2;
    xArr[2] = xArr[3] + (int) defXDepth;
    yArr[2] = yArr[3] + (int) defYDepth;
    Rectangle graphBounds = chart.getGraphBounds();
    Rectangle dataBounds = chart.getDataBounds(graphBounds);
    if (usePseudoFade) {
      GeneralPath gp = new GeneralPath();
      gp.moveTo(xArr[0], yArr[0]);
      gp.lineTo(xArr[1], yArr[1]);
      gp.lineTo(xArr[2], yArr[2]);
      gp.lineTo(xArr[3], yArr[3]);
      double slope = 0;
      // The slope is measured with y pointing up, so a segment rising to the right is positive,
      // and a vertical segment counts as 0. Example: from (0, 50) to (10, 40) gives 1.0, above the
      // 0.69 threshold.
      if (x2 - x1 != 0) {
        slope = (double) (y1 - y2) / (double) (x2 - x1);
      }

      Color gr2 = chart.getSampleColor2(seriesNo);
      // Stacked segments are darkened once, and selected series once more.
      if (stackedOn) {
        color = getDarker(color);
        gr2 = getDarker(gr2);
      }

      if (chart.isSelected(seriesNo, -1)) {
        color = getDarker(color);
        gr2 = getDarker(gr2);
      }

      // steep rising segments are painted darker.
      if (gr2 == null) {
        g.setColor(slope > 0.69 ? getDarker(color) : color);
      }
      else {
        GradientPaint gradient;

        if (slope > 0.69) {
          gradient = new GradientPaint(
              dataBounds.x, 0,
              getDarker(color),
              dataBounds.x + dataBounds.width, 0,
              getDarker(gr2));
        }
        else {
          gradient = new GradientPaint(
              dataBounds.x, 0,
              color,
              dataBounds.x + dataBounds.width, 0,
              gr2);
        }

        g.setPaint(gradient);
      }

      // The path is filled without being closed; filling joins the last point back to the first.
      g.fill(gp);

      if (chart.isOutlineOn(seriesNo)) {
        gp.reset();
        gp.moveTo(xArr[0], yArr[0]);
        gp.lineTo(xArr[1], yArr[1]);
        gp.lineTo(xArr[2], yArr[2]);
        // Stacked outlines draw only the start side and the back edge, leaving the other two sides
        // open.
        if (!stackedOn) {
          gp.lineTo(xArr[3], yArr[3]);
          gp.closePath();
        }

        if (gr2 == null) {
          g.setColor(getDarker(color));
        }
        else {
          g.setPaint(new GradientPaint(
              dataBounds.x, 0,
              getDarker(color),
              dataBounds.x + dataBounds.width, 0,
              getDarker(gr2)));
        }
        g.draw(gp);
      }
    }
  }

  // Checks whether a label anchored at the given sample point is within the graph.
  private boolean isWithinBounds(double x1, double y1, double btm, Rectangle graphBounds) {
    // The test applies to the sample point (x1, y1), with btm the label's bottom. In 3D, when the
    // point is not below the label bottom the graph box is stretched by the full depth; otherwise
    // it is shifted by one series' share of the depth. In 2D a 2-pixel margin applies, 4 on the
    // left.
    boolean out;
    if (display3dOn) {

      if (y1 <= btm) {
        out = (y1 >= graphBounds.y - 2 &&
            y1 <= graphBounds.y + graphBounds.height + 2 - depth3dPoint.y &&
            x1 >= graphBounds.x - 2 &&
            x1 <= graphBounds.x + graphBounds.width + depth3dPoint.x + 2);
      }
      else {
        double xdepth = (double) depth3dPoint.x / getSeriesCount();
        double ydepth = (double) depth3dPoint.y / getSeriesCount();
        out = (y1 >= graphBounds.y - ydepth - 2 &&
            y1 <= graphBounds.y + graphBounds.height - depth3dPoint.y - ydepth &&
            x1 >= graphBounds.x - xdepth - 2 &&
            x1 <= graphBounds.x + graphBounds.width - xdepth + depth3dPoint.x + 2);
      }

    }
    else {
      out = (y1 >= graphBounds.y - 2 && y1 <= graphBounds.y + graphBounds.height + 2 &&
          x1 >= graphBounds.x - 4 &&
          x1 <= graphBounds.x + graphBounds.width + 2);
    }

    return out;
  }

  // Paints the value, sample and series labels at the sample points.
  private void paintLabels(Graphics g, Rectangle graphBounds, Rectangle dataBounds) {

    int sampleCount = getSampleCount();
    int seriesCount = getSeriesCount();

    // The same spacing as the sample pixels, used to turn value differences into slopes.
    double sampleInterval = dataBounds.width;
    if (sampleCount > 2) {
      sampleInterval = dataBounds.width / (double) (sampleCount - 1);
    }

    Font seriesLabelFont, valueLabelFont, sampleLabelFont;
    FontMetrics valueLabelFM;

    seriesLabelFont = getFont(ChartTexts.LookupStrings.lookup(3066));
    valueLabelFont = getFont(ChartTexts.LookupStrings.lookup(3098));
    valueLabelFM = getFontMetrics(valueLabelFont);
    int valueLabelAngle = getLabelAngle(ChartTexts.LookupStrings.lookup(3082));
    sampleLabelFont = getFont(ChartTexts.LookupStrings.lookup(2585));
    int sampleLabelAngle = getLabelAngle(ChartTexts.LookupStrings.lookup(2601));

    for (int serieI = 0; serieI < seriesCount; serieI++) {
      int valueLabelStyle = chart.getValueLabelStyle();
      int sampleLabelStyle = chart.getSampleLabelStyle();
      int seriesLabelStyle = chart.getSeriesLabelStyle();

      boolean valueOn = chart.isValueLabelsOn(serieI);
      boolean sampleOn = chart.isSampleLabelsOn();
      boolean seriesOn = chart.isSeriesLabelsOn();

      boolean paintV = false;
      // Style 0 places the value label centred at the point.
      if ((valueLabelStyle == 0) && valueOn) {
        paintV = true;
      }

      boolean drawOnSample = false;
      // Style 1 for any of the three label kinds merges them into one label next to the point.
      if ((valueLabelStyle == 1 && valueOn)
          | (sampleLabelStyle == 1 && sampleOn)
          | (seriesLabelStyle == 1 && seriesOn)) {
        drawOnSample = true;
      }

      // stacked labels at the sample are painted once, for the last series.
      if (stackedOn && drawOnSample) {
        if (serieI != 0) {
          return;
        }
        // Jumping to the last series makes this the only pass: the label sits at the top of the
        // stack and shows the sum of all series, after which the loop ends.
        serieI = seriesCount - 1;
      }

      // Prefix and suffix use a per-series key first and a general key when that one is unset.
      String labelPre = getLabel(ChartTexts.LookupStrings.lookup(3154) + serieI);
      if (labelPre == null) {
        labelPre = getLabel(ChartTexts.LookupStrings.lookup(3113));
      }
      String labelPost = getLabel(ChartTexts.LookupStrings.lookup(3172) + serieI);
      if (labelPost == null) {
        labelPost = getLabel(ChartTexts.LookupStrings.lookup(3130));
      }

      ChartSample[] samples = chart.getSamples(serieI);

      int[] samplePos = chart.getVisibleSamples();
      // The window starts one sample early and covers one extra sample.
      int start = Math.max(samplePos[0] - 1, 0);
      int end = Math.min(start + samplePos[1] + 1, sampleCount);

      // support for right2left scrolling.
      if (chart.isRightToLeftScrollingOn()) {
        start = 0;
        end = getSampleCount();
      }

      for (int clx = start; clx < end; clx++) {

        // Outside stacked mode empty samples are skipped here; in stacked mode the sum below
        // decides.
        if (!stackedOn) {
          // if this sample does not exist and empty then continue.
          boolean hasValue = (samples[clx] != null
              && samples[clx].value != null
              && !samples[clx].value.isNaN());

          if (!hasValue) {
            continue;
          }
        }

        double origVal = 0;
        double val = 0;
        if (stackedOn && drawOnSample) {
          // the sum of all series at this sample.
          boolean notEmpty = false;
          for (int a = 0; a < seriesCount; a++) {
            ChartSample samp = chart.getSample(a, clx);
            if (samp != null && samp.value != null && !samp.value.isNaN()) {
              val += samp.value;
              notEmpty = true;
            }
          }
          if (!notEmpty) {
            continue;
          }
        }
        else {
          ChartSample samp = chart.getSample(serieI, clx);
          if (samp == null || samp.value == null || samp.value.isNaN()) {
            continue;
          }
          val = samples[clx].getFloatValue();
        }

        origVal = val;
        double prevVal = origVal;
        // A neighbour missing at either end defaults to the sample's own value, making the slope
        // on that side 0.
        if (clx >= 1 && samples[clx - 1] != null) {
          prevVal = samples[clx - 1].getFloatValue();
        }
        double nextVal = origVal;
        if (clx < samples.length - 1) {
          if (samples[clx + 1] != null) {
            nextVal = samples[clx + 1].getFloatValue();
          }
        }

        // Slopes in value per pixel on either side of the point; comparing them tells a peak from
        // a valley and decides where labels go.
        double curvatureL = (origVal - prevVal) / sampleInterval;
        double curvatureR = (nextVal - origVal) / sampleInterval;
        Dimension size = new Dimension();

        int xVal = Integer.MIN_VALUE;
        int yVal = Integer.MIN_VALUE;
        // yVal sits one pixel above the point.
        if (samplePoints != null && serieI < samplePoints.length && clx < samplePoints[serieI].length) {
          xVal = samplePoints[serieI][clx][0];
          yVal = samplePoints[serieI][clx][1] - 1;
        }

        // value labels -----------
        if (paintV) {
          String label = chart.formatSeriesNumber(serieI, origVal);
          if (labelPre != null) {
            label = labelPre + label;
          }
          if (labelPost != null) {
            label = label + labelPost;
          }
          Dimension labelSize = getLabelSize(label, valueLabelFM);

          // get the dimensions of the label if rotated.
          size = getAngledLabelSize(labelSize, valueLabelAngle);

          Color labelColor = chart.getValueLabelColor(serieI);
          if (labelColor == null) {
            labelColor = chart.getChartForeground();
          }

          // The label is centred on x; horizontal text puts its baseline half the ascent below the
          // point, rotated text puts its top half its height above.
          int labelX = Math.round(xVal - size.width / 2) + 1;
          int labelY;
          if (valueLabelAngle % 180 == 0) {
            labelY = yVal + valueLabelFM.getAscent() / 2;
          }
          else {
            labelY = yVal - size.height / 2;
          }

          // add the appropriate depths.
          if (display3dOn && !stackedOn) {
            labelX -= depth3dPoint.x;
            if (curvatureL >= curvatureR) {
              labelY = (int) (labelY + (double) depth3dPoint.y / seriesCount);
              labelX = (int) (labelX + (double) depth3dPoint.x / seriesCount);
            }
          }
          else if (display3dOn && stackedOn) {
            labelX -= depth3dPoint.x;
          }

          if (isWithinBounds(xVal, yVal, labelY + size.height, graphBounds)) {
            g.setColor(labelColor);
            g.setFont(valueLabelFont);
            paintLabel(g,
                label,
                labelX,
                labelY,
                labelSize, 0,
                valueLabelAngle,
                false);
          }
        }

        // labels at the sample -------------------------------------------

        if (drawOnSample) {
          int labelAngle = 0;
          Color labelColor = null;
          Font labelFont = null;

          // Later kinds override earlier ones: the sample label's angle and font win over the
          // value's, and its colour wins when one is set; the series label only supplies font and
          // colour when none is set yet.
          if ((valueLabelStyle == 1) && valueOn) {
            labelAngle = valueLabelAngle;
            labelColor = chart.getValueLabelColor(serieI);
            labelFont = valueLabelFont;
          }

          if ((sampleLabelStyle == 1) && sampleOn) {
            labelAngle = sampleLabelAngle;
            if (chart.getSampleLabelColor(clx) != null) {
              labelColor = chart.getSampleLabelColor(clx);
            }
            labelFont = sampleLabelFont;
          }

          if ((seriesLabelStyle == 1) && seriesOn) {
            if (labelFont == null) {
              labelFont = seriesLabelFont;
            }

            if (labelColor == null) {
              labelColor = chart.getSeriesLabelColor(serieI);
            }
          }

          // Metrics come from the chosen font, and the variable keeps them for later samples.
          valueLabelFM = getFontMetrics(labelFont);
          int labelHeight = valueLabelFM.getAscent();

          if (labelColor == null) {
            labelColor = chart.getChartForeground();
          }

          // the combined label: series label, sample label and value.
          String label2 = "";
          boolean paintSampleLabel = sampleOn && sampleLabelStyle == 1;
          if (seriesOn && seriesLabelStyle == 1) {
            String ll = chart.getSeriesLabel(serieI);
            if (ll != null) {
              label2 += ll;
              if (!ll.endsWith(ChartTexts.LookupStrings.lookup(3148))
                  && ((paintSampleLabel && chart.getSampleLabel(clx) != null)
                  || (valueOn && valueLabelStyle == 1))) {
                label2 += ChartTexts.LookupStrings.lookup(2277);
              }
            }
          }

          String label = chart.formatSeriesNumber(serieI, origVal);
          if (labelPre != null) {
            label = labelPre + label;
          }
          if (labelPost != null) {
            label = label + labelPost;
          }

          if (paintSampleLabel) {
            String ll = chart.getSampleLabel(clx);
            if (ll != null && !ll.endsWith(ChartTexts.LookupStrings.lookup(3148)) && label != null
                && valueOn && valueLabelStyle == 1) {
              ll += ChartTexts.LookupStrings.lookup(2277);
            }
            if (ll != null) {
              label2 += ll;
            }
          }

          if (valueOn && valueLabelStyle == 1) {
            if (label2 == null) {
              label2 = label;
            }
            else {
              label2 += label;
            }
          }

          Dimension labelSize = getLabelSize(label2, valueLabelFM);

          // get the dimensions of the label if rotated.
          Dimension angledSize = getAngledLabelSize(labelSize, labelAngle);

          int labelX = Math.round(xVal - angledSize.width / 2) + 1;

          // add the appropriate depths.
          if (display3dOn) {
            labelX -= depth3dPoint.x;
          }

          // In 3D, at peaks and flat points, the label is shifted by one series' share of the y
          // depth.
          int labelY = yVal;
          if (display3dOn && curvatureL >= curvatureR) {
            labelY = (int) (labelY + (double) depth3dPoint.y / seriesCount);
          }
          // labelY is the position below the point, labelY2 above it.
          int labelY2 = labelY;
          // labelY is the candidate below the point, an ascent below for horizontal text and 6
          // pixels for rotated text; labelY2 is the one above, the angled height up for rotated
          // text and the point itself for horizontal text.
          if (labelAngle % 180 == 0) {
            labelY += labelHeight;
          }
          else {
            labelY += 6;
          }
          if (labelAngle % 180 != 0) {
            labelY2 -= angledSize.height;
          }

          int highlightSize = 0;
          boolean highlighted = false;
          try {
            highlighted = chart.isSampleHighlightOn(serieI, clx);
            highlightSize = chart.getSampleHighlightSize(serieI);
          }
          catch (IndexOutOfBoundsException ioobe) {
            System.out.println(ChartTexts.LookupStrings.lookup(3197));
            ioobe.printStackTrace();
          }

          // keep clear of the highlight or the value label.
          if (highlighted || (valueLabelStyle == 0 && valueOn)) {

            if (highlightSize >= size.height) {
              labelY += highlightSize / 2;
              labelY2 -= highlightSize / 2;
            }
            else {
              labelY += size.height / 2 - 3;
              labelY2 -= size.height / 2 - 1;
            }

          }

          // place the label below or above the point depending on the
          // slope and the direction of the range.
          int finalY;
          // With a normal range a valley, where the left slope is below the right, puts the label
          // below and a peak puts it above; an inverted range swaps them. Example: values 10, 30,
          // 20 with interval 50 give slopes 0.4 and -0.2, a peak, so the label goes above.
          if ((curvatureL < curvatureR && chart.getRange(0) >= chart.getLowerRange(0)) ||
              (curvatureL >= curvatureR && chart.getLowerRange(0) >= chart.getRange(0))) {
            finalY = labelY;
          }
          else {
            finalY = labelY2;
          }

          // Labels placed above in 3D outside stacked mode move right by one series' share of the
          // x depth.
          if (finalY != labelY && display3dOn && !stackedOn) {
            labelX = (int) (labelX + (double) depth3dPoint.x / seriesCount);
          }

          int xFixg;
          int yFixg;

          // The label is pulled inside the graph: at least 2 pixels right of the left edge, less
          // the depth in 3D, not below the bottom, not past the right edge and not above the top.
          if (display3dOn) {
            xFixg = Math.max(graphBounds.x - depth3dPoint.x + 2, labelX);
            yFixg = Math.min(finalY, graphBounds.y + graphBounds.height - depth3dPoint.y);
          }
          else {
            xFixg = Math.max(graphBounds.x + 2, labelX);
            yFixg = Math.min(finalY, graphBounds.y + graphBounds.height);
          }

          xFixg = Math.min(xFixg, graphBounds.x + graphBounds.width - angledSize.width - 1);
          yFixg = Math.max(yFixg, graphBounds.y + angledSize.height - 2);

          if (isWithinBounds(xVal, yVal, yFixg + angledSize.height, graphBounds)) {
            g.setColor(labelColor);
            g.setFont(labelFont);
            paintLabel(g,
                label2,
                xFixg,
                yFixg,
                labelSize, 0,
                labelAngle,
                false);
          }

        }

        int nextX = (int) (xVal + sampleInterval);
      }
    }
  }

  /**
   * Paints the sample labels below the graph.
   */
  final void paintBelowSampleLabels(Graphics g, Rectangle graphBounds) {
    // The labels use the same looked-up font and angle keys that calculateGraphBounds uses to
    // reserve their space.
    Font labelFont = getFont(ChartTexts.LookupStrings.lookup(2585));
    FontMetrics labelFontMetrics = getFontMetrics(labelFont);

    int labelAngle = getLabelAngle(ChartTexts.LookupStrings.lookup(2601));

    String[] labels = chart.getSampleLabels();
    if (labels == null || labels.length == 0) {
      return;
    }

    int[] visibleSamples = chart.getVisibleSamples();
    int start = Math.max(visibleSamples[0], 0);
    // The visible window is then trimmed at both ends to its first and last labelled samples.
    int end = Math.min(visibleSamples[0] + visibleSamples[1], getSampleCount());

    // skip first samples that dont have a label.
    while (start < getSampleCount() && start < labels.length && labels[start] == null) {
      start++;
    }

    // skip last samples that dont have a label.
    while (end > start && end < labels.length && labels[end - 1] == null) {
      end--;
    }

    // support for right2left scrolling.
    if (chart.isRightToLeftScrollingOn()) {
      start = 0;
      end = getSampleCount();
    }

    // the position of the last label.
    int labelCount = Math.max(Math.min(end, labelPixels.length), 1);
    Dimension lastLabelSize = getLabelSize(labels[labelCount - 1], labelFontMetrics);
    lastLabelSize = getAngledLabelSize(lastLabelSize, labelAngle);

    int xPosLast;
    // Horizontal labels are centred on the tick; angles between 90 and 180 or above 270, taken
    // modulo 360, end at the tick; other angles start half an ascent left of it.
    if (labelAngle % 180 == 0) {
      xPosLast = labelPixels[labelCount - 1] - lastLabelSize.width / 2;
    }
    else if ((labelAngle % 360 > 90 && labelAngle % 360 < 180) || labelAngle % 360 > 270) {
      xPosLast = labelPixels[labelCount - 1] - lastLabelSize.width + (labelFontMetrics.getAscent() / 2);
    }
    else {
      xPosLast = labelPixels[labelCount - 1] - labelFontMetrics.getAscent() / 2;
    }

    // add the appropriate depths.
    if (display3dOn) {
      xPosLast -= (depth3dPoint.x);
    }

    double lastXPos = 0;

    for (int i = start; i < labelCount && i < labels.length; i++) {
      String label = labels[i];
      Dimension labelSize = getLabelSize(label, labelFontMetrics);
      Dimension angledLabelSize = getAngledLabelSize(labelSize, labelAngle);

      // Labels are painted only for sample label styles 2 and 4 with sample labels on; otherwise
      // the loop paints nothing.
      if (chart.isSampleLabelsOn() && (chart.getSampleLabelStyle() == 2 || chart.getSampleLabelStyle() == 4)) {

        int y = graphBounds.y + graphBounds.height;
        int x1 = graphBounds.x;
        int x2 = graphBounds.x + graphBounds.width;

        if (display3dOn) {
          y -= (depth3dPoint.y);
          x2 -= (depth3dPoint.x);
          x1 -= (depth3dPoint.x);
        }

        // if there is a scroller, do this.
        if (chart.isSampleScrollerOn()) {
          // A sample scroller moves the ticks and labels 10 pixels down.
          y += 10;
        }

        int sx = 0;
        if (labelPixels != null && i < labelPixels.length) {
          sx = labelPixels[i];
        }

        sx -= (display3dOn ? depth3dPoint.x : 0);

        // Labels whose tick lies outside the graph are skipped, with one pixel of slack on the
        // right.
        if (label != null &&
            label.length() > 0
            && sx >= x1
            && sx <= x2 + 1) {

          // The label starts 8 pixels below the axis; horizontal text adds its maximum ascent less
          // 4 to reach the baseline.
          int labelY = y + 8;
          if (labelAngle % 180 == 0) {
            labelY += labelFontMetrics.getMaxAscent() - 4;
          }

          int x = 0;
          if (labelAngle % 180 == 0) {
            x = sx - angledLabelSize.width / 2;
          }
          else if ((labelAngle % 360 > 90 && labelAngle % 360 < 180) || labelAngle % 360 > 270) {
            x = sx - angledLabelSize.width + (labelFontMetrics.getAscent() / 2);
          }
          else {
            x = sx - labelFontMetrics.getAscent() / 2;
          }

          g.setFont(labelFont);
          Color defaultColor = chart.getForeground();
          Color sampleLabelColor = chart.getSampleLabelColor(i);
          if (sampleLabelColor == null) {
            sampleLabelColor = defaultColor;
          }
          // The tick uses the chart foreground; the label then switches to its own colour when one
          // is set.
          g.setColor(defaultColor);

          // With auto spacing a label is painted only when it starts right of the previously
          // painted label and ends no more than 3 pixels past the last label's start; the first
          // and last labels are always painted. Example: a previous label ending at 120 skips a
          // label starting at 118.
          if (chart.isAutoLabelSpacingOn()) {
            // skip labels that would overlap the previous or the last label.
            if (label != null && label.trim().length() > 0
                && ((x > lastXPos && (x + angledLabelSize.width) <= xPosLast + 3)
                || i == start
                || i == labelCount - 1)) {
              g.drawLine(Math.round(sx), y, Math.round(sx), y + 3);
              g.setColor(sampleLabelColor);
              paintLabel(g, label, x, labelY, labelSize, 0, labelAngle, false);
              lastXPos = x + angledLabelSize.width;
            }
          }
          else {
            if (label != null && label.trim().length() > 0) {
              g.drawLine(Math.round(sx), y, Math.round(sx), y + 3);
              g.setColor(sampleLabelColor);
              paintLabel(g, label, x, labelY, labelSize, 0, labelAngle, false);
            }
          }
        }
      }
    }
  }


  protected final void paintFloatingLabel(Graphics g, String label, Rectangle graphBounds,
      int sampleIndex, int seriesIndex, Font labelFont, FontMetrics fontMetrics) {
    if (label == null || samplePoints == null
        || samplePoints[seriesIndex] == null
        || samplePoints[seriesIndex][sampleIndex] == null) {
      return;
    }
    int sx = samplePoints[seriesIndex][sampleIndex][0];
    int sy = samplePoints[seriesIndex][sampleIndex][1];
    // test if it is out of bounds - otherwise it would be painted at 0,0
    if (sx < graphBounds.x || sx > graphBounds.x + graphBounds.width + (display3dOn ? depth3dPoint.x : 0)) {
      return;
    }
    if (sy < graphBounds.y || sy > graphBounds.y + graphBounds.height - (display3dOn ? depth3dPoint.y : 0)) {
      return;
    }
    Dimension labelSize = getLabelSize(label, fontMetrics);
    // The label is centred above the point, shifted left by the depth in 3D; while a sample is
    // hovered it is centred above the mouse position instead.
    int x = sx - (labelSize.width / 2) - (display3dOn ? depth3dPoint.x : 0);
    int y = sy - labelSize.height + fontMetrics.getAscent() - 3;
    if (mouseOverSampleIndex > -1) {
      x = mousePosition.x - labelSize.width / 2;
      y = mousePosition.y - labelSize.height + fontMetrics.getAscent() - 3;
    }
    // The overloaded method paints the box in the series colour darkened.
    paintFloatingLabel(g, label, x, y, labelSize,
        getDarker(chart.getSampleColor(seriesIndex)), fontMetrics);
  }

  protected final void paintSampleHighlight(Graphics g, int seriesNo, int sampleNo, int x, int y,
      Color primarySampleColor) {

    // The caller's clip is saved here and restored at the end.
    Shape oldClip = g.getClip();

    // in 2D mode a sample highlight may be painted outside the graph.
    if (sampleNo != -1 && !display3dOn) {
      g.setClip(0, 0, 32767, 32767);
    }

    int style = 0;

    // Image lookup order: the sample's highlight image (which already falls back to the whole
    // series and to all series), then the legend image.
    String imagePath = chart.getSampleHighlightImage(seriesNo, sampleNo);
    if (imagePath == null) {
      imagePath = chart.getLegendImage(seriesNo);
    }

    Dimension imageSize = getImageSize(imagePath);

    // An image is drawn centred on the point only when its size is known and positive; otherwise a
    // marker shape is drawn.
    if (imagePath != null && imageSize.width > 0 && imageSize.height > 0) {
      Image image = chart.getImage(imagePath);
      if (image != null) {
        g.drawImage(image, x - imageSize.width / 2, y - imageSize.height / 2, chart);
      }
    }
    else {

      // Selection outlines apply only to real samples, not to legend markers with sample -1.
      boolean paintSelected = (chart.isSelected(seriesNo, -1) && (sampleNo != -1));

      if (seriesNo >= 0) {
        style = chart.getSampleHighlightStyle(seriesNo);
      }

      int size = 7;

      // Sample -1 marks a legend marker, drawn in a fixed size per style; real samples use the
      // series' highlight size, and 7 stays when the series index is negative.
      if (sampleNo == -1) {
        // default sizes for each style.
        switch (style) {
          case 0:
          case 1:
          { // circle
            size = 6;
            break;
          }
          case 2:
          { // point
            size = 7;
            break;
          }
          case 3:
          case 4:
          case 5:
          { //square.
            size = 5;
            break;
          }
          default:
            break;
        }
      }
      else if (seriesNo >= 0) {
        size = chart.getSampleHighlightSize(seriesNo);
      }

      g.setColor(primarySampleColor);
      // Styles 0 to 2 are circles, 3 to 5 squares and 6 to 8 diamonds; any other style draws
      // nothing.
      switch (style) {

        case 0:
        case 1:
        case 2:
        { //circle
          drawCircleMarker(g, seriesNo, x, y, size, style, primarySampleColor, paintSelected);
          break;
        }
        case 3:
        case 4:
        case 5:
        { // square.
          drawSquareMarker(g, seriesNo, x, y, size, style, primarySampleColor, paintSelected);
          break;
        }

        case 6:
        case 7:
        case 8:
        { // diamond
          drawDiamondMarker(g, seriesNo, x, y, size, style, primarySampleColor, paintSelected);
          break;
        }
        default:
          break;
      }
    }

    g.setClip(oldClip);

  }

  /**
   * Draws a circle marker. In 3D a back disc is set off by the series' depth share and joined to
   * the front disc by a band whose half width is 0.35 of the size, so size 7 gives 2; in 2D style
   * 0 is an outline, 1 an outline over the chart background and 2 a filled point.
   */
  private void drawCircleMarker(Graphics g, int seriesNo, int x, int y,
      int size, int style, Color primarySampleColor, boolean paintSelected) {

    Color chartBitColor = chart.getChartBackground();
    if (display3dOn) {
      // draw shadow line first

      int x2 = x + 1;
      int xdepth = depth3dPoint.x;
      int ydepth = depth3dPoint.y;
      if (chart.getLine3DLayout() == 0) {
        xdepth = depth3dPoint.x / (getSeriesCount());
        ydepth = depth3dPoint.y / (getSeriesCount());
      }

      xdepth *= chart.getLine3DDepth(seriesNo);
      ydepth *= chart.getLine3DDepth(seriesNo);

      int x2sub = x2 + xdepth;
      int y2sub = y + ydepth;

      // make four point polygon for shadow
      Polygon seg = new Polygon();
      double line3DWidth = 0.35;
      int depth = (int) (size * line3DWidth);

      seg.addPoint(x2 - depth, y - depth);
      seg.addPoint(x2 + depth, y + depth);
      seg.addPoint(x2sub + depth, y2sub + depth);
      seg.addPoint(x2sub - depth, y2sub - depth);

      Color faceColor = primarySampleColor;
      Color shadowColor = getDarker(primarySampleColor);
      if (paintSelected) {
        faceColor = getDarker(primarySampleColor);
        shadowColor = getDarker(getDarker(primarySampleColor));
      }

      // Only style 2 has a coloured face; other styles use the chart background inside the shaded
      // edge.
      if (style != 2) {
        faceColor = chartBitColor;
      }

      g.setColor(shadowColor);
      g.fillOval(x2sub - size / 2, y2sub - size / 2, size, size);

      g.setColor(faceColor);
      g.fillOval(x2sub - size / 2 + 1, y2sub - size / 2 + 1, size - 2, size - 2);

      g.fillPolygon(seg);

      // draw actual oval next

      g.setColor(shadowColor);
      g.fillOval(x2 - size / 2, y - size / 2, size, size);

      // these two lines are used for the 'drop' effect between the two shapes.

      g.drawLine(x2 - depth, y - depth, x2sub - depth, y2sub - depth);
      g.drawLine(x2 + depth, y + depth, x2sub + depth, y2sub + depth);

      // fill the oval of the final 'dot' now
      g.setColor(faceColor);
      g.fillOval(x2 - size / 2 + 1, y - size / 2 + 1, size - 2, size - 2);

    }
    else {
      // DRAW CIRCLE --------------------------------------------------------------------
      switch (style) {
        case 0:
        { // plain circle
          g.drawOval(x - size / 2, y - size / 2,
              size, size);
          break;
        }
        case 2:
        { // point.

          // make sure that the point is at least 3 pixels.
          if (size == 2) {
            size = 3;
          }

          g.fillOval(
              x - size / 2, y - size / 2,
              size, size);
          g.setColor(getDarker(primarySampleColor));
          g.drawOval(
              x - size / 2, y - size / 2,
              size, size);
          break;
        }
        case 1:
        { // circle filled with the chart background

          g.setColor(chartBitColor);
          // The fill is one pixel larger because drawOval covers one pixel more than its width and
          // height.
          g.fillOval(
              x - size / 2, y - size / 2,
              size + 1, size + 1);
          g.setColor(primarySampleColor);
          g.drawOval(
              x - size / 2, y - size / 2,
              size, size);
          break;
        }
        default:
          break;
      }

      // Selection adds a doubly darkened ring; sizes 0 and 1 get a single pixel so something is
      // still drawn.
      if (paintSelected) {
        g.setColor(getDarker(getDarker(primarySampleColor)));
        if (style == 2) {
          g.drawOval(
              x - size / 2, y - size / 2,
              size - 1, size - 1);
        }
        else {
          g.drawOval(
              x - size / 2, y - size / 2,
              size, size);
        }

        if (size == 0 || size == 1) {
          g.drawLine(x, y, x, y);
        }
      }
    }
  }


  /**
   * Draws a square marker. In 3D the front square gets top and right faces reaching to the square
   * moved by the series' depth share, and only style 5 has a coloured face; in 2D style 3 is an
   * outline, 5 is filled with a darker edge and 4 is an outline over the chart background. size /
   * 2 is integer division, so size 7 spans 6 pixels in 3D.
   */
  private void drawSquareMarker(Graphics g, int seriesNo, int x, int y,
      int size, int style, Color primarySampleColor, boolean paintSelected) {

    Color chartBitColor = chart.getChartBackground();
    if (display3dOn) {
      int xdepth = depth3dPoint.x;
      int ydepth = depth3dPoint.y;
      if (chart.getLine3DLayout() == 0) {
        xdepth = depth3dPoint.x / (getSeriesCount());
        ydepth = depth3dPoint.y / (getSeriesCount());
      }

      xdepth *= chart.getLine3DDepth(seriesNo);
      ydepth *= chart.getLine3DDepth(seriesNo);

      // front face of the square
      int[] xPos = new int[4];
      xPos[0] = xPos[3] = x - (size / 2);
      xPos[1] = xPos[2] = x + (size / 2);
      int[] yPos = new int[4];
      yPos[0] = yPos[1] = y - (size / 2);
      yPos[2] = yPos[3] = y + (size / 2);

      // back face of the square
      int[] xPos2 = new int[xPos.length];
      int[] yPos2 = new int[yPos.length];
      for (int i = 0; i < xPos2.length; i++) {
        xPos2[i] = xPos[i] + xdepth;
        yPos2[i] = yPos[i] + ydepth;
      }

      Polygon p1 = new Polygon();
      p1.addPoint(xPos[0], yPos[0]);
      p1.addPoint(xPos[1], yPos[1]);
      p1.addPoint(xPos2[1], yPos2[1]);
      p1.addPoint(xPos2[0], yPos2[0]);

      Polygon p2 = new Polygon();
      p2.addPoint(xPos[1], yPos[1]);
      p2.addPoint(xPos[2], yPos[2]);
      p2.addPoint(xPos2[2], yPos2[2]);
      p2.addPoint(xPos2[1], yPos2[1]);

      Color faceColor = primarySampleColor;
      Color shadowColor = getDarker(primarySampleColor);
      if (paintSelected) {
        faceColor = getDarker(primarySampleColor);
        shadowColor = getDarker(getDarker(primarySampleColor));
      }

      if (style != 5) {
        faceColor = chartBitColor;
      }

      g.setColor(faceColor);
      g.fillPolygon(xPos, yPos, 4);
      g.fillPolygon(p1);
      g.fillPolygon(p2);

      g.setColor(shadowColor);
      g.drawPolygon(xPos, yPos, 4);

      // edges between the front and back faces.
      g.drawLine(xPos[0], yPos[0], xPos2[0], yPos2[0]);
      g.drawLine(xPos[1], yPos[1], xPos2[1], yPos2[1]);
      g.drawLine(xPos[2], yPos[2], xPos2[2], yPos2[2]);

      g.drawLine(xPos2[0], yPos2[0], xPos2[1], yPos2[1]);
      g.drawLine(xPos2[1], yPos2[1], xPos2[2], yPos2[2]);
    }
    else {

      // DRAW SQUARE --------------------------------------------------------------------------
      switch (style) {

        case 3:
        { // square.
          g.drawRect(
              x - size / 2,
              y - size / 2,
              size, size);
          break;
        }
        case 5:
        { // filled square.

          g.fillRect(
              x - size / 2,
              y - size / 2,
              size, size);
          g.setColor(getDarker(primarySampleColor));
          g.drawRect(
              x - size / 2,
              y - size / 2,
              size, size);
          break;
        }
        case 4:
        { // square filled with the chart background

          g.setColor(chartBitColor);
          g.fillRect(
              x - size / 2,
              y - size / 2,
              size + 1, size + 1);

          g.setColor(primarySampleColor);
          g.drawRect(
              x - size / 2,
              y - size / 2,
              size, size);
          break;
        }
        default:
          break;
      }


      // The selection ring lies one pixel outside the square.
      if (paintSelected) {
        g.setColor(getDarker(getDarker(primarySampleColor)));
        g.drawRect(
            x - size / 2 - 1,
            y - size / 2 - 1,
            size + 2, size + 2);
      }
    }
  }

  /**
   * Draws a diamond with corners top, right, bottom and left around the point. In 3D it gets faces
   * toward the corners moved by the depth, which is split between series only outside stacked
   * mode. Style 8 is filled, style 7 filled with the chart background, and other styles are only
   * outlined.
   */
  private void drawDiamondMarker(Graphics g, int seriesNo, int x, int y,
      int size, int style, Color primarySampleColor, boolean paintSelected) {

    // the diamond is drawn symmetrically around x,y.

    Color chartBitColor = chart.getChartBackground();

    int[] xPos = new int[4];
    xPos[2] = xPos[0] = (x);
    xPos[1] = (int) (x + (size / 2));
    xPos[3] = (int) (x - (size / 2));

    int[] yPos = new int[4];
    yPos[0] = (int) (y - (size / 2));
    yPos[2] = (int) (y + (size / 2));
    yPos[3] = yPos[1] = y;

    if (display3dOn) {
      int xdepth = depth3dPoint.x;
      int ydepth = depth3dPoint.y;

      if (chart.getLine3DLayout() == 0 && !stackedOn) {
        xdepth = depth3dPoint.x / (getSeriesCount());
        ydepth = depth3dPoint.y / (getSeriesCount());
      }

      xdepth *= chart.getLine3DDepth(seriesNo);
      ydepth *= chart.getLine3DDepth(seriesNo);

      int[] xPos2 = new int[xPos.length];
      int[] yPos2 = new int[yPos.length];
      for (int i = 0; i < xPos2.length; i++) {
        xPos2[i] = xPos[i] + xdepth;
        yPos2[i] = yPos[i] + ydepth;
      }

      Polygon p1 = new Polygon();
      p1.addPoint(xPos[0], yPos[0]);
      p1.addPoint(xPos[1], yPos[1]);
      p1.addPoint(xPos2[1], yPos2[1]);
      p1.addPoint(xPos2[0], yPos2[0]);

      Polygon p2 = new Polygon();
      p2.addPoint(xPos[1], yPos[1]);
      p2.addPoint(xPos[2], yPos[2]);
      p2.addPoint(xPos2[2], yPos2[2]);
      p2.addPoint(xPos2[1], yPos2[1]);

      Color faceColor = primarySampleColor;
      Color shadowColor = getDarker(primarySampleColor);
      if (paintSelected) {
        faceColor = getDarker(primarySampleColor);
        shadowColor = getDarker(getDarker(primarySampleColor));
      }

      if (style != 8) {
        faceColor = chartBitColor;
      }

      g.setColor(faceColor);
      g.fillPolygon(xPos, yPos, 4);
      g.fillPolygon(p1);
      g.fillPolygon(p2);

      g.setColor(shadowColor);
      g.drawPolygon(xPos, yPos, 4);

      // edges between the front and back faces.
      g.drawLine(xPos[0], yPos[0], xPos2[0], yPos2[0]);
      g.drawLine(xPos[1], yPos[1], xPos2[1], yPos2[1]);
      g.drawLine(xPos[2], yPos[2], xPos2[2], yPos2[2]);

      g.drawLine(xPos2[0], yPos2[0], xPos2[1], yPos2[1]);
      g.drawLine(xPos2[1], yPos2[1], xPos2[2], yPos2[2]);
    }
    else {

      // DRAW DIAMOND --------------------------------------------------------------------------
      switch (style) {
        case 8:
        { // filled diamond
          g.setColor(primarySampleColor);
          g.fillPolygon(xPos, yPos, 4);
          g.setColor(getDarker(primarySampleColor));
          break;
        }
        case 7:
        { // diamond filled with the chart background
          g.setColor(chartBitColor);
          g.fillPolygon(xPos, yPos, 4);
          break;
        }
        default:
          break;
      }
      // diamond outline
      g.setColor(primarySampleColor);
      g.drawPolygon(xPos, yPos, 4);

      // selected
      if (paintSelected) {

        // enlarge the outline for the selection.

        xPos[1] += 1;
        // Each corner moves out by one pixel; this changes only the local arrays, after the normal
        // outline is drawn.
        xPos[3] -= 1;
        yPos[0] -= 1;
        yPos[2] += 1;

        g.setColor(getDarker(getDarker(primarySampleColor)));
        g.drawPolygon(xPos, yPos, 4);
      }
    }
  }

  /**
   * Floating labels are value labels of style 3, sample labels of style 3 or 4, or series labels
   * of style 3; style 4 sample labels therefore count both as floating and as below the graph.
   */
  protected final boolean isAnyFloatingLabelsOn(int sampleIndex) {
    int style = chart.getValueLabelStyle();
    boolean isValueLabelOn = chart.isValueLabelsOn(sampleIndex)
        && (style == 3);

    style = chart.getSampleLabelStyle();
    boolean isSampleLabelOn = chart.isSampleLabelsOn()
        && (style == 3 || style == 4);

    style = chart.getSeriesLabelStyle();
    boolean isSeriesLabelOn = chart.isSeriesLabelsOn()
        && (style == 3);

    return isValueLabelOn | isSampleLabelOn | isSeriesLabelOn;
  }


  /**
   * Sample labels of style 2 or 4 are painted below the graph.
   */
  protected final boolean isAnyBelowLabelsOn() {
    int style = chart.getSampleLabelStyle();
    return (chart.isSampleLabelsOn()
        && (style == 2 || style == 4));
  }
}
