/*
 * Lays out the plot area and its range axis strips for a chart, paints the grid with its labels,
 * bands, target lines, range adjusters and sample scroller, and turns mouse input on it into
 * zooming, range adjustment, sample scrolling and inset dragging. calculateGraphBounds runs first:
 * it caches the 3D depth and alignment, stores the plot rectangle in graphBounds, and calls
 * calculateRangeBounds to place one strip per range beside it. paintGrid then draws through
 * paintRangeGrid, paintValueLine and fillValueBand, and while painting it records the adjuster and
 * scroller hit rectangles. handleAdjusters, handleZoom and handleGridAdjustment read those
 * rectangles, write the shared scroller factors, current ranges and graph insets, and then flag
 * the chart to render again. A scroller button press starts run on a second thread, which keeps
 * stepping the scroller until scrollerThread stops naming that thread.
 */
package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * class used to render grid
 * 
 * @see Renderer
 */
public class GridRenderer extends Renderer implements Runnable {

  //grid edges
  public static final int LEFT = 0;
  /**
   * LEFT and RIGHT double as range positions: results of getRangePosition are compared both with 0
   * and 1 and with these constants, so LEFT and RIGHT have to stay 0 and 1.
   */
  public static final int RIGHT = 1;
  public static final int TOP = 2;
  public static final int BOTTOM = 3;
  //grid alignment
  public static final int HORIZONTAL = 0;
  /**
   * These values match grid.gridAlignment. With VERTICAL, range values run up the y axis and
   * samples along x. With HORIZONTAL the roles swap, so a range value maps to an x coordinate and
   * a sample to a y coordinate.
   */
  public static final int VERTICAL = 1;
  /**
   * Plot rectangle stored by calculateGraphBounds. It is the same object the caller passed in, and
   * it is read by painting, hit testing and getDataBounds.
   */
  Rectangle graphBounds;
  /**
   * Plot rectangle widened by the range strips on both sides; getTotalGraphBounds rebuilds it on
   * each call.
   */
  Rectangle totalGraphBounds;
  /**
   * Full sample extent of the data, reused and overwritten by getDataBounds. It is wider or taller
   * than graphBounds when the scroller hides part of the samples, and its x or y can lie before
   * the plot edge.
   */
  Rectangle chartDataBounds;
  /**
   * One axis strip per range, kept the same length as the range count by resizeRangeBounds inside
   * calculateRangeBounds.
   */
  Rectangle[] rangeBounds;
  /**
   * Thumb rectangles written by paintRangeAdjuster and hit-tested by handleAdjusters, so a press
   * only finds an adjuster after at least one paint.
   */
  Rectangle[] rangeAdjusterBounds;
  /**
   * Track rectangle written by paintSampleScroller and hit-tested by handleAdjusters.
   */
  Rectangle sampleScrollerBounds;
  /**
   * Pixel coordinate of value zero for each range, filled by calculateZeroLines and read by
   * paintValueLine for range 0.
   */
  int[] zeroLine;
  /**
   * Fractions of the whole sample span hidden before (left) and after (right) the visible window.
   * getDataBounds divides by one minus their sum, so the sum has to stay under 1.
   */
  double leftScrollerFactor;
  double rightScrollerFactor;
  /**
   * Track length in pixels between the arrow buttons, set while painting the scroller and used as
   * the divisor when drags are turned into factors.
   */
  int sampleScrollerSpace;
  /**
   * Pixel positions of the thumb's two grips, recorded by paintSampleScroller so handleAdjusters
   * can tell a grip press from a slide.
   */
  int leftAdjusterPos;
  int rightAdjusterPos;
  /**
   * Index of the adjuster whose thumb was pressed, or -1 when none is.
   */
  int adjusterIndex;
  //flags used when adjusters are clicked
  int lastAdjusterClick;
  /**
   * Set on press when an arrow button is hit, drawn as pushed, and cleared on release.
   */
  boolean leftPushed;
  boolean rightPushed;
  /**
   * Recomputed on every adjuster event; the scroller thread reads them on each pass to decide
   * which way to step, so leaving the button stops stepping without stopping the thread.
   */
  boolean insideLeftButton;
  boolean insideRightButton;
  /**
   * Drag modes picked on press and tested in this order by the drag handler; release clears all of
   * them, and handleZoom ignores events while any is set.
   */
  boolean adjustingUpper;
  boolean adjustingLower;
  boolean slidingAdjuster;
  boolean adjustingLeft;
  boolean adjustingRight;
  boolean slidingScroller;
  /**
   * Last pointer coordinate along the sample axis while the scroller thumb is slid.
   */
  int lastScrollerClick;
  //flags used when chart is double clicked
  protected long lastClickTime;
  /**
   * True when the last press hit the zoom-out button and zoomed out.
   */
  boolean zoomedOnMousePress;
  //flag to indicate that zoom out button is pressed
  private boolean zoomOutPushed;
  //index of edge to adjust
  private int gridEdgeToAdjust;
  //dynaminc mouse box
  private Rectangle mouseBox;
  /**
   * -1 means no press recorded; the zoom drag draws a box only once both coordinates are zero or
   * more.
   */
  private int mousePressX;
  private int mousePressY;
  /**
   * Identity serves as the stop signal: run loops while this field still refers to its own thread,
   * so setting it to null on release ends the loop.
   */
  Thread scrollerThread;
  /**
   * 3D flag, alignment and depth offset copied from the chart during layout and reused by painting
   * and hit testing.
   */
  private boolean display3dOn;
  private int gridAlignment;
  /**
   * Offset of the back plane in 3D mode; coordinates on the back plane subtract it, and hit tests
   * add it back.
   */
  private Point depth3dPoint;
  //possible step numbers
  final static double[] STEPS = new double[]{1, 2, 2.5, 5};
  final static float ANGLE = 1.25f;
  final static float DEPTH = 0.75f;
  //reference to current chart
  Chart chart;

  /**
   * Public constructor
   */
  public GridRenderer() {
    // do nothing
  }

  /**
   * Allocates every rectangle up front so later code can change them in place. The -1 values mean
   * no adjuster, no grid edge and no press. Both bounds arrays start short; resizeRangeBounds
   * brings them to the range count.
   */
  public GridRenderer(Chart chart) {
    super(chart);
    this.chart = chart;
    zeroLine = new int[1];
    chartDataBounds = new Rectangle();
    graphBounds = new Rectangle();
    totalGraphBounds = new Rectangle();
    gridEdgeToAdjust = -1;
    rangeBounds = new Rectangle[1];
    rangeBounds[0] = new Rectangle();
    rangeAdjusterBounds = new Rectangle[2];
    rangeAdjusterBounds[0] = new Rectangle();
    rangeAdjusterBounds[1] = new Rectangle();
    sampleScrollerBounds = new Rectangle();
    adjusterIndex = -1;
    mousePressX = -1;
    mousePressY = -1;
  }

  private final void calculateRangeBounds(Grid grid, Rectangle plotRect) {
    // The strip arrays are resized to the current range count before any strip is sized, so
    // indexes below stay valid.
    int rangeCnt = grid.getRangeCount();
    // resize range bounds
    resizeRangeBounds(rangeBounds.length, rangeCnt);
    // range offsets
    boolean firstRangeOnLeft = true;
    // Ranges are walked from the last index down, so the highest-index visible range on each side
    // gets no extra gap and every later one on that side gets 15 px (vertical) or 10 px
    // (horizontal) added to separate the stacked strips.
    boolean firstRangeOnRight = true;
    boolean firstRangeOnTop = true;
    boolean firstRangeOnBottom = true;
    // Read from the grid rather than the cached field, although calculateGraphBounds sets the
    // field to the same value before calling here.
    int gridAlignment = grid.gridAlignment;
    // start with last range
    for (int i = rangeCnt - 1; i >= 0; i--) {
      // Position 0 puts the strip on the left (vertical) or below the plot (horizontal, as placed
      // by the last loop); position 1 puts it on the opposite side.
      int rangePos = grid.getRangePosition(i);
      int rangeAdjPos = grid.getAdjusterPosition(i);
      boolean adjOn = grid.isRangeAdjusterOn(i);
      if (grid.isRangeOn(i)) {
        // visible labels on range
        int w = getRangeWidth(grid, i, true, true);
        // Range label text width (vertical) or line height (horizontal), with target labels on
        // this range included.
        String axisLabel = null;
        int axisLabelAngle = 0;
        // Range 0 uses fixed string-table keys for its title and angle; other ranges append their
        // one-based number to another key, so range index 2 uses the suffix 3.
        if (i == 0) {
          axisLabel = getLabel(StringTable.INSTANCE.get(2941));
          axisLabelAngle = getLabelAngle(StringTable.INSTANCE.get(2991));
        } else if (i > 0) {
          axisLabel = getLabel(StringTable.INSTANCE.get(2956) + (i + 1));
          axisLabelAngle = getLabelAngle(StringTable.INSTANCE.get(3011) + (i + 1));
        }
        // A title angle only applies in vertical alignment; horizontal titles stay unrotated.
        int angle = gridAlignment == VERTICAL ? axisLabelAngle : 0;
        int addw = 0, addh = 0;
        //check axis label
        if (axisLabel != null) {
          // The title's angled size widens the strip by its width plus 5 px (vertical) or deepens
          // it by its height (horizontal).
          Dimension labelSize = getAngledLabelSize(getLabelSize(axisLabel, getFontMetrics(getFont(StringTable.INSTANCE.get(2972)))), angle);
          addw = labelSize.width + 5;
          addh = labelSize.height;
        }
        if (rangePos == 0) {
          if (gridAlignment == VERTICAL) {
            rangeBounds[i].y = plotRect.y;
            rangeBounds[i].height = plotRect.height;
            rangeBounds[i].width = w + 2 + addw;
            // An adjuster drawn on the same side as its range needs 6 more pixels in the strip.
            if (adjOn && rangeAdjPos == rangePos) {
              rangeBounds[i].width += 6;
            }
            rangeBounds[i].width += firstRangeOnLeft ? 0 : 15;
            firstRangeOnLeft = false;
          } else {
            rangeBounds[i].x = plotRect.x;
            rangeBounds[i].width = plotRect.width;
            rangeBounds[i].height = w + 2 + addh;
            if (adjOn && rangeAdjPos == rangePos) {
              rangeBounds[i].y -= 6;
              rangeBounds[i].height += 6;
            }
            rangeBounds[i].height += firstRangeOnTop ? 0 : 10;
            firstRangeOnTop = false;
          }
        } else {
          if (gridAlignment == VERTICAL) {
            rangeBounds[i].y = plotRect.y;
            rangeBounds[i].height = plotRect.height;
            // A right-hand range without any text keeps zero width instead of the 2 px padding the
            // left side always adds.
            rangeBounds[i].width = w > 0 ? w + 2 : 0;
            rangeBounds[i].width += addw;
            if (adjOn && rangeAdjPos == rangePos) {
              rangeBounds[i].width += 6;
            }
            rangeBounds[i].width += firstRangeOnRight ? 0 : 15;
            firstRangeOnRight = false;
          } else {
            rangeBounds[i].x = plotRect.x;
            rangeBounds[i].width = plotRect.width;
            rangeBounds[i].height = w + 2 + addh;
            if (adjOn && rangeAdjPos == rangePos) {
              rangeBounds[i].height += 6;
            }
            rangeBounds[i].height += firstRangeOnBottom ? 0 : 10;
            firstRangeOnBottom = false;
          }
        }
        // check overlaps
        if (this.chart instanceof Chart) {
          // Scans main-chart series until the first one on range i. While doing so, any overlay
          // chart (except the type excluded by the string-table key) with a series on range i
          // shrinks the strip by its overlay insets, given as fractions of the plot size.
          for (int j = 0; j < this.chart.getSeriesCount(); j++) {
            if (this.chart.getSeriesRange(j) == i) {
              break;
            }
            for (int k = 0; k < this.chart.overlayCharts.size(); k++) {
              if (this.chart.overlayCharts.elementAt(k) instanceof Chart) {
                Chart ov = (Chart) this.chart.overlayCharts.elementAt(k);
                if (ov != null && !ov.chartType.equals(StringTable.INSTANCE.get(3062))) {
                  for (int n = 0; n < ov.getSeriesCount(); n++) {
                    if (ov.getSeriesRange(n) == i) {
                      if (grid.getGridAlignment() == VERTICAL) {
                        // Example: plot height 300 with top inset 0.1 and bottom 0.2 gives y =
                        // plot.y + 30 and height 300 - 30 - 60 = 210.
                        double topHeight = plotRect.height * ov.getOverlayInsets(TOP);
                        double bottomHeight = plotRect.height * ov.getOverlayInsets(BOTTOM);
                        rangeBounds[i].y = plotRect.y + (int) topHeight;
                        rangeBounds[i].height = plotRect.height - (int) topHeight - (int) bottomHeight;
                      } else {
                        double leftWidth = plotRect.width * ov.getOverlayInsets(LEFT);
                        double rightWidth = plotRect.width * ov.getOverlayInsets(RIGHT);
                        rangeBounds[i].x = plotRect.x + (int) leftWidth;
                        rangeBounds[i].width = plotRect.width - (int) leftWidth - (int) rightWidth;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // right to left hang insets
    int leftHang = 0, rightHang = 0;
    // Totals the strip sizes on each side so the plot can be pulled in to make room for them.
    for (int i = 0; i < rangeBounds.length; i++) {
      if (rangeBounds[i] != null && this.chart.isRangeOn(i)) {
        int rangePos = grid.getRangePosition(i);
        if (gridAlignment == VERTICAL) {
          if (rangePos == 0) {
            leftHang += rangeBounds[i].width;
          } else {
            rightHang += rangeBounds[i].width;
          }
        } else {
          if (rangePos == 0) {
            // In horizontal alignment leftHang accumulates as a negative number, which is why the
            // bottom computation below subtracts or negates it.
            leftHang -= rangeBounds[i].height;
          } else {
            rightHang += rangeBounds[i].height;
          }
        }
      }
    }
    // right to left shift
    Insets insets = grid.getGraphInsets();
    // Each inset equals -1 when it is automatic; only then does the plot shrink for the strips. An
    // explicit inset leaves plotRect as given.
    if (gridAlignment == VERTICAL) {
      // left inset
      if (insets.left == -1) {
        // Moves the plot right only when the strips plus 10 px and the 3D depth need more than the
        // current left margin. Example: strips 60, depth 8, plot.x 40 give a shift of 38, so x
        // becomes 78 and width shrinks by 38. With a left legend, the strip total minus 10 is used
        // instead.
        int leftShift = leftHang + 10 + depth3dPoint.x - plotRect.x;
        leftShift = this.chart.isLegendOn() && this.chart.getLegendPosition() == LEFT ? leftHang - 10 : leftShift;
        if (leftShift > 0) {
          plotRect.x += leftShift;
          plotRect.width -= leftShift;
        }
      }
      // right inset
      if (insets.right == -1) {
        // On the right, only the width shrinks; with a right legend the 10 px padding is dropped.
        int rightShift = rightHang + 10;
        rightShift = this.chart.isLegendOn() && this.chart.getLegendPosition() == RIGHT ? rightHang : rightShift;
        if (rightShift > 0) {
          plotRect.width -= rightShift;
        }
      }
    } else {
      // Space under the plot. With a bottom legend the strip total is added to it. Otherwise it
      // grows to at least strips plus 10: a 30 px gap with 50 px of strips becomes 60.
      int bottomHang = this.chart.getSize().height - (plotRect.y + plotRect.height);
      bottomHang = this.chart.isLegendOn() && this.chart.getLegendPosition() == BOTTOM ?
              bottomHang - leftHang :
              Math.max(bottomHang, -leftHang + 10);
      // top inset
      if (insets.top == -1) {
        // Strips on position 1 sit above the plot, so the top edge moves down to clear them plus
        // 10 px.
        plotRect.y = Math.max(plotRect.y, rightHang + 10);
      }
      // bottom inset
      if (insets.bottom == -1) {
        // Height is recomputed from the chart height so the plot bottom ends bottomHang pixels
        // above the chart edge.
        plotRect.height = this.chart.getSize().height - plotRect.y - bottomHang;
      }
    }
    // fix insets if adjuster on inner
    if (grid.isRangeAdjusterOn(0) && grid.getRangePosition(0) == 0 && grid.getRangeAdjusterPosition() == 1) {
      // When range 0's adjuster sits on the inner side (range on position 0, adjuster on position
      // 1), 6 px are reserved at the right (vertical) or top (horizontal) for the adjuster groove.
      if (grid.getGridAlignment() == VERTICAL && insets.right == -1) {
        plotRect.width -= 6;
      } else if (insets.bottom == -1) {
        plotRect.y += 6;
        plotRect.height -= 6;
      }
    }
    // left offset
    int leftOffset = plotRect.x;
    // Offsets start at the plot edges and move outward as strips are stacked.
    int rightOffset = plotRect.x + plotRect.width;
    // top offset
    if (gridAlignment == HORIZONTAL) {
      // In horizontal alignment the left offset starts at the plot bottom and moves down, and the
      // right offset starts at the plot top and moves up.
      leftOffset = plotRect.y + plotRect.height;
      rightOffset = plotRect.y;
    }
    // update range bounds
    for (int i = 0; i < rangeBounds.length; i++) {
      // Walked in ascending index order, so range 0 sits next to the plot and higher ranges stack
      // further out. Example: plot.x 100 with left strips 40 and 30 wide gives range 0 x = 60 and
      // range 1 x = 30.
      if (rangeBounds[i] != null) {
        int rangePos = grid.getRangePosition(i);
        if (gridAlignment == VERTICAL) {
          if (rangePos == 0) {
            leftOffset -= rangeBounds[i].width;
            rangeBounds[i].x = leftOffset;
          } else {
            rangeBounds[i].x = rightOffset;
            rightOffset += rangeBounds[i].width;
          }
        } else {
          if (rangePos == 0) {
            leftOffset += rangeBounds[i].height;
            rangeBounds[i].y = leftOffset - rangeBounds[i].height;
          } else {
            rightOffset -= rangeBounds[i].height;
            rangeBounds[i].y = rightOffset;
          }
        }
      }
    }
  }

  /**
   * Measures the text extent a range strip needs. In vertical alignment it is the widest tick
   * label paintRangeGrid can draw (same tick loops), or the wider of the full-range endpoint
   * labels, plus the start and end label widths; in horizontal alignment it is one font height.
   * With includeTarget, target labels are added; whichRange -1 returns only the target labels of
   * every range.
   */
  private final int getRangeWidth(Grid grid, int whichRange, boolean useRange, boolean includeTarget) {
    // Same font key paintRangeGrid uses for tick labels, so measured and drawn widths agree.
    FontMetrics fm = getFontMetrics(getFont(StringTable.INSTANCE.get(2832)));
    String startLabel = null, endLabel = null;
    if (whichRange == 0) {
      startLabel = getLabel(StringTable.INSTANCE.get(2716));
      endLabel = getLabel(StringTable.INSTANCE.get(2733));
    } else {
      startLabel = getLabel(StringTable.INSTANCE.get(2904) + (whichRange + 1));
      endLabel = getLabel(StringTable.INSTANCE.get(2922) + (whichRange + 1));
    }
    // correct range values
    double upperRange = grid.getCurrentRange(whichRange);
    // The ticks measured here use the current (zoomed) range, while the endpoint widths below use
    // the full range.
    double lowerRange = grid.getCurrentLowerRange(whichRange);
    // The step is computed against the whole chart size rather than the strip, so the measured
    // ticks can differ from those paintRangeGrid picks for the smaller strip.
    double valueStep = computeGridStep(grid,
     new Rectangle(0, 0, chart.getSize().width, chart.getSize().height),
     whichRange, fm);
    // width
    int w = 0;
    int gridAlignment = grid.gridAlignment;
    // check width
    if (gridAlignment == VERTICAL) {
      // checked range defined or just show target
      if (whichRange >= 0 && whichRange < grid.getRangeCount() && useRange &&
       grid.isRangeLabelsOn(whichRange)) {
        // check positive and negative
        if (upperRange > lowerRange && upperRange > 0) {
          // First tick is the next multiple of the step above the lower value, and never below
          // zero. Example: lower 3, upper 20, step 5 gives 3 - 3 + 5 = 5, so ticks 5, 10 and 15
          // are measured. Zero is skipped because it is labelled separately.
          for (double i = Math.max(0, lowerRange - lowerRange % valueStep + valueStep);
           i < upperRange; i += valueStep) {
            if (i != 0) {
              w = Math.max(fm.
               stringWidth(chart.formatRangeNumber(whichRange, i)), w);
            }
          }
        } else if (upperRange < lowerRange && upperRange < 0) {
          // Mirror of the loop above for a reversed range, where the upper value is below the
          // lower one and ticks count downward.
          for (double i = Math.min(0, lowerRange - lowerRange % valueStep - valueStep);
           i > upperRange; i -= valueStep) {
            if (i != 0) {
              w = Math.max(fm.
               stringWidth(chart.formatRangeNumber(whichRange, i)), w);
            }
          }
        }
        // check range on other side of zero
        if (upperRange > lowerRange && lowerRange < 0) {
          // Covers ticks on the negative side of zero. Example: lower -7, upper 20, step 5 starts
          // at min(0, 15) = 0, which is skipped, then measures -5.
          for (double i = Math.min(0, upperRange - upperRange % valueStep - valueStep);
           i > lowerRange; i -= valueStep) {
            if (i != 0) {
              w = Math.max(fm.
               stringWidth(chart.formatRangeNumber(whichRange, i)), w);
            }
          }
        } else if (upperRange < lowerRange && lowerRange > 0) {
          // Reversed range that crosses zero: counts up from zero to the lower value.
          for (double i = Math.max(0, upperRange - upperRange % valueStep + valueStep);
           i < lowerRange; i += valueStep) {
            if (i != 0) {
              w = Math.max(fm.
               stringWidth(chart.formatRangeNumber(whichRange, i)), w);
            }
          }
        }
      }
      // top/bottom range value
      String topRange = chart.formatRangeNumber(whichRange, grid.getRange(whichRange));
      // find longest number
      w = Math.max(Math.max(w, fm.
       stringWidth(chart.formatRangeNumber(whichRange, grid.getLowerRange(whichRange)))),
       fm.stringWidth(topRange));
      // add start and end label
      w += startLabel != null ? fm.stringWidth(startLabel) : 0;
      // Start and end labels are added as separate widths on top of the widest number.
      w += endLabel != null ? fm.stringWidth(endLabel) : 0;
    } else {
      // A horizontal strip is one text line tall whatever the numbers are.
      w = fm.getHeight();
    }
    // check targets as well
    if (whichRange < grid.getRangeCount() && includeTarget) {
      // Target labels can be placed on a fixed side (-1 means they follow their range).
      int targetLabelsPos = grid.getTargetLabelsPosition();
      // If range 0's target labels go to another side, range 0's strip reserves nothing for them.
      if (whichRange == 0 && grid.getRangePosition(0) != targetLabelsPos &&
       targetLabelsPos != -1) {
        return w;
      }
      int targetW = 0;
      // Target tags key parallel tables for label, range, value and colour; only tags on this
      // range count unless whichRange is -1.
      Enumeration e = grid.targetsLabel.keys();
      while (e.hasMoreElements()) {
        String tag = (String) e.nextElement();
        int range = ((Integer) grid.targetsRange.get(tag)).intValue();
        if (whichRange != -1 && whichRange != range) {
          continue;
        }
        String tlbl = chart.getTargetLabel(tag);
        // Vertical keeps the widest target label; horizontal reserves one line whatever the number
        // of targets.
        if (tlbl != null && tlbl.length() > 0) {
          if (gridAlignment == VERTICAL) {
            targetW = Math.max(targetW, fm.stringWidth(tlbl));
          } else {
            targetW = fm.getHeight();
          }
        }
      }
      // The -1 call from getTotalGraphBounds wants only the target extent for a side that has no
      // strip.
      if (whichRange == -1) {
        return targetW;
      }
      // Vertical text shares the strip width; horizontal target labels stack under the range
      // labels, so their height is added.
      if (gridAlignment == VERTICAL) {
        w = Math.max(targetW, w);
      } else {
        w += targetW;
      }
    }
    return w;
  }

  /**
   * Converts value zero into a pixel for each range from its current bounds: rangeCnt sets the
   * minimum array length, and the array grows but is not shrunk here.
   */
  final void calculateZeroLines(Grid grid, Rectangle plotRect) {
    int rangeCnt = grid.getRangeCount();
    // resize as rant count changes
    if (rangeCnt > zeroLine.length) {
      // Growing keeps earlier entries so ranges whose span is zero keep their last zero position.
      int[] newarray = new int[rangeCnt];
      System.arraycopy(zeroLine, 0, newarray, 0, Math.min(zeroLine.length, rangeCnt));
      zeroLine = newarray;
    }
    // update zero points
    for (int i = 0; i < zeroLine.length; i++) {
      // Reads the grid's current (zoomed) bounds directly; a range with equal upper and lower is
      // skipped to avoid division by zero.
      double upperRange = grid.currentUpperRange[i];
      double lowerRange = grid.currentLowerRange[i];
      if (upperRange - lowerRange != 0) {
        if (grid.gridAlignment == VERTICAL) {
          // Vertical example: plot y 50, height 200, range -100..100 gives h = 100, so zero sits
          // at y 150.
          int h = (int) Math.round(plotRect.height * (upperRange / (upperRange - lowerRange)));
          zeroLine[i] = plotRect.y + h;
        } else {
          // Horizontal values grow to the right, so zero is measured back from the right edge.
          // Example: x 20, width 300, range -25..75 gives w = 225 and zero at 95.
          int w = (int) Math.round(plotRect.width * (upperRange / (upperRange - lowerRange)));
          zeroLine[i] = plotRect.x + plotRect.width - w;
        }
      }
    }
  }

  /**
   * Expands graphBounds to the full sample extent hidden by the scroller. Example: width 300 with
   * left and right factors 0.25 gives partial 0.5, width 600 and x moved 150 px left. The same
   * rectangle object is overwritten on every call.
   */
  protected Rectangle getDataBounds(Grid grid) {
    // Layout must have run; the message comes from the string table.
    if (graphBounds == null) {
      throw new IllegalArgumentException(StringTable.INSTANCE.get(3042));
    }
    chartDataBounds.setBounds(graphBounds);
    double partial = (1.00 - leftScrollerFactor - rightScrollerFactor);
    // alignment
    if (grid.gridAlignment == VERTICAL) {
      chartDataBounds.width = (int) Math.round(graphBounds.width / partial);
      chartDataBounds.x -= (int) Math.round(leftScrollerFactor * chartDataBounds.width);
    } else {
      chartDataBounds.height = (int) Math.round(graphBounds.height / partial);
      chartDataBounds.y -= (int) Math.round(leftScrollerFactor * chartDataBounds.height);
    }
    return chartDataBounds;
  }

  protected Rectangle getGraphBounds() {
    return graphBounds;
  }

  /**
   * Turns the chart area in bounds into the plot rectangle: it derives the margins left between
   * bounds and each chart edge, grows them for the title, scroller, axis title and hanging labels,
   * lets explicit insets override, then writes the result back into bounds. That same object
   * becomes graphBounds. It also caches 3D mode, depth and alignment for every later method, so it
   * has to run before painting and event handling.
   */
  final void calculateGraphBounds(Grid grid, Rectangle bounds) {
    int rangeCount = grid.getRangeCount();
    // The depth comes from the chart's own renderer, which keeps the grid's 3D offset in step with
    // the series drawing.
    depth3dPoint = this.chart.renderer.depth3dPoint;
    display3dOn = this.chart.is3DModeOn();
    gridAlignment = grid.gridAlignment;
    Dimension size = this.chart.getSize();
    int left = bounds.x;
    // Margin to the right of the given area. Example: chart width 500, bounds x 10 and width 470
    // give 20.
    int right = size.width - bounds.width - bounds.x;
    int top = bounds.y;
    int bottom = size.height - bounds.height - bounds.y;
    //title
    if (this.chart.isTitleOn()) {
      // Title height reserved at the top.
      top += getLabelSize(this.chart.getTitle(),
       getFontMetrics(getFont(StringTable.INSTANCE.get(3032)))).height;
    }
    // sample scroller offset
    if (grid.isSampleScrollerOn()) {
      // 10 px for the scroller track below (vertical) or left of (horizontal) the plot.
      if (gridAlignment == VERTICAL) {
        bottom += 10;
      } else {
        left += 10;
      }
    }
    //x axis stuff
    String label = getLabel(StringTable.INSTANCE.get(2847));
    // The sample-axis title sits below the plot in vertical alignment and to the left in
    // horizontal; only horizontal applies its angle.
    if (label != null) {
      int xLabelAngle = getLabelAngle(StringTable.INSTANCE.get(2883));
      int angle = gridAlignment == HORIZONTAL ? xLabelAngle : 0;
      Dimension labelSize = getAngledLabelSize(getLabelSize(label,
       getFontMetrics(getFont(StringTable.INSTANCE.get(2863)))), angle);
      if (gridAlignment == VERTICAL) {
        bottom = (int) (bottom + labelSize.height + 3);
      } else {
        left = (int) (left + labelSize.width + 5);
      }
    }
    //y axis stuff
    if (gridAlignment == HORIZONTAL) {
      //find label labelSize
      int rightw = 0, leftw = 0;
      // In horizontal alignment the first and last range labels are centred on the plot's left and
      // right ends, so half of the widest one hangs past each end.
      for (int i = 0; i < rangeCount; i++) {
        if (grid.isRangeOn(i) && grid.isRangeLabelsOn(i)) {
          FontMetrics fm = getFontMetrics(getFont(StringTable.INSTANCE.get(2832)));
          String startLabel = null, endLabel = null;
          if (i == 0) {
            startLabel = getLabel(StringTable.INSTANCE.get(2716));
            endLabel = getLabel(StringTable.INSTANCE.get(2733));
          } else {
            startLabel = getLabel(StringTable.INSTANCE.get(2904) + (i + 1));
            endLabel = getLabel(StringTable.INSTANCE.get(2922) + (i + 1));
          }
          //grab range and lower range
          double upperRange = grid.getRange(i);
          double lowerRange = grid.getLowerRange(i);
          String upper = chart.formatRangeNumber(i, upperRange);
          String lower = chart.formatRangeNumber(i, lowerRange);
          //swap values if start > end
          if (upperRange < lowerRange) {
            // For a reversed range the label at each end is swapped so each side is measured with
            // the text drawn there.
            String temp = upper;
            upper = lower;
            lower = temp;
          }
          upper = startLabel != null ? startLabel + upper : upper;
          lower = startLabel != null ? startLabel + lower : lower;
          upper = endLabel != null ? upper + endLabel : upper;
          lower = endLabel != null ? lower + endLabel : lower;
          //grab widths
          rightw = Math.max(fm.stringWidth(upper), rightw);
          leftw = Math.max(fm.stringWidth(lower), leftw);
        }
      }
      //sample grid label size
      left = (int) Math.max(leftw / 2 + 5, left);
      // Margins become at least half the widest end label plus 5: a 60 px label needs 35 px.
      right = (int) Math.max(rightw / 2 + 5, right);
    }
    //z axis stuff
    if (gridAlignment == VERTICAL) {
      // In vertical alignment the first and last sample labels can hang past the plot sides,
      // depending on their angle.
      String leftLabel = null, rightLabel = null;
      // Missing labels throw IllegalArgumentException; the catch leaves them null so no hang is
      // reserved.
      try {
        leftLabel = this.chart.getSampleLabel(getSampleCount() - 1);
        rightLabel = this.chart.getSampleLabel(0);
      } catch (IllegalArgumentException e) { // ignore
      }
      int zWidth = 0;
      //find labelSize of longest right side label
      FontMetrics fm = getFontMetrics(getFont(StringTable.INSTANCE.get(2585)));
      int angle = getLabelAngle(StringTable.INSTANCE.get(2601));
      // The last sample label decides the right margin: unrotated or upside-down labels hang half
      // their width, labels between 0 and 90 or between 180 and 270 degrees hang their full width,
      // and the other two quadrants hang none. Exactly 90 or 270 matches no branch.
      if (leftLabel != null) {
        Dimension labelSize = getAngledLabelSize(getLabelSize(leftLabel, fm), angle);
        if (angle == 0 || angle == 180) {
          zWidth = labelSize.width / 2;
        } else if (angle > 0 && angle < 90 || angle > 180 && angle < 270) {
          zWidth = labelSize.width;
        } else if (angle > 90 && angle < 180 || angle > 270 && angle < 360) {
          zWidth = 0;
        }
      }
      right = Math.max(right, zWidth + 5);
      //find height of longest left side label
      if (rightLabel != null) {
        // The first sample label decides the left margin with the quadrants reversed, because it
        // hangs to the left.
        Dimension labelSize = getAngledLabelSize(getLabelSize(rightLabel, fm), angle);
        if (angle == 0 || angle == 180) {
          zWidth = labelSize.width / 2;
        } else if (angle > 0 && angle < 90 || angle > 180 && angle < 270) {
          zWidth = 0;
        } else if (angle > 90 && angle < 180 || angle > 270 && angle < 360) {
          zWidth = labelSize.width;
        }
      }
      // The left margin also covers the 3D depth, since the back plane is drawn left of the plot.
      left = Math.max(left, zWidth + depth3dPoint.x + 5);
    }
    //check plot area insets
    Insets insets = grid.getGraphInsets();
    //calculate ranges will return true if any ranges or targets are set
    boolean retval = false;
    //check out ranges
    for (int i = 0; i < rangeCount; i++) {
      // Any visible range means strips have to be laid out.
      retval = grid.isRangeOn(i) || retval;
    }
    // modify insets
    bounds.x = insets.left != -1 ? insets.left : left;
    // Explicit insets are pixel distances from the chart edges; -1 keeps the computed margin.
    // Example: chart width 500, x 40 and right 20 give width 500 - 40 - 20 - 1 = 439.
    bounds.width = insets.right != -1 ?
     size.width - bounds.x - insets.right - 1 :
     size.width - bounds.x - right - 1;
    bounds.y = insets.top != -1 ? insets.top : top;
    bounds.height = insets.bottom != -1 ?
     size.height - bounds.y - insets.bottom - 1 :
     size.height - bounds.y - bottom - 1;
    //calculate necessary range bounds
    if (retval || grid.targetsLabel.size() > 0) {
      // Without visible ranges or targets the strips are not recalculated and keep their previous
      // sizes.
      calculateRangeBounds(grid, bounds);
    }
    // Stores the caller's rectangle itself, so later changes by the caller also change
    // graphBounds.
    this.graphBounds = bounds;
  }

  /**
   * Widens the plot by the strips on each side, measures target labels on a side without strips,
   * reserves 6 px for a single range whose adjuster sits on the far side, and adds the 10 px
   * scroller track.
   */
  protected Rectangle getTotalGraphBounds() {
    Grid grid = this.chart.getGrid();
    // In horizontal alignment left collects position-0 strips below the plot and right collects
    // position-1 strips above it.
    int left = 0, right = 0;
    int rightIndex = -1, leftIndex = -1;
    // calculate hangs
    for (int i = rangeBounds.length - 1; i >= 0; i--) {
      // Each stored strip counts whatever its visibility.
      int rangePos = grid.getRangePosition(i);
      if (rangePos == LEFT) {
        leftIndex = i;
        left += gridAlignment == VERTICAL ? rangeBounds[i].width : rangeBounds[i].height;
      } else if (rangePos == RIGHT) {
        rightIndex = i;
        right += gridAlignment == VERTICAL ? rangeBounds[i].width : rangeBounds[i].height;
      }
    }
    // Target labels on a side with no range strip still need room, measured with the -1 form of
    // getRangeWidth.
    if (grid.getTargetLabelsPosition() == LEFT && leftIndex == -1) {
      left += this.getRangeWidth(grid, -1, false, true);
    } else if (grid.getTargetLabelsPosition() == RIGHT && rightIndex == -1) {
      right += this.getRangeWidth(grid, -1, false, true);
    }
    // check for adjusters on inner axis
    if (grid.getRangeCount() == 1 && grid.isRangeOn(0) &&
     grid.isRangeAdjusterOn(0)) {
      // Only one-range grids get this; calculateRangeBounds handles the same inner adjuster case
      // by shrinking the plot.
      if (grid.getRangePosition(0) == LEFT &&
       grid.getRangeAdjusterPosition() == RIGHT) {
        // offset range adjuster
        right += 6;
      } else if (grid.getRangePosition(0) == RIGHT &&
       grid.getRangeAdjusterPosition() == LEFT) {
        // offset range adjuster
        left += 6;
      }
    }
    // A new rectangle on each call, copied from graphBounds.
    totalGraphBounds = new Rectangle(graphBounds);
    // update insets
    if (gridAlignment == VERTICAL) {
      // Vertical: the left strips extend the rectangle leftward and both sides add width.
      totalGraphBounds.x -= left;
      totalGraphBounds.width += left + right;
    } else {
      // Horizontal: position-1 strips lie above, so y moves up by them and height grows by both.
      totalGraphBounds.y -= right;
      totalGraphBounds.height += left + right;
    }
    // if sample scroller on
    if (grid.isSampleScrollerOn()) {
      // The scroller track adds 10 px below (vertical) or to the right of the width (horizontal).
      if (gridAlignment == VERTICAL) {
        totalGraphBounds.height += 10;
      } else {
        totalGraphBounds.width += 10;
      }
    }
    // return total bounds
    return totalGraphBounds;
  }
  
  /**
   * Paints the grid in back-to-front order: background, 3D walls, background image, each range's
   * ticks and bands, border and 3D outlines, target lines, sample-axis title, then range adjusters
   * and the scroller on top. A null Graphics or rectangle paints nothing.
   */
  final void paintGrid(java.awt.Graphics g, Grid grid, Rectangle bounds) {
	if(g == null || bounds == null) {
	  return;
	}
    // Refreshed on every paint in case the chart's 3D offset changed since layout.
    depth3dPoint = this.chart.renderer.depth3dPoint;
    // va is the side wall and ha the floor of the 3D box; each polygon repeats its first point to
    // close it.
    Polygon va = new Polygon();
    Polygon ha = new Polygon();
    //get 3d polygons
    if (display3dOn) {
      // Wall corners: front top, the back top shifted by the depth, back bottom, front bottom.
      va.addPoint(bounds.x, bounds.y);
      va.addPoint(bounds.x - depth3dPoint.x, bounds.y - depth3dPoint.y);
      va.addPoint(va.xpoints[1], va.ypoints[1] + bounds.height);
      va.addPoint(bounds.x, bounds.y + bounds.height);
      va.addPoint(bounds.x, bounds.y);
      // Floor corners: front left bottom, back left bottom (shared with the wall), back right
      // bottom, front right bottom.
      ha.addPoint(bounds.x, bounds.y + bounds.height);
      ha.addPoint(va.xpoints[2], va.ypoints[2]);
      ha.addPoint(ha.xpoints[1] + bounds.width, ha.ypoints[1]);
      ha.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
      ha.addPoint(ha.xpoints[0], ha.ypoints[0]);
    }
    //fill in a backgound first
    Color bg = this.chart.getChartBackground();
    // A second background colour switches the fill to a vertical gradient; the cast requires a
    // Graphics2D.
    Color bg2 = this.chart.getChartBackground2();
    g.setColor(bg);
    // check 2nd color
    if (bg2 != null) {
      // The gradient goes from the second colour at the bottom to the first at the top.
      GradientPaint gp = new GradientPaint(0, bounds.y + bounds.height, bg2, 0, bounds.y, bg);
      ((Graphics2D)g).setPaint(gp);
    } else {
      g.setColor(this.chart.getChartBackground());
    }
    g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    //fill in 3d
    if (display3dOn) {
      // Without a second colour, the wall facing the value axis keeps the plain colour and the
      // other face is darkened, so the shading follows the alignment.
      if (bg2 != null) {
        GradientPaint gp = new GradientPaint(0, bounds.y, bg, 0, bounds.y + bounds.height, bg2);
        ((Graphics2D)g).setPaint(gp);
      } else {
        g.setColor(gridAlignment == VERTICAL ? bg : getDarker(bg));
      }
      g.fillPolygon(va);
      if (bg2 != null) {
        // The floor gradient stretches over twice the plot width, so only the first half of the
        // blend shows.
        GradientPaint gp = new GradientPaint(bounds.x, 0, bg2, bounds.x + bounds.width * 2, 0, bg);
        ((Graphics2D)g).setPaint(gp);
      } else {
        g.setColor(gridAlignment == HORIZONTAL ? bg : getDarker(bg));
      }
      g.fillPolygon(ha);
    }
    //paint background image
    Dimension imgsize = getImageSize(this.chart.gridImage);
    // The image is drawn stretched to the plot only when its size is known and positive; the chart
    // serves as image observer for late loading.
    if (this.chart.gridImage != null && imgsize.height > 0 && imgsize.width > 0) {
      Image img = this.chart.getImage(this.chart.gridImage);
      if (img != null) {
        g.drawImage(img, bounds.x, bounds.y,
         bounds.width, bounds.height, this.chart);
      }
    }
    // paint grid for all ranges
    for (int i = grid.getRangeCount() - 1; i >= 0; i--) {
      // Descending order paints range 0 last, so its ticks and labels end up on top.
      paintRangeGrid(g, grid, bounds, i);
    }
    //fill in foreground
    g.setColor(this.chart.getChartForeground());
    // draw 3d if on
    if (display3dOn) {
      // 3D outlines drawn in the foreground colour after the fills.
      g.drawPolygon(va);
      g.drawPolygon(ha);
    }
    //draw target valueLines
    g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
    // Target labels use the tick-label font.
    g.setFont(getFont(StringTable.INSTANCE.get(2832)));
    // Target lines are painted dashed-style (the dashed flag) with the target colour for both line
    // and label; a tag without a value or with a range beyond the strip array is skipped.
    Enumeration e = grid.targetsLabel.keys();
    while (e.hasMoreElements()) {
      String tag = (String) e.nextElement();
      // Each tag is expected to have an Integer range entry; the unboxing needs it.
      int range = ((Integer) grid.targetsRange.get(tag)).intValue();
      String label = grid.getTargetLabel(tag);
      Double value = (Double) grid.targetsValue.get(tag);
      Color color = (Color) grid.targetsColor.get(tag);
      if (value != null && range < rangeBounds.length) {
        paintValueLine(g, grid, bounds, value.doubleValue(),
         color, label, color, true, true, range, VERTICAL);
      }
    }
    // Foreground restored after target colours.
    g.setColor(this.chart.getChartForeground());
    //grab x axis labels angle
    if (getLabel(StringTable.INSTANCE.get(2847)) != null) {
      // Before placing the sample-axis title, the height of any labels drawn under the samples is
      // measured so the title goes beneath them.
      String type = this.chart.chartType;
      Dimension labelSize = new Dimension();
      // Non-short-circuit operators evaluate every test. Sample labels in style 2 or 4, or bar
      // labels on a chart of the type under that string-table key, count as labels under the axis.
      boolean xLabels = (this.chart.sampleLabelsOn &
       (this.chart.sampleLabelStyle == 2 || 
       this.chart.sampleLabelStyle == 4)) |
       (type.equals(StringTable.INSTANCE.get(2821)) && this.chart.barLabelsOn);
      if (xLabels) {
        // bar labels
        Font font = this.chart.getFont();
        int labelAngle = 0;
        // Font and angle depend on the chart type: bar labels use their own angle key when on,
        // otherwise the sample label angle.
        if (type.equals(StringTable.INSTANCE.get(2821))) {
          font = getFont(StringTable.INSTANCE.get(2648));
          labelAngle = this.chart.barLabelsOn ?
           getLabelAngle(StringTable.INSTANCE.get(2661)) : getLabelAngle(StringTable.INSTANCE.get(2601));
        } else if (type.equals(StringTable.INSTANCE.get(2825))) {
          font = getFont(StringTable.INSTANCE.get(2585));
          labelAngle = getLabelAngle(StringTable.INSTANCE.get(2601));
        }
        // Explicit bar labels win over sample labels.
        String[] labels = this.chart.barLabels != null ?
         this.chart.barLabels : this.chart.getSampleLabels();
        FontMetrics fmetrics = getFontMetrics(font);
        // Keeps the largest angled width and height over all labels.
        for (int i = 0; i < labels.length; i++) {
          Dimension out = getAngledLabelSize(getLabelSize(labels[i], fmetrics), labelAngle);
          labelSize.width = Math.max(labelSize.width, out.width);
          labelSize.height = Math.max(labelSize.height, out.height);
        }
        // Rotated labels get 3 px more clearance.
        if (labelAngle % 180 != 0) {
          labelSize.height += 3;
        }
      }
      // paint x axis labels
      String label = getLabel(StringTable.INSTANCE.get(2847));
      // The title uses its own font and, in horizontal alignment, its own angle.
      Font font = getFont(StringTable.INSTANCE.get(2863));
      FontMetrics fmetrics = getFontMetrics(font);
      g.setFont(font);
      int xAxisAngle = getLabelAngle(StringTable.INSTANCE.get(2883));
      int angle = gridAlignment == HORIZONTAL ? xAxisAngle : 0;
      Dimension source = getLabelSize(label, fmetrics);
      Dimension dest = getAngledLabelSize(source, angle);
      int w = 0, h = 0;
      // Vertical: centred under the plot, 7 px below it, plus the label block height and the
      // scroller track. Example: y 40, height 300, ascent 12, no labels, no 3D gives h = 347 + 10
      // + 1 = 358.
      if (gridAlignment == VERTICAL) {
        w = bounds.x + bounds.width / 2 - dest.width / 2;
        h = bounds.y + bounds.height + 7;
        // Unrotated text is placed by baseline, so the ascent (minus 2) is added.
        if (angle % 180 == 0) {
          h += fmetrics.getMaxAscent() - 2;
        }
        // In 3D the title follows the front of the floor, offset by the depth.
        if (display3dOn) {
          w -= depth3dPoint.x;
          h -= depth3dPoint.y;
        }
        h += labelSize.height + 1;
        if (grid.isSampleScrollerOn()) {
          h += 10;
        }
      } else {
        // Horizontal: placed left of the plot and centred vertically, pushed further left past the
        // sample labels and the scroller.
        w = bounds.x - dest.width - 5;
        h = bounds.y + bounds.height / 2 - dest.height / 2;
        if (angle % 180 == 0) {
          h += fmetrics.getAscent();
        }
        if (xLabels) {
          w -= labelSize.width + 5;
        }
        if (display3dOn) {
          h -= depth3dPoint.y;
          w -= depth3dPoint.x;
        }
        if (grid.isSampleScrollerOn()) {
          w -= 10;
        }
      }
      // draw label
      paintLabel(g, label, w, h, source, 0, angle, false);
    }
    // paint range adjusters
    for (int rIndex = 0; rIndex < grid.getRangeCount(); rIndex++) {
      // Adjusters are painted last so their thumbs cover ticks and labels; painting also stores
      // their hit rectangles.
      paintRangeAdjuster(g, grid, bounds, rIndex);
    }
    // paint sample scroller
    if (grid.isSampleScrollerOn()) {
      // Painting the scroller records its track, thumb grips and usable length for
      // handleAdjusters.
      paintSampleScroller(g, bounds);
    }
  }

  /**
   * Chooses the value step between grid lines. The line count is how many labels fit (height over
   * font height, or width over the widest endpoint label), capped by grid.maxValueLineCount and by
   * the number of distinct values at the range's decimal count, and at least 2. The raw step is
   * the current span divided by that count, rounded up to a step built from STEPS.
   */
  private double computeGridStep(Grid grid, Rectangle bounds, int whichRange, FontMetrics fm) {
    // With 0 decimals a 0..1 range has only 2 distinct values, so the count is 2 and the step 0.5.
    int decimalCount = grid.getRangeDecimalCount(whichRange);
    double upperRange = grid.getRange(whichRange);
    double lowerRange = grid.getLowerRange(whichRange);
    double upperCurrent = grid.getCurrentRange(whichRange);
    double lowerCurrent = grid.getCurrentLowerRange(whichRange);
    double defaultValue = grid.getRangeInterval(whichRange);
    String startLabel = null, endLabel = null;
    if (whichRange == 0) {
      startLabel = getLabel(StringTable.INSTANCE.get(2716));
      endLabel = getLabel(StringTable.INSTANCE.get(2733));
    } else {
      startLabel = getLabel(StringTable.INSTANCE.get(2904) + (whichRange + 1));
      endLabel = getLabel(StringTable.INSTANCE.get(2922) + (whichRange + 1));
    }
    // Vertical example: 400 px over 16 px lines allows 25 lines; a grid cap of 10 and a 0..100
    // range with 0 decimals give a count of 10 and a raw step of 10.
    long maxLineCnt = 0;
    // check alignment
    if (gridAlignment == VERTICAL) {
      maxLineCnt = (int) Math.round((double) bounds.height / (double) fm.getHeight());
    } else {
      // Both range endpoints are formatted with start and end labels; the wider one sets how many
      // labels fit across the strip.
      String lower = chart.formatRangeNumber(whichRange, upperRange);
      String upper = chart.formatRangeNumber(whichRange, lowerRange);
      lower = startLabel != null && startLabel.length() > 0 ? startLabel + lower : lower;
      upper = startLabel != null && startLabel.length() > 0 ? startLabel + upper : upper;
      lower = endLabel != null && endLabel.length() > 0 ? lower + endLabel : lower;
      upper = endLabel != null && endLabel.length() > 0 ? upper + endLabel : upper;
      int maxWidth = Math.max(fm.stringWidth(lower), fm.stringWidth(upper));
      maxLineCnt = (int) Math.round((double) bounds.width / (double) maxWidth);
    }
    // check range interval
    long valueLines = Math.min(grid.maxValueLineCount, maxLineCnt);
    // round(span × 10^decimals) + 1 counts the values representable at the range's precision.
    maxLineCnt = Math.max(2, Math.min(valueLines, Math.round(Math.abs(upperCurrent - lowerCurrent) * Math.pow(10, decimalCount)) + 1));
    double step = Math.abs((upperCurrent - lowerCurrent) / maxLineCnt);
    double tempStep = step;
    // A configured interval is scaled up by STEPS times powers of ten until it reaches the raw
    // step. Example: interval 3, raw step 10 tries 3, 6, 7.5, then 15, so 15 is used; an interval
    // already at or above the raw step is kept unchanged.
    if (whichRange < grid.getRangeCount() && defaultValue > 0) {
      tempStep = defaultValue;
      double factor = 1.00;
      while (tempStep < step) {
        for (int i = 0; i < STEPS.length; i++) {
          if (STEPS[i] * factor * tempStep >= step) {
            tempStep = STEPS[i] * factor * tempStep;
            break;
          }
        }
        factor *= 10;
      }
    } else {
      // Without an interval the search starts at 1e-11 and walks STEPS times each power of ten
      // until one reaches the raw step, so 10 gives 10 and 0.5 gives 0.5. If nothing under 1e14
      // qualifies, the raw step is kept.
      boolean found = false;
      double factor = 10.00;
      while (!found && factor * 1.0E-12 < 1.0E+14) {
        for (int i = 0; i < STEPS.length; i++) {
          if (STEPS[i] * factor * 1.0E-12 >= step) {
            found = true;
            tempStep = STEPS[i] * factor * 1.0E-12;
            break;
          }
        }
        factor *= 10;
      }
    }
    step = tempStep;
    return step;
  }

  /**
   * Paints one range: its strip border, alternating background bands (range 0), tick lines and
   * labels on both sides of zero, the endpoint and zero labels, the floor bands and band edges,
   * per-series depth lines for some bar charts, custom lines, and the range title.
   */
  private void paintRangeGrid(Graphics g, Grid grid, Rectangle bounds,
   int whichRange) {
    // Negative indexes become range 0; invisible ranges or ranges without a strip paint nothing.
    whichRange = Math.max(0, whichRange);
    if (!grid.isRangeOn(whichRange) || whichRange >= rangeBounds.length ||
     rangeBounds[whichRange] == null) {
      return;
    }
    // get references
    int rangePos = grid.getRangePosition(whichRange);
    // Ticks follow the current (zoomed) range.
    double upperRange = grid.getCurrentRange(whichRange);
    double lowerRange = grid.getCurrentLowerRange(whichRange);
    boolean rangeLabelsOn = grid.isRangeLabelsOn(whichRange);
    boolean valueLinesOn = grid.isValueLinesOn();
    boolean rangeAdjOn = grid.isRangeAdjusterOn(whichRange);
    // defaultGridLines holds band boundaries on the sample axis in pairs; getGridLines holds
    // single custom lines.
    double[] gridColorBands = grid.defaultGridLines;
    double[] custom = grid.getGridLines();
    Color gridColor = grid.defaultGridLinesColor;
    Color gridLinesColor = grid.getValueLinesColor();
    Color[] customColors = grid.getGridLineColors();
    String startLabel = null, endLabel = null;
    if (whichRange == 0) {
      startLabel = getLabel(StringTable.INSTANCE.get(2716));
      endLabel = getLabel(StringTable.INSTANCE.get(2733));
    } else {
      startLabel = getLabel(StringTable.INSTANCE.get(2904) + (whichRange + 1));
      endLabel = getLabel(StringTable.INSTANCE.get(2922) + (whichRange + 1));
    }
    //get font metrics
    Font f = getFont(StringTable.INSTANCE.get(2832));
    FontMetrics fm = getFontMetrics(f);
    g.setFont(f);
    //draw border line
    Color borderColor = grid.getRangeColor(whichRange);
    // Strip border and labels use the range colour.
    g.setColor(borderColor);
    Rectangle rangeRect = rangeBounds[whichRange];
    // check alignment
    if (gridAlignment == VERTICAL) {
      // border edge
      if (rangePos == 0 && rangeRect.x + rangeRect.width != bounds.x) {
        // The border is drawn only where the strip does not touch the plot edge; in 3D the left
        // border follows the back plane.
        int x = rangeRect.x + rangeRect.width - (display3dOn ? depth3dPoint.x :
         0);
        int y = rangeRect.y - (display3dOn ? depth3dPoint.y : 0);
        g.drawLine(x, y, x, y + rangeRect.height);
      } else if (rangePos == 1 && rangeRect.x != bounds.x + bounds.width) {
        g.drawLine(rangeRect.x, rangeRect.y, rangeRect.x, rangeRect.y +
         rangeRect.height);
      }
    } else {
      // border line
      if (rangePos == 0 && rangeRect.y != bounds.y + bounds.height -
       (display3dOn ? depth3dPoint.y : 0)) {
        int x = rangeRect.x - (display3dOn ? depth3dPoint.x : 0);
        int y = rangeRect.y - (display3dOn ? depth3dPoint.y : 0);
        g.drawLine(x, y, x + bounds.width, y);
      } else if (rangePos == 1 && rangeRect.y + rangeRect.height != bounds.y) {
        // Horizontal position-1 strips sit above the plot, so their border runs along the strip
        // bottom.
        g.drawLine(rangeRect.x, rangeRect.y + rangeRect.height, rangeRect.x +
         rangeRect.width, rangeRect.y + rangeRect.height);
      }
    }
    // grab happy value step
    double valueStep = computeGridStep(grid, rangeRect, whichRange, fm);
    // correct step sign
    if (upperRange < lowerRange) {
      // A reversed range gets a negative step so the band walk below moves toward the lower value.
      valueStep = -valueStep;
    }
    // fill in colored bands
    int bandPosition = (int) (upperRange / valueStep);
    // Bands are anchored on an odd multiple of the step so the shaded stripes stay on the same
    // values while zooming. Example: upper 95, step 10 gives 9, so bands are 90–80, 70–60 and so
    // on; upper 85 gives 8, raised to 9, starting above the top and clipped by fillValueBand.
    if ((bandPosition % 2) == 0) {
      bandPosition++;
    }
    // altenate range
    double startValue = bandPosition * valueStep;
    // Alternate bands are only drawn for range 0 and only when the chart has an alternate
    // background colour.
    if (whichRange == 0 && this.chart.getAlternateChartBackground() != null) {
      // get start point
      double endValue = startValue - valueStep;
      // Each pass fills one band and skips the next, stepping two steps toward the lower value
      // until it is passed.
      while ((valueStep > 0 && startValue > lowerRange) ||
       (valueStep < 0 && startValue < lowerRange)) {
        fillValueBand(g, grid, bounds, startValue, endValue, whichRange, VERTICAL);
        // swith to next band
        startValue -= valueStep + valueStep;
        endValue -= valueStep + valueStep;
      }
    }
    // check sign
    valueStep = Math.abs(valueStep);
    // paint top part
    if (upperRange > lowerRange && upperRange > 0) {
      // Same tick walk as getRangeWidth. Zero is skipped here and drawn separately, and only range
      // 0 draws tick lines and only when value lines are on; other ranges draw labels only.
      for (double i = Math.max(0, lowerRange - lowerRange % valueStep + valueStep);
       i < upperRange; i += valueStep) {
        // avoid zero
        if (i != 0) {
          String label = rangeLabelsOn ?
           chart.formatRangeNumber(whichRange, i) : null;
          if (label != null && startLabel != null) {
            label = startLabel + label;
          }
          if (label != null && endLabel != null) {
            label += endLabel;
          }
          // Tick lines use the value line colour; their labels use the range colour.
          paintValueLine(g, grid, bounds, i, gridLinesColor, label,
           borderColor, whichRange == 0 && valueLinesOn, false, whichRange, VERTICAL);
        }
      }
    } else if (upperRange < lowerRange && upperRange < 0) {
      for (double i = Math.min(0, lowerRange - lowerRange % valueStep - valueStep);
       i > upperRange; i -= valueStep) {
        // avoid zero
        if (i != 0) {
          String label = rangeLabelsOn ? chart.formatRangeNumber(whichRange, i) : null;
          if (label != null && startLabel != null) {
            label = startLabel + label;
          }
          if (label != null && endLabel != null) {
            label += endLabel;
          }
          paintValueLine(g, grid, bounds, i, gridLinesColor, label,
           borderColor, whichRange == 0 && valueLinesOn, false, whichRange, VERTICAL);
        }
      }
    }
    // paint top part on oposite side of zero
    if (upperRange > lowerRange && lowerRange < 0) {
      // Ticks on the negative side of zero for a range that crosses it.
      for (double i = Math.min(0, upperRange - upperRange % valueStep - valueStep);
       i > lowerRange; i -= valueStep) {
        // avoid zero
        if (i != 0) {
          String label = rangeLabelsOn ?
           chart.formatRangeNumber(whichRange, i) : null;
          if (label != null && startLabel != null) {
            label = startLabel + label;
          }
          if (label != null && endLabel != null) {
            label += endLabel;
          }
          paintValueLine(g, grid, bounds, i, gridLinesColor,
           label, borderColor, whichRange == 0 && valueLinesOn, false, whichRange, VERTICAL);
        }
      }
    } else if (upperRange < lowerRange && lowerRange > 0) {
      // Reversed range crossing zero: ticks from zero up to the lower value.
      for (double i = Math.max(0, upperRange - upperRange % valueStep + valueStep);
       i < lowerRange; i += valueStep) {
        // avoid zero
        if (i != 0) {
          String label = rangeLabelsOn ?
           chart.formatRangeNumber(whichRange, i) : null;
          if (label != null && startLabel != null) {
            label = startLabel + label;
          }
          if (label != null && endLabel != null) {
            label += endLabel;
          }
          paintValueLine(g, grid, bounds, i, gridLinesColor,
           label, borderColor, whichRange == 0 && valueLinesOn, false, whichRange, VERTICAL);
        }
      }
    }
    // paint upper and lower ranges
    if (rangeLabelsOn) {
      // form upper range string
      String value = chart.formatRangeNumber(whichRange, upperRange);
      // paintValueLine draws values equal to either endpoint even without room, so both range ends
      // are labelled; range 0 also draws their lines in the foreground colour.
      value = startLabel != null ? startLabel + value : value;
      value = endLabel != null ? value + endLabel : value;
      paintValueLine(g, grid, bounds, upperRange, chart.getChartForeground(),
       value, borderColor, whichRange == 0, false, whichRange, VERTICAL);
      // paint upper and lower ranges
      value = rangeLabelsOn ? chart.formatRangeNumber(whichRange, lowerRange) : null;
      value = startLabel != null ? startLabel + value : value;
      value = endLabel != null ? value + endLabel : value;
      paintValueLine(g, grid, bounds, lowerRange,
       chart.getChartForeground(), value, borderColor, whichRange == 0, false, whichRange, VERTICAL);
    }
    // paint zero line
    if (rangeLabelsOn && upperRange != 0 && lowerRange != 0) {
      // Zero is labelled only when neither endpoint is zero, since an endpoint at zero already
      // carries the label; its line is drawn for every range, in the foreground colour for range 0
      // and the range colour otherwise.
      String zero = StringTable.INSTANCE.get(21);
      zero = startLabel != null ? startLabel + zero : zero;
      zero = endLabel != null ? zero + endLabel : zero;
      paintValueLine(g, grid, bounds, 0, whichRange == 0 ?
       chart.getChartForeground() : borderColor, zero,
       borderColor, true, false, whichRange, VERTICAL);
    }
    // clip to the grid floor
    if (this.chart.getAlternateChartBackground() != null) {
      // Band fills on the sample axis are clipped to the 3D floor parallelogram, so they only
      // shade the floor.
      Polygon poly = new Polygon();
      poly.addPoint(bounds.x, bounds.y + bounds.height);
      poly.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
      poly.addPoint(bounds.x + bounds.width - depth3dPoint.x, bounds.y + bounds.height - depth3dPoint.y);
      poly.addPoint(bounds.x - depth3dPoint.x, bounds.y + bounds.height - depth3dPoint.y);
      g.setClip(poly);
      // color bands
      for (int i = 0; gridColorBands != null && i < gridColorBands.length; i += 2) {
        // Boundaries are taken in pairs; an odd last entry is banded up to 100. Example: [10, 20,
        // 30] gives bands 10–20 and 30–100.
        if (i < gridColorBands.length - 1) {
          fillValueBand(g, grid, bounds, gridColorBands[i], gridColorBands[i + 1],
           0, HORIZONTAL);
        } else {
          fillValueBand(g, grid, bounds, gridColorBands[i], 100, 0, HORIZONTAL);
        }
      }
      // clear clip
      g.setClip(0, 0, 32767, 32767);
    }
    // paint color bands valueLines
    for (int i = 0; gridColorBands != null && i < gridColorBands.length; i++) {
      // Every band boundary gets a solid line on the sample axis without a label.
      paintValueLine(g, grid, bounds, gridColorBands[i], gridColor,
       null, null, true, false, 0, HORIZONTAL);
    }
    // check type of lines to draw and draw angle lines
    if (this.chart instanceof BarChart &&
     ((BarChart) this.chart).getBarType() != 1) {
      // The colour for the depth lines is the grid line colour when bands or value lines are on,
      // otherwise the foreground.
      if (gridColorBands != null && gridColorBands.length > 0) {
        g.setColor(gridColor);
      } else if (valueLinesOn) {
        g.setColor(gridColor);
      } else {
        g.setColor(this.chart.getChartForeground());
      }
      for (int i = 0; i < this.chart.getSeriesCount(); i++) {
        // Chart types are matched against string-table entries with reference equality.
        if (this.chart.chartType == StringTable.INSTANCE.get(2825) ||
         this.chart.chartType == StringTable.INSTANCE.get(2821) &&
         ((BarChart) this.chart).getBarType() == 2) {
          // Each series gets a floor line and a wall line offset by its share of the depth.
          // Example: depth (12, 8) with 3 series gives offsets (0, 0), (4, 2) and (8, 5) after
          // truncation.
          double anglex = (((double) depth3dPoint.x) / this.chart.getSeriesCount()) * i;
          double angley = (((double) depth3dPoint.y) / this.chart.getSeriesCount()) * i;
          g.drawLine(bounds.x - (int)anglex, bounds.y + bounds.height - (int)angley, bounds.x
           + bounds.width - (int)anglex, bounds.y + bounds.height - (int)angley);
          g.drawLine(bounds.x - (int)anglex, bounds.y - (int)angley, bounds.x -
           (int)anglex, bounds.y + bounds.height - (int)angley);
        }
      }
    }
    // paint custom valueLines
    if (custom != null) {
      for (int i = 0; i < custom.length; i++) {
        // check for line color
        Color lineColor = gridColor;
        // A custom line takes its colour from the same index of the colour array when one is set,
        // otherwise the default grid line colour.
        if (customColors != null && customColors.length > i && customColors[i]
         != null) {
          lineColor = customColors[i];
        }
        // Custom lines are sample-axis values drawn dashed, which lets them show regardless of
        // label room.
        paintValueLine(g, grid, bounds, custom[i], lineColor,
         null, null, true, true, 0, HORIZONTAL);
      }
    }
    // get axis label value
    String label = null;
    // Range titles use the same per-range key scheme as calculateRangeBounds, which reserved room
    // for them.
    if (whichRange == 0) {
      label = getLabel(StringTable.INSTANCE.get(2941));
    } else if (whichRange > 0) {
      label = getLabel(StringTable.INSTANCE.get(2956) + (whichRange + 1));
    }
    // paint label if any
    if (label != null) {
      //get font metrics and set font
      f = getFont(StringTable.INSTANCE.get(2972));
      fm = getFontMetrics(f);
      g.setFont(f);
      g.setColor(borderColor);
      // Only vertical alignment rotates the title.
      int rangeAngle = whichRange == 0 ? getLabelAngle(StringTable.INSTANCE.get(2991)) :
       getLabelAngle(StringTable.INSTANCE.get(3011) + (whichRange + 1));
      int angle = gridAlignment == VERTICAL ? rangeAngle : 0;
      Dimension source = getLabelSize(label, fm);
      Dimension dest = getAngledLabelSize(source, angle);
      int w = 0, h = 0;
      if (gridAlignment == VERTICAL) {
        if (rangePos == 0) {
          // Left title: placed left of the tick text by the range text width plus 9 px, 6 px more
          // past an adjuster on that side, and shifted by the depth in 3D.
          int r = getRangeWidth(grid, whichRange, true, true);
          w = rangeBounds[whichRange].x + rangeBounds[whichRange].width - dest.width -
           r - 9;
          if (rangeAdjOn && grid.getAdjusterPosition(whichRange) == rangePos) {
            w -= 6;
          }
          if (display3dOn) {
            w -= depth3dPoint.x;
          }
        } else {
          // Right title: placed past the tick text and any adjuster on that side.
          int r = getRangeWidth(grid, whichRange, true, true);
          w = rangeBounds[whichRange].x + r + 9;
          if (rangeAdjOn && grid.getAdjusterPosition(whichRange) == rangePos) {
            w += 6;
          }
        }
        // Vertically centred on the plot; unrotated text adds the ascent because drawing is by
        // baseline.
        h = bounds.y + bounds.height / 2 - dest.height / 2;
        if (angle % 180 == 0) {
          h += fm.getAscent();
        }
        h -= display3dOn && rangePos == 0 ? depth3dPoint.y : 0;
      } else {
        // Horizontal: centred on the plot width, below a position-0 strip's text or above a
        // position-1 strip's text.
        w = bounds.x + bounds.width / 2 - dest.width / 2;
        if (rangePos == 0) {
          h = rangeBounds[whichRange].y + 5 + getRangeWidth(grid, whichRange,
           true, true) + (angle % 180 == 0 ? fm.getMaxAscent() - 3 : 0);
          if (rangeAdjOn && grid.getAdjusterPosition(whichRange) == rangePos) {
            h += 6;
          }
        } else {
          h = rangeBounds[whichRange].y + rangeBounds[whichRange].height -
           7 - getRangeWidth(grid, whichRange, true, true);
          if (rangeAdjOn && grid.getAdjusterPosition(whichRange) == rangePos) {
            h -= 6;
          }
        }
        h = display3dOn && rangePos == 0 ? h - depth3dPoint.y : h;
        w = display3dOn && rangePos == 0 ? w - depth3dPoint.x : w;
      }
      // paint label
      this.paintLabel(g, label, w, h, source, 0, angle, false);
    }
  }

  /**
   * Draws a groove along the strip with a thumb that spans the current part of the full range, and
   * stores the thumb rectangle in rangeAdjusterBounds for handleAdjusters.
   */
  private void paintRangeAdjuster(Graphics g, Grid grid, Rectangle bounds, int whichRange) {
    whichRange = Math.max(0, whichRange);
    boolean rangeOn = grid.isRangeOn(whichRange);
    boolean rangeAdjOn = grid.isRangeAdjusterOn(whichRange);
    // Needs a visible range with its adjuster on and a strip; otherwise nothing is drawn and the
    // old hit rectangle is kept.
    if (!(rangeOn && rangeAdjOn && whichRange < rangeBounds.length)) {
      return;
    }
    if (rangeBounds[whichRange] == null) {
      return;
    }
    // range adjuster
    int adjustedRange = grid.getRangeAdjusted(whichRange);
    // An adjuster can show another range's window; -1 means it shows its own range.
    if (adjustedRange == -1) {
      adjustedRange = whichRange;
    }
    double upperRange = grid.getRange(adjustedRange);
    double lowerRange = grid.getLowerRange(adjustedRange);
    double upperAdj = grid.getCurrentRange(adjustedRange);
    double lowerAdj = grid.getCurrentLowerRange(adjustedRange);
    int rangePos = grid.getRangePosition(adjustedRange);
    // With more than two ranges the adjuster side follows range 0's side, and range 0's adjuster
    // moves to the plot edge on that side.
    int adjPos = grid.getRangeAdjusterPosition();
    Rectangle rangeRect = rangeBounds[whichRange];
    // check alignment
    if (gridAlignment == VERTICAL) {
      // get edge coords
      int y = rangeRect.y;
      // Other ranges' grooves run 5 px inside the strip edge that faces the plot.
      int x = rangePos == 0 ?
       rangeRect.x + rangeRect.width - 5 - (display3dOn ? depth3dPoint.x : 0) :
       rangeRect.x + 5;
      y -= rangePos == 0 && display3dOn ? depth3dPoint.y : 0;
      // override position if enabled
      if (grid.getRangeCount() > 2) {
        adjPos = grid.getRangePosition(0);
      }
      // check alignment of left range
      if (whichRange == 0) {
        if (adjPos == 0) {
          x = bounds.x - 5 - (display3dOn ? depth3dPoint.x : 0);
          y = rangeRect.y - (display3dOn ? depth3dPoint.y : 0);
        } else {
          x = bounds.x + bounds.width + 5;
          y = rangeRect.y;
        }
      }
      // paint top line
      g.setColor(this.chart.getBackground().darker());
      // A dark line and a light line side by side form the groove.
      g.drawLine(x, y, x, y + rangeBounds[whichRange].height);
      g.setColor(this.chart.getBackground().brighter());
      g.drawLine(x + 1, y, x + 1, y + rangeBounds[whichRange].height);
      // paint range adjuster
      double upperFactor = 0.00;
      double lowerFactor = 0.00;
      // Factors give where the current bounds lie within the full range; a zero-span range leaves
      // both at 0.
      if (upperRange - lowerRange != 0) {
        upperFactor = ((upperAdj - lowerRange) / (upperRange - lowerRange));
        lowerFactor = ((lowerAdj - lowerRange) / (upperRange - lowerRange));
      }
      // Example: full 0..100, current 20..60, strip y 50, height 200 give upper y 130 and lower y
      // 210, so the thumb is 80 px tall.
      int upperHeight = (int) Math.round(y + rangeRect.height - upperFactor * rangeRect.height);
      int lowerHeight = (int) Math.round(y + rangeRect.height - lowerFactor * rangeRect.height);
      // paint range adjuster
      rangeAdjusterBounds[whichRange].setBounds(x - 3, upperHeight, 7, lowerHeight - upperHeight);
      // The hit rectangle is 1 px wider than the painted box; the grey and white marks are the
      // grips for the two ends.
      paintBox(g, Color.lightGray, x - 3, upperHeight, 6, lowerHeight - upperHeight, false);
      g.setColor(Color.gray);
      g.drawLine(x - 2, upperHeight + 2, x + 2, upperHeight + 2);
      g.setColor(Color.white);
      g.drawLine(x - 2, lowerHeight - 2, x + 2, lowerHeight - 2);
    } else {
      // get edge coords
      int x = rangeRect.x;
      // Horizontal grooves run 5 px inside the strip edge that faces the plot.
      int y = rangePos == 0 ?
       rangeRect.y + 5 :
       rangeRect.y + rangeRect.height - 5;
      x -= rangePos == 0 && display3dOn ? depth3dPoint.x : 0;
      // override position if enabled
      if (grid.getRangeCount() > 2) {
        adjPos = grid.getRangePosition(0);
      }
      // check alignment of left range
      if (whichRange == 0) {
        if (adjPos == 0) {
          x = rangeRect.x - (display3dOn ? depth3dPoint.x : 0);
          y = bounds.y + bounds.height + 5 - (display3dOn ? depth3dPoint.y : 0);
        } else {
          x = rangeRect.x;
          y = bounds.y - 5;
        }
      }
      // paint top line
      g.setColor(this.chart.getBackground().darker());
      g.drawLine(x, y, x + rangeRect.width, y);
      g.setColor(this.chart.getBackground().brighter());
      g.drawLine(x, y + 1, x + rangeRect.width, y + 1);
      // paint range adjuster
      double upperFactor = 0.00;
      double lowerFactor = 0.00;
      if (upperRange - lowerRange != 0) {
        upperFactor = ((upperAdj - lowerRange) / (upperRange - lowerRange));
        lowerFactor = ((lowerAdj - lowerRange) / (upperRange - lowerRange));
      }
      // Here the lower factor gives the left edge and the upper factor the right edge, because
      // values grow to the right. Example: strip x 100, width 300, current 20..60 of 0..100 give
      // 160 and 280.
      int upperWidth = (int) Math.round(x + lowerFactor * rangeRect.width);
      int lowerWidth = (int) Math.round(x + upperFactor * rangeRect.width);
      // set adjuster bounds
      rangeAdjusterBounds[whichRange].setBounds(upperWidth, y - 3,
       lowerWidth - upperWidth, 7);
      paintBox(g, Color.lightGray, upperWidth, y - 3, lowerWidth - upperWidth, 6,
       false);
      g.setColor(Color.gray);
      g.drawLine(upperWidth + 2, y - 2, upperWidth + 2, y + 2);
      g.setColor(Color.white);
      g.drawLine(lowerWidth - 2, y - 2, lowerWidth - 2, y + 2);
    }
  }

  /**
   * Draws the track with 8 px arrow buttons at both ends and a thumb whose position and length
   * follow the scroller factors, recording the track, usable length and grip positions for hit
   * testing.
   */
  private void paintSampleScroller(Graphics g, Rectangle bounds) {
    // check alignment
    if (gridAlignment == VERTICAL) {
      // Vertical: the track runs under the plot, shifted by the depth in 3D.
      int x = bounds.x, y = bounds.y + bounds.height + 1;
      if (display3dOn) {
        x -= depth3dPoint.x;
        y -= depth3dPoint.y;
      }
      // set scroller bounds
      sampleScrollerBounds.x = x;
      // The track rectangle is stored before drawing so a press can be matched against it.
      sampleScrollerBounds.y = y;
      sampleScrollerBounds.height = 8;
      sampleScrollerBounds.width = bounds.width;
      // paint scroller
      g.setColor(this.chart.getBackground().darker());
      g.drawLine(x, y + 4, x + sampleScrollerBounds.width, y + 4);
      g.setColor(this.chart.getBackground().brighter());
      g.drawLine(x, y + 5, x + sampleScrollerBounds.width, y + 5);
      // paint left button
      paintBox(g, Color.lightGray, x, y, 8, 8, leftPushed);
      // A pushed button draws its arrow 1 px to the right.
      x += leftPushed ? 1 : 0;
      g.setColor(Color.black);
      g.drawLine(x + 3, y + 4, x + 3, y + 4);
      g.drawLine(x + 4, y + 3, x + 4, y + 5);
      g.drawLine(x + 5, y + 2, x + 5, y + 6);
      // paint right button
      x = sampleScrollerBounds.x + sampleScrollerBounds.width - 8;
      // The right button occupies the last 8 px of the track.
      paintBox(g, Color.lightGray, x, y, 8, 8, rightPushed);
      x += rightPushed ? 1 : 0;
      g.setColor(Color.black);
      g.drawLine(x + 3, y + 2, x + 3, y + 6);
      g.drawLine(x + 4, y + 3, x + 4, y + 5);
      g.drawLine(x + 5, y + 4, x + 5, y + 4);
      // get scroller space
      sampleScrollerSpace = sampleScrollerBounds.width - 18 - 8;
      // paint area
      int leftOffset = (int) Math.round(leftScrollerFactor * sampleScrollerSpace);
      // Example: plot x 40, width 300 give a usable length of 274. With factors 0.25 the left
      // offset is 69, so the thumb starts at 49 + 69 = 118, is 274 + 8 - 69 - 69 = 144 wide, and
      // ends at 262.
      x = bounds.x + 8 + 1;
      x = display3dOn ? x - depth3dPoint.x : x;
      leftOffset += x;
      int rightOffset = (int) Math.round(rightScrollerFactor * sampleScrollerSpace);
      int width = sampleScrollerSpace + 8 - rightOffset - (leftOffset - x);
      // Grip positions are kept for handleAdjusters, which treats 2 px at each thumb end as grips.
      leftAdjusterPos = leftOffset;
      rightAdjusterPos = leftAdjusterPos + width;
      // paint left and right area edges
      paintBox(g, Color.lightGray, leftOffset, y, width, 8, false);
      g.setColor(Color.gray);
      g.drawLine(leftOffset + 2, y + 1, leftOffset + 2, y + 7);
      g.setColor(Color.white);
      g.drawLine(leftOffset + width - 2, y + 1, leftOffset + width - 2, y + 7);
    } else {
      // Horizontal: the same track runs down the left side of the plot, with the first button at
      // the top.
      int x = bounds.x - 10, y = bounds.y;
      if (display3dOn) {
        x -= depth3dPoint.x;
        y -= depth3dPoint.y;
      }
      // set scroller bounds
      sampleScrollerBounds.x = x;
      sampleScrollerBounds.y = y;
      sampleScrollerBounds.height = bounds.height;
      sampleScrollerBounds.width = 7;
      // paint scroller
      g.setColor(this.chart.getBackground().darker());
      g.drawLine(x + 4, y, x + 4, y + sampleScrollerBounds.height);
      g.setColor(this.chart.getBackground().brighter());
      g.drawLine(x + 5, y, x + 5, y + sampleScrollerBounds.height);
      // paint left button
      paintBox(g, Color.lightGray, x, y, 8, 8, leftPushed);
      y += leftPushed ? 1 : 0;
      g.setColor(Color.black);
      g.drawLine(x + 4, y + 3, x + 4, y + 3);
      g.drawLine(x + 3, y + 4, x + 5, y + 4);
      g.drawLine(x + 2, y + 5, x + 6, y + 5);
      // paint right button
      y = sampleScrollerBounds.y + sampleScrollerBounds.height - 8;
      paintBox(g, Color.lightGray, x, y, 8, 8, rightPushed);
      y += rightPushed ? 1 : 0;
      g.setColor(Color.black);
      g.drawLine(x + 4, y + 5, x + 4, y + 5);
      g.drawLine(x + 3, y + 4, x + 5, y + 4);
      g.drawLine(x + 2, y + 3, x + 6, y + 3);
      // get scroller space
      sampleScrollerSpace = sampleScrollerBounds.height - 18 - 8;
      // paint area
      int leftOffset = (int) Math.round(leftScrollerFactor * sampleScrollerSpace);
      y = bounds.y + 8 + 1;
      y = display3dOn ? y - depth3dPoint.y : y;
      leftOffset += y;
      int rightOffset = (int) Math.round(rightScrollerFactor * sampleScrollerSpace);
      // Thumb length follows the same formula as the vertical case, measured in y.
      int height = sampleScrollerSpace + 8 - rightOffset - (leftOffset - y);
      leftAdjusterPos = leftOffset;
      rightAdjusterPos = leftAdjusterPos + height;
      // paint left and right area edges
      paintBox(g, Color.lightGray, x, leftOffset, 8, height, false);
      g.setColor(Color.gray);
      g.drawLine(x + 1, leftOffset + 2, x + 7, leftOffset + 2);
      g.setColor(Color.white);
      g.drawLine(x + 1, leftOffset + height - 2, x + 7, leftOffset + height - 2);
    }
  }

  /**
   * Draws one grid line and its label. alignment says whether value is a range value (VERTICAL) or
   * a sample-axis value (HORIZONTAL). When it matches the grid alignment the line runs across the
   * plot at a y coordinate, otherwise at an x coordinate. Lines are skipped when their label would
   * crowd the strip ends, unless dashed or at a range endpoint.
   */
  private void paintValueLine(Graphics graphics, Grid grid, Rectangle bounds, double value, Color color,
   String label, Color labelBorderColor, boolean paintLine, boolean dashed, int whichRange,
   int alignment) {
    // mark is the value's fraction of its axis, 0 at the lower end and 1 at the upper.
    double mark = 0.00;
    int rangePosition = grid.getRangePosition(whichRange);
    int rangeAdjusterPos = grid.getAdjusterPosition(whichRange);
    int targetLabelsPos = grid.getTargetLabelsPosition();
    double upperRange = grid.getCurrentRange(whichRange);
    double lowerRange = grid.getCurrentLowerRange(whichRange);
    // Sample-axis bounds of the whole data, before scrolling.
    double upperSampleRange = grid.rightSampleAxisRange;
    double lowerSampleRange = grid.leftSampleAxisRange;
    Rectangle rangeRect = rangeBounds[whichRange];
    // get range clip height
    if (alignment == VERTICAL) {
      whichRange = Math.max(0, Math.min(grid.getRangeCount() - 1, whichRange));
      // A zero-span range leaves mark at 0.
      if (upperRange - lowerRange != 0) {
        mark = (value - lowerRange) / (upperRange - lowerRange);
      }
    } else if (alignment == HORIZONTAL) {
      // Sample values are mapped through the visible part of the data. Example: samples 0..10 over
      // data x 0 width 600 with the plot at x 150 width 300 give a visible 2.5..7.5, so value 5
      // has mark 0.5.
      Rectangle chartRect = getDataBounds(grid);
      // get sample bounds
      double upperSample = 0.00;
      double lowerSample = 0.00;
      if (gridAlignment == VERTICAL) {
        // modify clips as well
        lowerSample = ((double) (bounds.x - chartRect.x) / (double) chartRect.width) *
         (upperSampleRange - lowerSampleRange) + lowerSampleRange;
        upperSample = ((double) (bounds.width + bounds.x - chartRect.x) / (double) chartRect.width) *
         (upperSampleRange - lowerSampleRange) + lowerSampleRange;
      } else {
        // modify clips as well
        lowerSample = ((double) (bounds.y - chartRect.y) / (double) chartRect.height) *
         (upperSampleRange - lowerSampleRange) + lowerSampleRange;
        upperSample = ((double) (bounds.height + bounds.y - chartRect.y) / (double) chartRect.height) *
         (upperSampleRange - lowerSampleRange) + lowerSampleRange;
      }
      // check location of pnt
      mark = (value - lowerSample) / (upperSample - lowerSample);
    }
    //get font metrics and values precision
    int height = graphics.getFontMetrics().getHeight();
    // Line height and descent set how much room a label needs around its line.
    int desc = graphics.getFontMetrics().getDescent();
    int labelSize = label != null ? graphics.getFontMetrics().stringWidth(label) : 0;
    int lblPositionCheck = rangePosition;
    // check if target has special label position
    if (dashed && whichRange == 0 && targetLabelsPos != -1) {
      // Target lines on range 0 can put their labels on the target side instead of the range side.
      lblPositionCheck = targetLabelsPos;
    }
    //paint line
    if (gridAlignment == VERTICAL && alignment == VERTICAL ||
     gridAlignment == HORIZONTAL && alignment == HORIZONTAL) {
      // Higher values sit higher. Example: strip y 50, height 200, mark 0.25 give y 200. Points on
      // the strip edges count as outside.
      int y = (int) Math.round(rangeRect.y + rangeRect.height - mark * rangeRect.height);
      // A label fits when half a line plus half the descent stays clear of both strip edges; zero
      // on the range axis is treated as fitting.
      boolean insideRange = y > rangeRect.y && y < rangeRect.y + rangeRect.height;
      // enough space for the label, zero always fits
      boolean enoughSpace = y - height / 2 > rangeRect.y + desc / 2 &&
       y + height / 2 < rangeRect.y + rangeRect.height - desc / 2 ||
       alignment == VERTICAL && value == 0;
      // check adjust line
      if (alignment == HORIZONTAL) {
        // Sample values in horizontal alignment run down from the plot top, and any point inside
        // the plot counts as fitting.
        y = (int) Math.round(bounds.y + mark * bounds.height);
        // check position for can paint again
        insideRange = y > bounds.y && y < bounds.y + bounds.height;
        enoughSpace = y - height / 2 > bounds.y + desc / 2 &&
         y + height / 2 < bounds.y + bounds.height - desc / 2 ||
         y > bounds.y && y < bounds.y + bounds.height;
      }
      // upper and lower range are always painted
      if (insideRange && (enoughSpace || dashed) ||
       alignment == VERTICAL && (value == lowerRange || value == upperRange)) {
        // paint line
        if (paintLine) {
          // set color
          graphics.setColor(color);
          // draw line
          graphics.drawLine(bounds.x + 1, y, bounds.x + bounds.width - 1, y);
          // The line stops 1 px inside the border; in 3D it continues diagonally onto the back
          // wall.
          if (display3dOn) {
            graphics.drawLine(bounds.x, y,
             bounds.x - depth3dPoint.x, y - depth3dPoint.y);
          }
        }
        // check for valueLines
        if (label != null) {
          // set label color and calculate offset
          y = y - (display3dOn && lblPositionCheck == LEFT ? depth3dPoint.y : 0);
          // In 3D, left labels follow the back plane and move up by the depth.
          int w = 0, h = y;
          //set color
          graphics.setColor(labelBorderColor);
          // get label position
          if (lblPositionCheck == LEFT) {
            // Left labels end 4 px before a 3 px tick at the strip's inner edge, or at the plot
            // edge for range 0 targets, with 6 px more when an adjuster sits on that side.
            int edge = rangeRect.x + rangeRect.width - (display3dOn ? depth3dPoint.x : 0);
            if (dashed && whichRange == 0) {
              edge = bounds.x - (display3dOn ? depth3dPoint.x : 0);
            }
            // draw little line going out of region boundaries
            graphics.drawLine(edge, y, edge - 3, y);
            edge -= labelSize + 4;
            w = edge;
            if (grid.isRangeAdjusterOn(whichRange) &&
             rangeAdjusterPos == lblPositionCheck) {
              w -= 6;
            }
          } else {
            // Right labels start 5 px past a 2 px tick, 7 px further when an adjuster is there,
            // including range 1 when range 0's adjuster is on the right.
            int edge = rangeRect.x;
            if (dashed && whichRange == 0) {
              edge = bounds.x + bounds.width;
            }
            // draw little line going out of region boundaries
            graphics.drawLine(edge, y, edge + 2, y);
            edge += 5;
            // check range 2 position as well
            if (whichRange == 1 && grid.isRangeAdjusterOn(0) &&
             rangeAdjusterPos == RIGHT ||
             grid.isRangeAdjusterOn(whichRange) && rangeAdjusterPos == lblPositionCheck) {
              edge += 7;
            }
            w = edge;
          }
          // get string value and 
          // check position
          y = h + (height - graphics.getFontMetrics().getAscent()) + 1;
          // clear clip
          graphics.setClip(0, 0, 32767, 32767);
          // The clip is reset first so a floor clip left by earlier band painting does not cut off
          // labels. The baseline is placed from the line: with height 16 and ascent 12 it is 5 px
          // below the line.
          graphics.drawString(label, w, y);
        }
      }
    } else {
      // This branch draws a line across the plot at an x coordinate; endpoint labels are formatted
      // so the label can be kept clear of them.
      String startLabel = null, endLabel = null;
      if (whichRange == 0) {
        startLabel = getLabel(StringTable.INSTANCE.get(2716));
        endLabel = getLabel(StringTable.INSTANCE.get(2733));
      } else {
        startLabel = getLabel(StringTable.INSTANCE.get(2904) + (whichRange + 1));
        endLabel = getLabel(StringTable.INSTANCE.get(2922) + (whichRange + 1));
      }
      String labelUpper = null, labelLower = null;
      labelUpper = chart.formatRangeNumber(whichRange, upperRange);
      labelLower = chart.formatRangeNumber(whichRange, lowerRange);
      // get x of range line
      labelUpper = startLabel != null && startLabel.length() > 0 ? startLabel + labelUpper : labelUpper;
      labelLower = startLabel != null && startLabel.length() > 0 ? startLabel + labelLower : labelLower;
      labelUpper = endLabel != null && endLabel.length() > 0 ? labelUpper + endLabel : labelUpper;
      labelLower = endLabel != null && endLabel.length() > 0 ? labelLower + endLabel : labelLower;
      // get x
      int x = (int) (whichRange == 0 &&
       value == 0 ? zeroLine[whichRange] : Math.round(rangeRect.x + mark * rangeRect.width));
      // Range 0's zero uses the precomputed zeroLine position, so calculateZeroLines has to have
      // run; other values map linearly across the strip.
      boolean insideRange = x > rangeRect.x && x < rangeRect.x + rangeRect.width;
      // enough space for the label, zero always fits
      boolean enoughSpace = x - labelSize / 2 > rangeRect.x + graphics.getFontMetrics().
       stringWidth(labelLower) / 2 && x + labelSize / 2 < rangeRect.x + rangeRect.width -
       graphics.getFontMetrics().
       stringWidth(labelUpper) / 2 ||
       alignment == VERTICAL && value == 0;
      // check x
      if (alignment == HORIZONTAL) {
        // Sample values in vertical alignment map across the plot width, and any point inside it
        // counts as fitting.
        x = (int) Math.round(bounds.x + mark * bounds.width);
        // check position for can paint again
        insideRange = x > bounds.x && x < bounds.x + bounds.width;
        enoughSpace = x - labelSize / 2 > bounds.x + graphics.getFontMetrics().
         stringWidth(labelLower) / 2 && x + labelSize / 2 < bounds.x + bounds.width -
         graphics.getFontMetrics().
         stringWidth(labelUpper) / 2 ||
         x > bounds.x && x < bounds.x + bounds.width;
      }
      // paint line if within range
      if (insideRange && (enoughSpace || dashed) ||
       alignment == VERTICAL && (value == lowerRange || value == upperRange)) {
        // paint gridline
        if (paintLine) {
          // set color
          graphics.setColor(color);
          // draw line
          graphics.drawLine(x, bounds.y + 1, x, bounds.y + bounds.height - 1);
          // The line stops 1 px inside the border and, in 3D, continues diagonally from the floor
          // edge toward the back.
          if (display3dOn) {
            graphics.drawLine(x, bounds.y + bounds.height, x -
             depth3dPoint.x, bounds.y + bounds.height - depth3dPoint.y);
          }
        }
        //paint labels if any
        if (label != null) {
          //set label color
          graphics.setColor(labelBorderColor);
          // get label position
          int w = x - (display3dOn && lblPositionCheck == LEFT ? depth3dPoint.x : 0);
          // Labels are centred on the line; in 3D left labels move by the depth.
          int h = 0;
          if (lblPositionCheck == LEFT) {
            // Position 0 labels go one line below a 3 px tick at the strip top, or at the plot
            // bottom for range 0 targets; target labels drop a second line when range labels share
            // that side, and 6 px more past an adjuster.
            int edge = rangeRect.y - (display3dOn ? depth3dPoint.y : 0);
            if (dashed && whichRange == 0) {
              edge = bounds.y + bounds.height - (display3dOn ? depth3dPoint.y : 0);
            }
            // draw little line going out of region boundaries
            graphics.drawLine(w, edge, w, edge + 3);
            edge += graphics.getFontMetrics().getHeight();
            // make room for the range labels
            if (dashed && grid.isRangeLabelsOn(whichRange) &&
             lblPositionCheck == grid.getRangePosition(whichRange)) {
              edge += graphics.getFontMetrics().getHeight();
            }
            h = edge;
            if (grid.isRangeAdjusterOn(whichRange) &&
             rangeAdjusterPos == lblPositionCheck) {
              h += 6;
            }
          } else {
            // Position 1 labels sit 5 px above the strip bottom or the plot top, lifted a line for
            // range labels on that side and 6 px for an adjuster.
            int edge = rangeRect.y + rangeRect.height;
            if (dashed && whichRange == 0) {
              edge = bounds.y;
            }
            // draw little line going out of region boundaries
            graphics.drawLine(w, edge, w, edge - 3);
            edge -= 5;
            // make room for the range labels
            if (dashed && grid.isRangeLabelsOn(whichRange) &&
             lblPositionCheck == grid.getRangePosition(whichRange)) {
              edge -= graphics.getFontMetrics().getHeight();
            }
            // check for other range as well
            if (whichRange == 1 && grid.isRangeAdjusterOn(0) &&
             rangeAdjusterPos == RIGHT ||
             grid.isRangeAdjusterOn(whichRange) && rangeAdjusterPos == lblPositionCheck) {
              edge -= 6;
            }
            h = edge;
          }
          // draw label
          graphics.drawString(label, w - labelSize / 2,
           h);
        }
      }
    }
  }

  /**
   * Fills the span between two values with the alternate background. Range values (VERTICAL) are
   * clamped to the current range and filled across the plot plus a 3D wall strip; sample values
   * (HORIZONTAL) only shade the 3D floor. A NaN bound paints nothing.
   */
  private void fillValueBand(Graphics g, Grid grid, Rectangle bounds,
   double upperVal, double lowerVal, int range, int alignment) {
    if (new Double(upperVal).isNaN() || new Double(lowerVal).isNaN()) {
      return;
    }
    // check alignment
    g.setColor(this.chart.getAlternateChartBackground());
    // range indexes rangeBounds, so it has to be a range with a strip.
    if (alignment == VERTICAL) {
      // check rangeBounds
      Rectangle rangeRect = rangeBounds[range];
      double upperRange = grid.getCurrentRange(range);
      double lowerRange = grid.getCurrentLowerRange(range);
      // Clamping keeps bands that start above or end below the visible range inside the strip,
      // whichever direction the range runs.
      if (upperRange > lowerRange) {
        upperVal = Math.min(Math.max(upperVal, lowerRange), upperRange);
        lowerVal = Math.min(Math.max(lowerVal, lowerRange), upperRange);
      } else {
        upperVal = Math.min(Math.max(upperVal, upperRange), lowerRange);
        lowerVal = Math.min(Math.max(lowerVal, upperRange), lowerRange);
      }
      // get mark
      double mark = (upperVal - lowerRange) / (upperRange - lowerRange);
      // get width
      if (gridAlignment == VERTICAL) {
        // Example: range 0..100, strip y 50, height 200, band 90..80 give y 70 and 90, so a 20 px
        // band is filled from y 70.
        int y = (int) Math.round(rangeRect.y + rangeRect.height - mark * rangeRect.height);
        double lmark = (lowerVal - lowerRange) / (upperRange - lowerRange);
        int ly = (int) Math.round(rangeRect.y + rangeRect.height - lmark * rangeRect.height);
        g.fillRect(bounds.x, Math.min(y, ly), bounds.width, Math.abs(ly - y));
        // The matching wall strip is drawn from the plot's left edge back along the depth.
        if (this.chart.is3DModeOn()) {
          Polygon out = new Polygon();
          out.addPoint(bounds.x, y);
          out.addPoint(bounds.x, ly);
          out.addPoint(bounds.x - depth3dPoint.x, ly - depth3dPoint.y);
          out.addPoint(bounds.x - depth3dPoint.x, y - depth3dPoint.y);
          g.fillPolygon(out);
        }
      } else {
        // Range values in horizontal alignment become x positions, with a floor strip in 3D.
        int x = (int) Math.round(rangeRect.x + mark * rangeRect.width);
        double lmark = (lowerVal - lowerRange) / (upperRange - lowerRange);
        int lx = (int) Math.round(rangeRect.x + lmark * rangeRect.width);
        g.fillRect(Math.min(x, lx), bounds.y, Math.abs(lx - x), bounds.height);
        if (this.chart.is3DModeOn()) {
          Polygon out = new Polygon();
          out.addPoint(x, bounds.y + bounds.height);
          out.addPoint(lx, bounds.y + bounds.height);
          out.addPoint(lx - depth3dPoint.x, bounds.y + bounds.height - depth3dPoint.y);
          out.addPoint(x - depth3dPoint.x, bounds.y + bounds.height - depth3dPoint.y);
          g.fillPolygon(out);
        }
      }
    } else {
      // Sample bounds are mapped through the visible sample window the same way paintValueLine
      // does.
      Rectangle chartRect = getDataBounds(grid);
      // get sample bounds
      double upperSampleRange = grid.rightSampleAxisRange;
      double lowerSampleRange = grid.leftSampleAxisRange;
      double upperSample = 0.00;
      double lowerSample = 0.00;
      if (gridAlignment == VERTICAL) {
        // modify clips as well
        lowerSample = ((double) (bounds.x - chartRect.x) / (double) chartRect.width) *
         (upperSampleRange - lowerSampleRange) + lowerSampleRange;
        upperSample = ((double) (bounds.width + bounds.x - chartRect.x) / (double) chartRect.width) *
         (upperSampleRange - lowerSampleRange) + lowerSampleRange;
      } else {
        // modify clips as well
        lowerSample = ((double) (bounds.y - chartRect.y) / (double) chartRect.height) *
         (upperSampleRange - lowerSampleRange) + lowerSampleRange;
        upperSample = ((double) (bounds.height + bounds.y - chartRect.y) / (double) chartRect.height) *
         (upperSampleRange - lowerSampleRange) + lowerSampleRange;
      }
      // check location of pnt
      double mark = (upperVal - lowerSample) / (upperSample - lowerSample);
      double lMark = (lowerVal - lowerSample) / (upperSample - lowerSample);
      // fill in area
      if (gridAlignment == VERTICAL) {
        // Only the floor polygon is filled, and only in 3D mode; the plot face itself is not
        // shaded for sample bands.
        int x = (int) Math.round(bounds.x + mark * bounds.width);
        int lx = (int) Math.round(bounds.x + lMark * bounds.width);
        // do polygon for right
        Polygon p = new Polygon();
        if (this.chart.is3DModeOn()) {
          p.addPoint(x, bounds.y + bounds.height);
          p.addPoint(lx, bounds.y + bounds.height);
          p.addPoint(lx - depth3dPoint.x, bounds.y + bounds.height - depth3dPoint.y);
          p.addPoint(x - depth3dPoint.x, bounds.y + bounds.height - depth3dPoint.y);
          g.fillPolygon(p);
        }
      } else {
        int y = (int) Math.round(bounds.y + mark * bounds.height);
        int ly = (int) Math.round(bounds.y + lMark * bounds.height);
        // do polygon for right
        Polygon p = new Polygon();
        if (this.chart.is3DModeOn()) {
          p.addPoint(bounds.x, y);
          p.addPoint(bounds.x, ly);
          p.addPoint(bounds.x - depth3dPoint.x, ly - depth3dPoint.y);
          p.addPoint(bounds.x - depth3dPoint.x, y - depth3dPoint.y);
          g.fillPolygon(p);
        }
      }
    }
  }

  /**
   * Draws a small minus button in the plot's top-left corner (shifted by the depth) in vertical
   * alignment, or 16 px from the top-right in horizontal, only when isZoomed reports a zoom.
   * handleZoom hit-tests the same corner.
   */
  protected void paintZoomOutButton(Graphics g, Grid grid, Rectangle bounds) {
    int x = 0, y = 0;
    if (isZoomed(grid)) {
      x = bounds.x + 8;
      y = bounds.y + 8;
      // 3d mode
      if (display3dOn) {
        x -= depth3dPoint.x;
        y -= depth3dPoint.y;
      }
      // check alignment
      if (gridAlignment == HORIZONTAL) {
        x = bounds.x + bounds.width - 16;
        y = bounds.y + 8;
      }
      // Drawn pushed while zoomOutPushed is set, between press and release.
      paintBox(g, Color.lightGray, x, y, 8, 8, zoomOutPushed);
      g.setColor(Color.black);
      g.drawLine(x + 3, y + 4, x + 5, y + 4);
    }
  }

  /**
   * Hit-tests a mouse event against the adjuster thumbs and then the scroller, sets a cursor hint,
   * and drives the drag modes: press records the mode and start point, drag updates ranges or
   * scroller factors, release clears everything. Returns at once when no adjuster and no scroller
   * is on. The event has to be a MouseEvent.
   */
  final void handleAdjusters(Grid grid, AWTEvent evt) {
    int rCnt = grid.getRangeCount();
    boolean adjusterOn = false;
    for (int i = 0; i < grid.getRangeCount(); i++) {
      if (grid.isRangeAdjusterOn(i)) {
        adjusterOn = true;
      }
    }
    if (!adjusterOn && !grid.isSampleScrollerOn()) {
      return;
    }
    // Working flags for this event only; the fields keep the mode between events.
    int which_adjuster = -1;
    boolean upperAdjust = false;
    boolean lowerAdjust = false;
    boolean slide = false;
    boolean shouldSlide = false;
    boolean contain = false;
    boolean adjust_left = false;
    boolean adjust_right = false;
    insideLeftButton = false;
    insideRightButton = false;
    int sCnt = getSampleCount();
    int x = ((MouseEvent) evt).getX();
    int y = ((MouseEvent) evt).getY();
    // Vertical thumbs: the 4 px band at the top edge adjusts the upper value, the band at the
    // bottom edge the lower, and the body (3 px above to 1 px below) slides the window. The first
    // matching thumb wins; when none matches, all three flags end up false.
    if (gridAlignment == VERTICAL) {
      for (int i = 0; i < rangeAdjusterBounds.length; i++) {
        contain = x >= rangeAdjusterBounds[i].x && x <= rangeAdjusterBounds[i].x +
         rangeAdjusterBounds[i].width;
        contain = contain && y >= rangeAdjusterBounds[i].y - 3 && y <= rangeAdjusterBounds[i].y +
         rangeAdjusterBounds[i].height + 1;
        upperAdjust = y >= rangeAdjusterBounds[i].y - 1 && y <= rangeAdjusterBounds[i].y + 3;
        upperAdjust = upperAdjust && x >= rangeAdjusterBounds[i].x && x <= rangeAdjusterBounds[i].x +
         rangeAdjusterBounds[i].width;
        lowerAdjust = y >= rangeAdjusterBounds[i].y + rangeAdjusterBounds[i].height - 3 &&
         y <= rangeAdjusterBounds[i].y + rangeAdjusterBounds[i].height + 1;
        lowerAdjust = lowerAdjust && x >= rangeAdjusterBounds[i].x && x <= rangeAdjusterBounds[i].x +
         rangeAdjusterBounds[i].width;
        if (contain || upperAdjust || lowerAdjust) {
          which_adjuster = i;
          break;
        }
      }
    } else {
      // Horizontal thumbs: the left edge adjusts the lower value and the right edge the upper,
      // because values grow to the right.
      for (int i = 0; i < rangeAdjusterBounds.length; i++) {
        contain = y >= rangeAdjusterBounds[i].y && y <= rangeAdjusterBounds[i].y +
         rangeAdjusterBounds[i].height;
        contain = contain && x >= rangeAdjusterBounds[i].x - 1 && x <= rangeAdjusterBounds[i].x +
         rangeAdjusterBounds[i].width + 1;
        lowerAdjust = x >= rangeAdjusterBounds[i].x - 1 && x <= rangeAdjusterBounds[i].x + 2;
        lowerAdjust = lowerAdjust && y >= rangeAdjusterBounds[i].y && y <= rangeAdjusterBounds[i].y +
         rangeAdjusterBounds[i].height;
        upperAdjust = x >= rangeAdjusterBounds[i].x + rangeAdjusterBounds[i].width - 3 &&
         x <= rangeAdjusterBounds[i].x + rangeAdjusterBounds[i].width + 1;
        upperAdjust = upperAdjust && y >= rangeAdjusterBounds[i].y && y <= rangeAdjusterBounds[i].y +
         rangeAdjusterBounds[i].height;
        if (contain || upperAdjust || lowerAdjust) {
          which_adjuster = i;
          break;
        }
      }
    }
    // check sample scroller
    if (!contain) {
      // The scroller is only tested when no thumb body was hit. The arrow buttons take the first
      // and last 8 px, the grips 2 px at each thumb end, and the space between slides the window.
      if (gridAlignment == VERTICAL) {
        int left = sampleScrollerBounds.x;
        int right = sampleScrollerBounds.x + sampleScrollerBounds.width;
        shouldSlide = y >= sampleScrollerBounds.y && y <= sampleScrollerBounds.y +
         sampleScrollerBounds.height;
        shouldSlide = shouldSlide && x >= (left - 1) && x <= (right + 1);
        insideLeftButton = shouldSlide && x >= left && x <= (left + 8);
        insideRightButton = shouldSlide && x >= (right - 8) && x <= right;
        adjust_left = shouldSlide && x >= leftAdjusterPos && x <= leftAdjusterPos + 2;
        adjust_right = shouldSlide && x >= rightAdjusterPos - 2 && x <= rightAdjusterPos;
        slide = shouldSlide && x > leftAdjusterPos + 2 && x < rightAdjusterPos - 2;
      } else {
        int top = sampleScrollerBounds.y;
        int bottom = sampleScrollerBounds.y + sampleScrollerBounds.height;
        shouldSlide = x >= sampleScrollerBounds.x && x <= sampleScrollerBounds.x +
         sampleScrollerBounds.width;
        shouldSlide = shouldSlide && y >= (top - 1) && y <= (bottom + 1);
        insideLeftButton = shouldSlide && y >= top && y <= (top + 8);
        insideRightButton = shouldSlide && y >= (bottom - 8) && y <= bottom;
        adjust_left = shouldSlide && y >= leftAdjusterPos && y <= leftAdjusterPos + 2;
        adjust_right = shouldSlide && y >= rightAdjusterPos - 2 && y <= rightAdjusterPos;
        slide = shouldSlide && y > leftAdjusterPos + 2 && y < rightAdjusterPos - 2;
      }
    }
    // check upper or lower adjustment
    if ((upperAdjust || lowerAdjust) && contain) {
      // The cursor is only changed when something was hit; otherwise the previous hint stays.
      this.chart.new_cursor = gridAlignment == VERTICAL ? RESIZE_CURSOR : RESIZE_HOR_CURSOR;
    } else if (contain) {
      this.chart.new_cursor = HAND_CURSOR;
    } else if (adjust_left || adjust_right) {
      this.chart.new_cursor = gridAlignment == VERTICAL ? RESIZE_HOR_CURSOR : RESIZE_CURSOR;
    } else if (slide) {
      this.chart.new_cursor = HAND_CURSOR;
    }
    // act upon mouse event
    switch (evt.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        // check range upper or lower adjusterPosition
        this.adjustingUpper = upperAdjust && contain;
        // Exactly one thumb mode is set: an edge band means resizing, the rest of the body means
        // sliding.
        this.adjustingLower = lowerAdjust && contain;
        this.slidingAdjuster = contain && !upperAdjust && !lowerAdjust;
        this.adjusterIndex = which_adjuster;
        // Read here because a double click below resets the adjusted range or every range.
        int rAdjustRange = grid.getRangeAdjusted(adjusterIndex);
        // check sampleScroller
        this.leftPushed = insideLeftButton;
        this.rightPushed = insideRightButton;
        this.adjustingLeft = adjust_left;
        this.adjustingRight = adjust_right;
        this.slidingScroller = slide && !adjust_left && !adjust_right;
        // Start points along the range axis (adjusters) and the sample axis (scroller) for the
        // relative drags.
        lastAdjusterClick = gridAlignment == VERTICAL ? y : x;
        lastScrollerClick = gridAlignment == VERTICAL ? x : y;
        // check click time
        long clickTime = System.currentTimeMillis();
        // shouldSelect
        if (insideLeftButton || insideRightButton || slide ||
         contain || upperAdjust || lowerAdjust || adjust_right || adjust_left) {
          // A hit on any control keeps the press from also selecting chart items.
          this.chart.shouldSelect = false;
        }
        // if pressed left area
        if (insideLeftButton) {
          // One click moves the window by one sample. Example: data width 600 with 12 samples
          // gives 50 / 600 ≈ 0.083. The step is capped by what is left before the window, so no
          // factor goes negative.
          double factor = (double) (chartDataBounds.width / sCnt) / chartDataBounds.width;
          factor = gridAlignment == HORIZONTAL ?
           (double) (chartDataBounds.height / sCnt) / chartDataBounds.height : factor;
          double real = Math.min(factor, leftScrollerFactor);
          leftScrollerFactor -= real;
          rightScrollerFactor += real;
          // check scroller thread
          if (this.scrollerThread == null) {
            // Starts the auto-repeat thread unless one is already running; run waits 250 ms before
            // repeating.
            this.scrollerThread = new Thread(this);
            this.scrollerThread.start();
          }
        } else if (insideRightButton) {
          double factor = (double) (chartDataBounds.width / sCnt) / chartDataBounds.width;
          factor = gridAlignment == HORIZONTAL ?
           (double) (chartDataBounds.height / sCnt) / chartDataBounds.height : factor;
          double real = Math.min(factor, rightScrollerFactor);
          leftScrollerFactor += real;
          rightScrollerFactor -= real;
          // check scroller thread
          if (this.scrollerThread == null) {
            this.scrollerThread = new Thread(this);
            this.scrollerThread.start();
          }
        } else if (slide && !insideLeftButton && !insideRightButton) {
          // check if double clicked
          if (clickTime - lastClickTime < 350) {
            // A double click on the scroller thumb shows all samples again.
            leftScrollerFactor = 0;
            rightScrollerFactor = 0;
          }
        } else if (contain && !upperAdjust && !lowerAdjust) {
          // A double click on an adjuster thumb restores the full range: every range when the
          // adjuster is not tied to another one, otherwise that one range (set once per loop
          // pass).
          if (clickTime - lastClickTime < 350) {
            for (int i = 0; i < grid.getRangeCount(); i++) {
              int whichRange = rAdjustRange == -1 ? i : rAdjustRange;
              grid.setCurrentRange(whichRange, grid.getRange(whichRange));
              grid.setCurrentLowerRange(whichRange, grid.getLowerRange(whichRange));
            }
          }
        }
        // update samples
        if (!grid.rightToLeftScrollingOn) {
          // Example: 20 samples with both factors 0.25 give a first sample of 5 and round(20 - 5 -
          // 5 + 1) = 11 visible samples. Skipped when right-to-left scrolling is on.
          int leftSample = (int) Math.round(sCnt * leftScrollerFactor);
          int visSamples = (int) Math.round(sCnt - leftSample -
           sCnt * rightScrollerFactor + 1);
          this.chart.setVisibleSamples(leftSample, visSamples, false);
        }
        // Flags a full re-render and recalculation so the new window or ranges show on the next
        // paint.
        this.chart.needRender = true;
        this.chart.setNeedChartCalculation(true);
        this.chart.repaint();
        break;
      case MouseEvent.MOUSE_DRAGGED:
        // Drags do something only after a press started a mode.
        if (adjustingUpper || adjustingLower || slidingAdjuster || slidingScroller ||
         leftPushed || rightPushed || adjustingLeft || adjustingRight) {
          double factor = 0.00, dist = 0.00;
          int point = ((MouseEvent) evt).getY();
          // check alignment
          if (gridAlignment == HORIZONTAL) {
            point = ((MouseEvent) evt).getX();
          }
          // check range align
          int rAdjPos = grid.getRangeAdjusterPosition();
          int rAdj = grid.getRangeAdjusted(adjusterIndex);
          // Pixel conversions use the strip of the adjusted range, or range 0's strip when the
          // adjuster is not tied to another range; in that case every range is adjusted together.
          Rectangle rect = rangeBounds[0];
          if (rAdj != -1) {
            rect = rangeBounds[rAdj];
          }
          // check type of dragging
          if (adjustingUpper) {
            // check alignment
            if (gridAlignment == VERTICAL) {
              this.chart.new_cursor = RESIZE_CURSOR;
              // Pointer height becomes an upper fraction: with strip y 50 and height 200, a
              // pointer at y 100 gives 0.75. In 3D the depth is added back when adjusters sit on
              // the left.
              dist = point - rect.y;
              // mod 3d
              dist = display3dOn && rAdjPos == 0 ? dist + depth3dPoint.y : dist;
              // compute factor
              factor = 1.00 - (dist / (double) rect.height);
            } else {
              this.chart.new_cursor = RESIZE_HOR_CURSOR;
              dist = point - rect.x;
              // mod 3d
              dist = display3dOn && rAdjPos == 0 ? dist + depth3dPoint.x : dist;
              // compute factor
              factor = (dist / (double) rect.width);
            }
            // adj range
            if (rAdj == -1) {
              // A zero factor is read as no change by adjustRangeFraction, so a pointer exactly at
              // the strip's bottom or left end is ignored.
              for (int i = 0; i < rCnt; i++) {
                adjustRangeFraction(this.chart, grid, i, factor, 0);
              }
            } else {
              adjustRangeFraction(this.chart, grid, rAdj, factor, 0);
            }
          } else if (adjustingLower) {
            // check alignment
            if (gridAlignment == VERTICAL) {
              this.chart.new_cursor = RESIZE_CURSOR;
              dist = point - rect.y;
              // mod 3d
              dist = display3dOn && rAdjPos == 0 ? dist + depth3dPoint.y : dist;
              // compute factor
              factor = 1.00 - (dist / (double) rect.height);
            } else {
              this.chart.new_cursor = RESIZE_HOR_CURSOR;
              dist = point - rect.x;
              // mod 3d
              dist = display3dOn && rAdjPos == 0 ? dist + depth3dPoint.x : dist;
              // compute factor
              factor = (dist / (double) rect.width);
            }
            // adj range
            if (rAdj == -1) {
              for (int i = 0; i < rCnt; i++) {
                adjustRangeFraction(this.chart, grid, i, 0, factor);
              }
            } else {
              adjustRangeFraction(this.chart, grid, rAdj, 0, factor);
            }
          } else if (slidingAdjuster) {
            this.chart.new_cursor = HAND_CURSOR;
            // check distance
            int delta = (int) (lastAdjusterClick - point);
            // check align again
            if (gridAlignment == VERTICAL) {
              // An upward (vertical) drag gives a positive fraction of the strip;
              // lastAdjusterClick is updated after each step so the slide follows the pointer.
              dist = (double) delta / (double) rect.height;
            } else {
              dist = (double) delta / (double) rect.width;
            }
            // slide range
            if (rAdj == -1) {
              for (int i = 0; i < rCnt; i++) {
                slideRange(this.chart, grid, i, dist);
              }
            } else {
              slideRange(this.chart, grid, rAdj, dist);
            }
            // set last click
            lastAdjusterClick = point;
          } else if (adjustingLeft) {
            // set value
            if (gridAlignment == VERTICAL) {
              this.chart.new_cursor = RESIZE_HOR_CURSOR;
              // The left grip stays between the first button and 10 px before the right grip.
              // Example: track x 40, usable length 274, pointer 177 give (177 - 48) / 274 ≈ 0.47.
              int min = (sampleScrollerBounds.x + 8);
              int max = rightAdjusterPos - 10;
              int which_one = ((MouseEvent) evt).getX();
              leftScrollerFactor = (double) (Math.min(Math.max(which_one, min), max) - min) /
               sampleScrollerSpace;
            } else {
              this.chart.new_cursor = RESIZE_CURSOR;
              int min = (sampleScrollerBounds.y + 8);
              int max = rightAdjusterPos - 10;
              int which_one = ((MouseEvent) evt).getY();
              leftScrollerFactor = (double) (Math.min(Math.max(which_one, min), max) - min) /
               sampleScrollerSpace;
            }
          } else if (adjustingRight) {
            // set value
            if (gridAlignment == VERTICAL) {
              this.chart.new_cursor = RESIZE_HOR_CURSOR;
              // The right grip stays between 10 px past the left grip and the last button; its
              // factor is the distance left to the track end.
              int max = (sampleScrollerBounds.x + sampleScrollerBounds.width - 8);
              int min = leftAdjusterPos + 10;
              int which_one = ((MouseEvent) evt).getX();
              int newone = Math.min(which_one, max);
              rightScrollerFactor = (double) (max -
               Math.max(newone, min)) / sampleScrollerSpace;
            } else {
              this.chart.new_cursor = RESIZE_CURSOR;
              int max = (sampleScrollerBounds.y + sampleScrollerBounds.height - 8);
              int min = leftAdjusterPos + 10;
              int which_one = ((MouseEvent) evt).getY();
              int newone = Math.min(which_one, max);
              rightScrollerFactor = (double) (max -
               Math.max(newone, min)) / sampleScrollerSpace;
            }
          } else if (this.slidingScroller) {
            this.chart.new_cursor = HAND_CURSOR;
            // check where dragged
            int which_one = gridAlignment == VERTICAL ? x : y;
            // Moves the window by the dragged fraction, capped by the room on the side it moves
            // toward, so its length stays the same.
            int delta = which_one - lastScrollerClick;
            double fraction = (double) delta / (double) sampleScrollerSpace;
            // set left
            if (delta > 0) {
              fraction = Math.min(fraction, rightScrollerFactor);
            } else {
              fraction = -Math.min(-fraction, leftScrollerFactor);
            }
            // update
            leftScrollerFactor += fraction;
            rightScrollerFactor -= fraction;
            // Updated after each step so later drags are relative.
            lastScrollerClick = gridAlignment == VERTICAL ?
             x : y;
          }
          // update samples
          if (!grid.rightToLeftScrollingOn) {
            int leftSample = (int) Math.round(sCnt * leftScrollerFactor);
            int visSamples = (int) Math.round(sCnt - leftSample -
             sCnt * rightScrollerFactor + 1);
            this.chart.setVisibleSamples(leftSample, visSamples, false);
          }
          this.chart.needRender = true;
          this.chart.setNeedChartCalculation(true);
          this.chart.repaint();
        }
        break;
      case MouseEvent.MOUSE_RELEASED:
        // Release ends every mode whatever was active.
        this.slidingAdjuster = false;
        this.adjustingLower = false;
        this.adjustingUpper = false;
        this.adjusterIndex = -1;
        this.rightPushed = false;
        this.leftPushed = false;
        this.slidingScroller = false;
        this.adjustingRight = false;
        this.adjustingLeft = false;
        // end it if thread not null
        if (this.scrollerThread != null) {
          // Clearing the field stops run's loop, which checks whether it still names its own
          // thread.
          this.scrollerThread = null;
        }
        this.chart.needRender = true;
        this.chart.setNeedChartCalculation(true);
        this.chart.repaint();
        break;
    }
  }

  /**
   * Turns a fraction of the full range into a new current upper or lower value. A factor of 0
   * leaves that end alone. An end only moves if it stays on its own side of the other end, and it
   * is clamped to the full range; the result is written through the chart.
   */
  private void adjustRangeFraction(Chart chart, Grid grid, int rAdjust, double upperfactor,
   double lowerfactor) {
    double range = grid.getRange(rAdjust);
    double lowerRange = grid.getLowerRange(rAdjust);
    double rangeAdjusted = grid.getCurrentRange(rAdjust);
    double lowerAdjusted = grid.getCurrentLowerRange(rAdjust);
    // for upper factor
    if (upperfactor != 0) {
      // Example: full 0..100, current 20..60. Upper factor 0.75 gives 75, which is above 20, so
      // the upper becomes 75; factor 0.1 gives 10, below the lower value, so 60 is kept.
      double checkRange = lowerRange + upperfactor * (range - lowerRange);
      // check ranges
      if (range >= lowerRange) {
        rangeAdjusted = checkRange > lowerAdjusted ? checkRange : rangeAdjusted;
        rangeAdjusted = Math.min(rangeAdjusted, range);
      } else if (range < lowerRange) {
        rangeAdjusted = checkRange < lowerAdjusted ? checkRange : rangeAdjusted;
        rangeAdjusted = Math.max(rangeAdjusted, range);
      }
    }
    // for lower factor
    if (lowerfactor != 0) {
      double checkRange = lowerRange + lowerfactor * (range - lowerRange);
      // check ranges
      if (range >= lowerRange) {
        // The lower end only moves while it stays under the current upper value, and it is clamped
        // at the full lower bound.
        lowerAdjusted = checkRange < rangeAdjusted ? checkRange : lowerAdjusted;
        lowerAdjusted = Math.max(lowerAdjusted, lowerRange);
      } else if (range < lowerRange) {
        lowerAdjusted = checkRange > rangeAdjusted ? checkRange : lowerAdjusted;
        lowerAdjusted = Math.min(lowerAdjusted, lowerRange);
      }
    }
    chart.setCurrentRange(rAdjust, rangeAdjusted);
    chart.setCurrentLowerRange(rAdjust, lowerAdjusted);
  }

  /**
   * Shifts both current ends by a fraction of the full span, clamped so the window stays inside
   * the full range and keeps its length.
   */
  private void slideRange(Chart chart, Grid grid, int rAdjust, double factor) {
    // compute difference in factor
    double range = grid.getRange(rAdjust);
    double lowerRange = grid.getLowerRange(rAdjust);
    double rangeAdjusted = grid.getCurrentRange(rAdjust);
    double lowerAdjusted = grid.getCurrentLowerRange(rAdjust);
    // The fraction becomes a value shift; it is negated in horizontal alignment because there a
    // drag to the right yields a negative pixel delta.
    factor = factor * (range - lowerRange);
    // check alignment
    factor = gridAlignment == VERTICAL ? factor : -factor;
    // check negative factor
    if (range >= lowerRange) {
      // Example: full 0..100, current 20..60, shift 50 is capped at 100 - 60 = 40, giving 60..100.
      if (factor >= 0) {
        factor = Math.min(range - rangeAdjusted, factor);
      } else {
        // A downward shift stops where the lower end reaches the full lower bound.
        factor = lowerAdjusted + factor < lowerRange ?
         lowerRange - lowerAdjusted : factor;
      }
    } else if (range < lowerRange) {
      // Reversed ranges apply the same limits with the comparisons mirrored.
      if (factor <= 0) {
        factor = Math.max(range - rangeAdjusted, factor);
      } else {
        factor = lowerAdjusted + factor > lowerRange ?
         lowerRange - lowerAdjusted : factor;
      }
    }
    rangeAdjusted += factor;
    lowerAdjusted += factor;
    chart.setCurrentRange(rAdjust, rangeAdjusted);
    chart.setCurrentLowerRange(rAdjust, lowerAdjusted);
  }

  /**
   * Handles the zoom-out button, double-click reset and rubber-band zoom. It does nothing while
   * any adjuster or scroller mode is active. The event has to be a MouseEvent.
   */
  final void handleZoom(Grid grid, AWTEvent evt) {
    if (adjustingUpper || adjustingLower ||
     slidingAdjuster || adjustingLeft || adjustingRight || slidingScroller ||
     leftPushed || rightPushed) {
      return;
    }
    int rCnt = grid.getRangeCount();
    // get source and action point
    int x = ((MouseEvent) evt).getX();
    int y = ((MouseEvent) evt).getY();
    long clickTime = System.currentTimeMillis();
    // act upon mouse event
    switch (evt.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        // The press point anchors the rubber band drawn during the drag.
        mousePressX = x;
        mousePressY = y;
        boolean zoomOutButtonPressed = false;
        // get zoom out button bounds
        if (gridAlignment == VERTICAL) {
          // Hit test of the zoom-out button painted by paintZoomOutButton; in 3D the depth is
          // added back because the button is drawn on the back plane.
          int mx = x, my = y;
          if (display3dOn) {
            mx += depth3dPoint.x;
            my += depth3dPoint.y;
          }
          zoomOutButtonPressed = mx > graphBounds.x + 8 &&
           mx < graphBounds.x + 17 &&
           my > graphBounds.y + 8 &&
           my < graphBounds.y + 17;
        } else {
          zoomOutButtonPressed = x < graphBounds.x + graphBounds.width - 7 &&
           x > graphBounds.x + graphBounds.width - 16 &&
           y > graphBounds.y + 8 && y < graphBounds.y + 17;
        }
        // Cleared on each press, then set only when this press zoomed out.
        zoomedOnMousePress = false;
        if (isZoomed(grid) && zoomOutButtonPressed) {
          zoomedOnMousePress = true;
          // Zooms out by 10% of the full span, split between the ends in proportion to how far
          // each is from its full bound and clamped to the full range. Example: full 0..100,
          // current 20..60 give deltas 40 and 20, so the upper gains 6.67 (66.67) and the lower
          // loses 3.33 (16.67).
          for (int i = 0; i < rCnt; i++) {
            double range = grid.getRange(i);
            double lowerRange = grid.getLowerRange(i);
            double rangeAdjusted = grid.getCurrentRange(i);
            double lowerAdjusted = grid.getCurrentLowerRange(i);
            // compute new range display values
            double upperDelta = Math.abs(range - rangeAdjusted);
            double lowerDelta = Math.abs(lowerRange - lowerAdjusted);
            if (upperDelta > 0 || lowerDelta > 0) {
              double totalDelta = 0.1 * (range - lowerRange);
              double upperShift = totalDelta * upperDelta / (upperDelta + lowerDelta);
              grid.setCurrentRange(i, range >= lowerRange ?
               Math.min(range, rangeAdjusted + upperShift) :
               Math.max(range, rangeAdjusted + upperShift));
              grid.setCurrentLowerRange(i, range >= lowerRange ?
               Math.max(lowerRange, lowerAdjusted - (totalDelta - upperShift)) :
               Math.min(lowerRange, lowerAdjusted - (totalDelta - upperShift)));
            }
          }
          // adjust scroller as well
          if (leftScrollerFactor > 0 || rightScrollerFactor > 0) {
            // The scroller widens by 0.1 split the same way. Example: factors 0.3 and 0.1 become
            // 0.225 and 0.075.
            double leftShift = 0.1 * leftScrollerFactor / (rightScrollerFactor + leftScrollerFactor);
            leftScrollerFactor = Math.max(0, leftScrollerFactor - leftShift);
            rightScrollerFactor = Math.max(0, rightScrollerFactor - (0.1 - leftShift));
          }
          // update samples
          if (!grid.rightToLeftScrollingOn) {
            int sampleCount = getSampleCount();
            int leftSample = (int) Math.round(sampleCount * leftScrollerFactor);
            int visSamples = (int) Math.round(sampleCount - leftSample -
             sampleCount * rightScrollerFactor + 1);
            this.chart.setVisibleSamples(leftSample, visSamples, false);
          }
          // Keeps the following drag from drawing a rubber band until release.
          zoomOutPushed = true;
          // shouldSelect
          this.chart.shouldSelect = false;
        } else if (clickTime - lastClickTime < 350) {
          // A double click elsewhere on the plot restores every range and all samples.
          leftScrollerFactor = 0;
          rightScrollerFactor = 0;
          for (int i = 0; i < rCnt; i++) {
            grid.setCurrentRange(i, grid.getRange(i));
            grid.setCurrentLowerRange(i, grid.getLowerRange(i));
          }
          // should select
          this.chart.shouldSelect = false;
          this.chart.setVisibleSamples(0, getSampleCount(), false);
        }
        this.chart.needRender = true;
        this.chart.needChartCalculation = true;
        this.chart.repaint();
        break;
      case MouseEvent.MOUSE_DRAGGED:
        // The box corners are clamped 1 px inside the plot, shifted back by the depth in 3D.
        if (!zoomOutPushed && mousePressX >= 0 && mousePressY >= 0) {
          int z_adjX = 0;
          int z_adjY = 0;
          if (display3dOn) {
            z_adjX = depth3dPoint.x;
            z_adjY = depth3dPoint.y;
          }
          // check boundaries
          int x1 = Math.max(graphBounds.x - z_adjX + 1, mousePressX);
          int y1 = Math.max(graphBounds.y - z_adjY + 1, mousePressY);
          x1 = Math.min(graphBounds.x + graphBounds.width - z_adjX - 1, x1);
          y1 = Math.min(graphBounds.y + graphBounds.height - z_adjY - 1, y1);
          int x2 = Math.max(graphBounds.x - z_adjX + 1, x);
          int y2 = Math.max(graphBounds.y - z_adjY + 1, y);
          x2 = Math.min(graphBounds.x + graphBounds.width - z_adjX - 1, x2);
          y2 = Math.min(graphBounds.y + graphBounds.height - z_adjY - 1, y2);
          // make mouse box
          mouseBox = new Rectangle();
          mouseBox.x = Math.min(x1, x2);
          mouseBox.y = Math.min(y1, y2);
          mouseBox.width = Math.abs(x1 - x2);
          mouseBox.height = Math.abs(y1 - y2);
          // make sure size > 2x2 pixels
          if (mouseBox.width < 3 || mouseBox.height < 3) {
            // Boxes under 3 px in either direction are dropped, so a plain click does not zoom.
            mouseBox = null;
          }
          this.chart.repaint();
        }
        break;
      case MouseEvent.MOUSE_RELEASED:
        // clear mouse box and ask for clip
        if (clickTime - lastClickTime > 100 && mouseBox != null) {
          // Zooming needs more than 100 ms since the last click and a drawn box. The box is grown
          // by 1 px and moved back by the 3D depth to match the data bounds.
          Rectangle aMouseBox = new Rectangle(mouseBox.x - 1, mouseBox.y - 1,
           mouseBox.width + 2, mouseBox.height + 2);
          // alignment
          if (gridAlignment == HORIZONTAL) {
            aMouseBox = new Rectangle(mouseBox.x - 1, mouseBox.y - 1,
             mouseBox.width + 2, mouseBox.height + 2);
          }
          if (display3dOn) {
            aMouseBox.x += depth3dPoint.x;
            aMouseBox.y += depth3dPoint.y;
          }
          for (int i = 0; i < rCnt; i++) {
            // Every range is cut to the box's share of the data bounds: the fraction above the box
            // (vertical) or right of it (horizontal) comes off the upper end.
            double upperFactor = ((double) (aMouseBox.y - chartDataBounds.y)) /
             ((double) chartDataBounds.height);
            upperFactor = gridAlignment == HORIZONTAL ?
             ((double) (chartDataBounds.x + chartDataBounds.width -
             aMouseBox.x - aMouseBox.width)) / ((double) chartDataBounds.width) :
             upperFactor;
            double lowerFactor = ((double) (chartDataBounds.y + chartDataBounds.height
             - aMouseBox.y - aMouseBox.height)) / ((double) chartDataBounds.height);
            lowerFactor = gridAlignment == HORIZONTAL ?
             ((double) (aMouseBox.x - chartDataBounds.x)) /
             ((double) chartDataBounds.width) : lowerFactor;
            // check factor ranges
            double currentRange = grid.getCurrentRange(i);
            double lowerCurrentRange = grid.getCurrentLowerRange(i);
            // Example: data y 50, height 200, box y 100, height 50 give fractions 0.25 and 0.5, so
            // a 0..100 range becomes 50..75.
            upperFactor = upperFactor * (currentRange - lowerCurrentRange);
            lowerFactor = lowerFactor * (currentRange - lowerCurrentRange);
            // compute new ranges
            currentRange -= upperFactor;
            lowerCurrentRange += lowerFactor;
            // set to grid ranges
            grid.setCurrentRange(i, currentRange);
            grid.setCurrentLowerRange(i, lowerCurrentRange);
          }
          // check alignment
          if (gridAlignment == VERTICAL) {
            // The scroller factors become the box's fractions of the whole data extent along the
            // sample axis.
            double lfactor = ((double) (aMouseBox.x - chartDataBounds.x)) /
             ((double) chartDataBounds.width);
            double rfactor = ((double) (chartDataBounds.x + chartDataBounds.width
             - aMouseBox.x - aMouseBox.width)) / ((double) chartDataBounds.width);
            leftScrollerFactor = lfactor;
            rightScrollerFactor = rfactor;
          } else {
            double lfactor = ((double) (aMouseBox.y - chartDataBounds.y)) /
             ((double) chartDataBounds.height);
            double rfactor = ((double) (chartDataBounds.y + chartDataBounds.height -
             aMouseBox.y - aMouseBox.height)) / ((double) chartDataBounds.height);
            leftScrollerFactor = lfactor;
            rightScrollerFactor = rfactor;
          }
          // update chart sample ranges
          if (!grid.rightToLeftScrollingOn) {
            int sampleCount = getSampleCount();
            int startSample = (int) Math.round(sampleCount * leftScrollerFactor);
            int visibleSamples = (int) Math.round(sampleCount - startSample -
             sampleCount * rightScrollerFactor + 1);
            this.chart.setVisibleSamples(startSample, visibleSamples, false);
          }
          // should select
          this.chart.shouldSelect = false;
        }
        // reset flags
        mouseBox = null;
        // Released boxes and the zoom-out button state are always cleared.
        zoomOutPushed = false;
        this.chart.needRender = true;
        this.chart.needChartCalculation = true;
        this.chart.repaint();
        break;
    }
  }

  /**
   * Lets the user drag the plot edges. A move sets a resize cursor and records which enabled edge
   * lies within a few pixels of the pointer, tested top, left, bottom, right in that order. A drag
   * writes that edge's inset in pixels from the chart edge. A double click on an edge sets its
   * inset back to -1, meaning automatic. The insets are written back to the grid after every
   * event.
   */
  final void handleGridAdjustment(Grid grid, AWTEvent evt) {
    int top = 0;
    int left = 0;
    int right = 0;
    int bottom = 0;
    // grab graph bounds
    if (graphBounds != null) {
      // The left and bottom edges in 3D are tested on the back plane.
      top = graphBounds.y;
      left = graphBounds.x - (display3dOn ? depth3dPoint.x : 0);
      right = graphBounds.x + graphBounds.width;
      bottom = graphBounds.y + graphBounds.height - (display3dOn ? depth3dPoint.y : 0);
    }
    // check click time
    long clickTime = System.currentTimeMillis();
    int x = ((MouseEvent) evt).getX();
    int y = ((MouseEvent) evt).getY();
    Insets insets = grid.getGraphInsets();
    // act upon mouse event
    switch (evt.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        // set pressed coords
        this.mousePressX = x;
        this.mousePressY = y;
        // Only a double click made while an edge was marked by the last move resets that inset.
        if (this.gridEdgeToAdjust >= 0 && clickTime - lastClickTime < 350) {
          switch (this.gridEdgeToAdjust) {
            case LEFT:
              insets.left = -1;
              break;
            case RIGHT:
              insets.right = -1;
              break;
            case TOP:
              insets.top = -1;
              break;
            case BOTTOM:
              insets.bottom = -1;
              break;
          }
          this.chart.needRender = true;
          this.chart.needGraphBounds = true;
          this.chart.needChartCalculation = true;
        }
        break;
      // The first enabled edge whose band holds the pointer wins; otherwise no edge is marked.
      case MouseEvent.MOUSE_MOVED:
        // check edge to adjust
        if (grid.isGridAdjustmentOn(TOP) && x >= left && x <= right &&
         y >= top - 1 && y <= top + 3) {
          //top
          this.chart.new_cursor = GRID_CURSOR_VERT;
          this.gridEdgeToAdjust = TOP;
        } else if (grid.isGridAdjustmentOn(LEFT) && x >= left - 1 && x <= left + 3 &&
         y >= top && y <= bottom) {
          //left
          this.chart.new_cursor = GRID_CURSOR_HORZ;
          this.gridEdgeToAdjust = LEFT;
        } else if (grid.isGridAdjustmentOn(BOTTOM) && x >= left && x <= right &&
         y >= bottom - 3 && y <= bottom + 1) {
          //bottom
          this.chart.new_cursor = GRID_CURSOR_VERT;
          this.gridEdgeToAdjust = BOTTOM;
        } else if (grid.isGridAdjustmentOn(RIGHT) && x >= right - 3 && x <= right + 1 &&
         y >= top && y <= bottom) {
          //right
          this.chart.new_cursor = GRID_CURSOR_HORZ;
          this.gridEdgeToAdjust = RIGHT;
        } else {
          // everything else
          this.gridEdgeToAdjust = -1;
        }
        break;
      case MouseEvent.MOUSE_DRAGGED:
        int offset_x = 0;
        int offset_y = 0;
        // In 3D the depth is added back so the inset matches the front plane.
        if (display3dOn) {
          offset_x = depth3dPoint.x;
          offset_y = depth3dPoint.y;
        }
        // check edge to move
        if (this.gridEdgeToAdjust >= 0) {
          Dimension size = this.chart.getSize();
          switch (gridEdgeToAdjust) {
            case LEFT:
              // The left inset is kept at least 5 px left of the plot's right edge.
              insets.left = Math.max(0, x) + offset_x;
              // check against right edge
              if (graphBounds != null) {
                insets.left = Math.min(insets.left,
                 graphBounds.x + graphBounds.width - 5);
              }
              this.chart.new_cursor = GRID_CURSOR_HORZ;
              break;
            case RIGHT:
              // Example: chart width 500, pointer at 420 give a right inset of 80, capped at 500 -
              // x - 5.
              insets.right = Math.max(size.width - x, 0);
              // check ag
              if (graphBounds != null) {
                insets.right = Math.min(insets.right,
                 size.width - graphBounds.x - 5);
              }
              this.chart.new_cursor = GRID_CURSOR_HORZ;
              break;
            case TOP:
              // The top inset is kept at least 5 px above the plot bottom.
              insets.top = Math.max(y, 0);
              // check ag
              if (graphBounds != null) {
                insets.top = Math.min(insets.top,
                 graphBounds.y + graphBounds.height - 5);
              }
              this.chart.new_cursor = GRID_CURSOR_VERT;
              break;
            case BOTTOM:
              // The bottom inset is the distance from the chart bottom, kept so the plot stays at
              // least 5 px tall.
              insets.bottom = Math.max(size.height - y, 0) - offset_y;
              if (graphBounds != null) {
                insets.bottom = Math.min(insets.bottom,
                 size.height - graphBounds.y - 5);
              }
              this.chart.new_cursor = GRID_CURSOR_VERT;
              break;
          }
          // repaint chart
          this.chart.needRender = true;
          // Graph bounds have to be recomputed for the new inset to take effect.
          this.chart.setNeedChartCalculation(true);
          this.chart.needGraphBounds = true;
          this.chart.repaint();
        }
        break;
    }
    // set insets
    grid.setGraphInsets(insets.top, insets.left, insets.bottom, insets.right);
  }

  /**
   * Auto-repeat for the scroller buttons: after 250 ms it steps one sample every 35 ms in the
   * direction of the button under the pointer, as reported by the latest handleAdjusters event,
   * and ends when scrollerThread stops referring to this thread.
   */
  public final void run() {
    Thread thisThread = Thread.currentThread();
    try {
      // The delay lets a short click make only the single step the press handler already made.
      Thread.sleep(250);
    } catch (InterruptedException e) { // ignore
    }
    // Sample count and step size are taken once when the thread starts.
    int sCnt = getSampleCount();
    double factor = (double) (chartDataBounds.width / getSampleCount()) /
     (double) chartDataBounds.width;
    while (scrollerThread == thisThread) {
      // Each step is capped by the room left, so the window stops at the data edge.
      if (insideLeftButton) {
        factor = Math.min(factor, leftScrollerFactor);
        leftScrollerFactor -= factor;
        rightScrollerFactor += factor;
        // update samples
        if (!this.chart.getGrid().rightToLeftScrollingOn) {
          int leftSample = (int) Math.round(sCnt * leftScrollerFactor);
          int visSamples = (int) Math.round(sCnt - leftSample -
           sCnt * rightScrollerFactor + 1);
          this.chart.setVisibleSamples(leftSample, visSamples, false);
        }
        this.chart.needRender = true;
        this.chart.needChartCalculation = true;
        this.chart.repaint();
      }
      if (insideRightButton) {
        factor = Math.min(factor, rightScrollerFactor);
        leftScrollerFactor += factor;
        rightScrollerFactor -= factor;
        // update samples
        if (!this.chart.getGrid().rightToLeftScrollingOn) {
          int leftSample = (int) Math.round(sCnt * leftScrollerFactor);
          int visSamples = (int) Math.round(sCnt - leftSample -
           sCnt * rightScrollerFactor + 1);
          this.chart.setVisibleSamples(leftSample, visSamples, false);
        }
        this.chart.needRender = true;
        this.chart.needChartCalculation = true;
        this.chart.repaint();
      }
      try {
        Thread.sleep(35);
      } catch (InterruptedException e) { // ignore
      }
    }
  }

  /**
   * Reports a zoom when any range's current bounds differ from its full bounds or when the data
   * extent last computed by getDataBounds is larger than the plot, meaning the scroller hides
   * samples.
   */
  private final boolean isZoomed(Grid grid) {
    // check all ranges
    boolean retval = false;
    // Non-short-circuit operators evaluate every range.
    for (int i = 0; i < grid.getRangeCount(); i++) {
      retval = retval | grid.
       getRange(i) != grid.getCurrentRange(i) | grid.
       getLowerRange(i) != grid.getCurrentLowerRange(i);
    }
    // check the scrollers as well
    if (gridAlignment == VERTICAL) {
      retval = retval | chartDataBounds.width != graphBounds.width;
    } else {
      retval = retval | chartDataBounds.height != graphBounds.height;
    }
    return retval;
  }

  /**
   * Sets both bounds arrays to newCount entries, keeping existing rectangles and adding empty ones
   * from oldCount on. oldCount is expected to be the current length of rangeBounds.
   */
  private void resizeRangeBounds(int oldCount, int newCount) {
    // range bounds first
    Rectangle[] newarray = new Rectangle[newCount];
    // Existing rectangles are reused, so strips keep their last values until recalculated.
    System.arraycopy(rangeBounds, 0, newarray, 0, Math.min(oldCount, newCount));
    // create new rect
    for (int i = oldCount; i < newCount; i++) {
      newarray[i] = new Rectangle();
    }
    // asign back
    rangeBounds = newarray;
    // range adjuster bounds second
    newarray = new Rectangle[newCount];
    // The adjuster array is copied with the same count, although it starts with two entries and
    // rangeBounds with one.
    System.arraycopy(rangeAdjusterBounds, 0, newarray, 0, Math.min(oldCount, newCount));
    // create new rect
    for (int i = oldCount; i < newCount; i++) {
      newarray[i] = new Rectangle();
    }
    // asign back
    rangeAdjusterBounds = newarray;
  }

  // following method used to paint mouseBox
  protected void paintMouseBox(Graphics g) {
    // Draws the zoom rectangle recorded by handleZoom as a dotted outline, lighting every other
    // pixel along each edge; nothing is drawn when there is no box.
    g.setColor(this.chart.getChartForeground());
    // paint border box
    if (mouseBox != null) {
      // Top and bottom edges share the dot pattern, so their dots line up.
      boolean dot = true;
      for (int i = mouseBox.x; i < mouseBox.x + mouseBox.width; i++) {
        if (dot) {
          g.drawLine(i, mouseBox.y, i, mouseBox.y);
          g.drawLine(i, mouseBox.y + mouseBox.height, i, mouseBox.y +
           mouseBox.height);
        }
        dot = !dot;
      }
      // The pattern restarts for the left and right edges.
      dot = true;
      for (int i = mouseBox.y; i < mouseBox.y + mouseBox.height; i++) {
        if (dot) {
          g.drawLine(mouseBox.x, i, mouseBox.x, i);
          g.drawLine(mouseBox.x + mouseBox.width, i, mouseBox.x +
           mouseBox.width, i);
        }
        dot = !dot;
      }
    }
  }
}
