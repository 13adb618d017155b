/*
 * Draws point series, optionally joined by lines, into a rectangular graph area, and turns mouse
 * input into changes of the chart's visible x and y ranges and of its graph insets.
 * calculateGraphBounds shrinks the component area by the room needed for range numbers, axis
 * titles, the chart title and range adjusters, and stores the result. getPoint then maps data
 * values into that rectangle using the chart's current lower and upper ranges, and the grid,
 * series, label and tooltip painters all place what they draw through it. handleZoom,
 * handleAdjusters and handleGridAdjustment share the press position, the drag flags, lastClickTime
 * and gridEdgeToAdjust; each writes ranges or insets back to the chart and requests a repaint. The
 * adjuster rectangles the mouse handlers hit-test are recorded by drawRangeLabels during painting,
 * so adjuster hits need at least one earlier paint.
 */
package com.bridalix.chart.ext;

import I.I_2;

import com.bridalix.chart.ChartRenderer;
import com.bridalix.chart.ChartSample;
import com.bridalix.chart.Grid;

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
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * The <code>PlotterChartRenderer</code> is an implementation of
 * <code>ChartRenderer</code> designed to render <code>PlotterChart</code>s.
 *
 * @see com.bridalix.chart.ChartRenderer
 * @see PlotterChart
 * @see PlotterGrid
 */

public class PlotterChartRenderer extends ChartRenderer {
    /**
     * Defines a location on the left side of the chart.
     */
    public static final int LEFT = 0;

    /**
     * Defines a location on the right side of the chart.
     */
    public static final int RIGHT = 1;

    /**
     * Defines a location on the top side of the chart.
     */
    public static final int TOP = 2;

    /**
     * Defines a location on the bottom side of the chart.
     */
    public static final int BOTTOM = 3;

    /**
     * Multipliers tried in ascending order by calculateStep: the first one that brings a tick step
     * up to the raw step wins. The order gives the rounded step as 1, 2, 2.5 or 5 times a power of
     * ten, or times the fixed interval, so it must stay ascending.
     */
    private final double[] STEPS = {1.0, 2.0, 2.5, 5.0};
    /**
     * The three drag modes are set on a press in handleAdjusters and cleared on release; while any
     * is true, handleZoom ignores mouse events.
     */
    private boolean adjustingUpper;
    private boolean adjustingLower;
    private boolean slidingAdjuster;
    /**
     * Last mouse coordinate along the dragged adjuster's axis (y for the vertical one, x for the
     * horizontal one). Each slide drag replaces it, so slideRange gets only the movement since the
     * previous event.
     */
    private int lastAdjusterClick;
    /**
     * Adjuster under the last press: 3 for the vertical adjuster beside the right edge, RIGHT (1)
     * for the horizontal one below the graph, -1 for none.
     */
    private int adjusterIndex;
    /**
     * Indexed by side constant. Only the RIGHT and BOTTOM slots hold rectangles; drawRangeLabels
     * overwrites them with the painted adjuster boxes.
     */
    private Rectangle[] rangeAdjusterBounds;
    /**
     * Zoom rectangle being dragged, in component pixels; null when no drag is active or the box is
     * under 3 pixels in either direction.
     */
    private Rectangle mouseBox;
    /**
     * True from a press on the zoom-out button until release. It makes paintZoomOutButton draw the
     * button pressed and keeps a drag from starting a zoom box.
     */
    private boolean zoomOutPushed;
    /**
     * Press coordinates, or -1 when no press is active; drag events are ignored while either is
     * negative.
     */
    private int mousePressX;
    private int mousePressY;
    /**
     * Rectangle from the last calculateGraphBounds or calculateChartData call; null before layout,
     * in which case getPoint returns (-1, -1).
     */
    private Rectangle graphBounds;
    /**
     * Read by getPoint only when the chart's grid is not a PlotterGrid.
     */
    Rectangle chartDataBounds;
    /**
     * Graph edge found under the pointer by the last MOUSE_MOVED event in handleGridAdjustment, or
     * -1. handleZoom does nothing while it is not -1.
     */
    private int gridEdgeToAdjust;
    /**
     * Compared with the current time: a gap under 350 ms counts as a double click in all three
     * mouse handlers, and a zoom box is applied on release only if over 100 ms have passed.
     */
    long lastClickTime;

    protected PlotterChart chart;

    /**
     * Constructs a new <code>PlotterChartRenderer</code> for the specified
     * <code>PlotterChart</code>.
     *
     * @param chart the <code>PlotterChart</code> that needs rendering.
     */
    public PlotterChartRenderer(PlotterChart chart) {
        // Legend and renderers come from the chart into inherited fields before any layout. Only
        // the RIGHT and BOTTOM adjuster rectangles are created because only those two adjusters
        // are painted; the LEFT and TOP slots stay null.
        super(chart);
        this.chart = chart;
        this.legend = chart.getLegend();
        this.gridRenderer = chart.getGridRenderer();
        this.legendRenderer = chart.getLegendRenderer();
        rangeAdjusterBounds = new Rectangle[4];
        rangeAdjusterBounds[RIGHT] = new Rectangle();
        rangeAdjusterBounds[BOTTOM] = new Rectangle();
        adjusterIndex = -1;
        mousePressX = -1;
        mousePressY = -1;
    }

    /**
     * Rebuilds the adjuster rectangles and clears the press position and adjuster index, as the
     * constructor does. Drag flags, mouseBox and zoomOutPushed keep their values.
     */
    public final void reset() {
        rangeAdjusterBounds = new Rectangle[4];
        rangeAdjusterBounds[RIGHT] = new Rectangle();
        rangeAdjusterBounds[BOTTOM] = new Rectangle();
        adjusterIndex = -1;
        mousePressX = -1;
        mousePressY = -1;
    }

    /**
     * Shrinks graphBounds in place to the plotting area and keeps a reference to it. The legend
     * renderer takes its share first; then margins for the four sides are summed, and explicit
     * graph insets replace any summed margin they override.
     */
    protected final void calculateGraphBounds(Rectangle graphBounds) {
        legendRenderer.calculateGraphBounds(legend, graphBounds);

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        FontMetrics fm = getFontMetrics(getFont(I_2.I(10507)));

        // labelSpace with target margins included, so target labels on their chosen side also get
        // room.
        top += labelSpace(TOP, true);
        bottom += labelSpace(BOTTOM, true);
        left += labelSpace(LEFT, true);
        right += labelSpace(RIGHT, true);

        // A range label sits centered on a tick, so labels at a graph corner stick out past the
        // neighbouring side. Each side gets 5 extra pixels when the labels across it are on, or
        // when the labels on an adjacent side are on and its own are off. For example, with only
        // LEFT range labels, top and bottom each grow by 5.
        if (chart.isRangeOn(TOP) || (chart.isRangeOn(BOTTOM) && !chart.isRangeOn(RIGHT))) {
            right += 5;
        }
        if (chart.isRangeOn(TOP) || (chart.isRangeOn(BOTTOM) && !chart.isRangeOn(LEFT))) {
            left += 5;
        }
        if (chart.isRangeOn(RIGHT) || (chart.isRangeOn(LEFT) && !chart.isRangeOn(TOP))) {
            top += 5;
        }
        if (chart.isRangeOn(RIGHT) || (chart.isRangeOn(LEFT) && !chart.isRangeOn(BOTTOM))) {
            bottom += 5;
        }

        // Room for plot labels and x range labels drawn under the axis, measured after rotation.
        bottom += bottomLabelSpace();

        // Axis titles are measured after rotation by their configured angle. Left and right titles
        // add their width plus 15 pixels; top and bottom titles add their height plus 5.
        String label = getLabel(I_2.I(7276));
        fm = getFontMetrics(getFont(I_2.I(10791)));
        int angle = getLabelAngle(I_2.I(7358));
        Dimension dim = getAngledLabelSize(getLabelSize(label, fm), angle);
        if (label != null) {
            right += dim.width + 15;
        }

        label = getLabel(I_2.I(7297));
        if (label != null) {
            angle = getLabelAngle(I_2.I(7384));
            dim = getAngledLabelSize(getLabelSize(label, fm), angle);
            left += dim.width + 15;
        }

        label = getLabel(I_2.I(7317));
        if (label != null) {
            angle = getLabelAngle(I_2.I(7409));
            dim = getAngledLabelSize(getLabelSize(label, fm), angle);
            top += dim.height + 5;
        }

        label = getLabel(I_2.I(7336));
        if (label != null) {
            angle = getLabelAngle(I_2.I(7433));
            dim = getAngledLabelSize(getLabelSize(label, fm), angle);
            bottom += dim.height + 5;
        }

        // The title adds its text height minus 5 pixels to the top margin.
        if (chart.isTitleOn()) {
            top += getLabelSize(chart.getTitle(), getFontMetrics(getFont(I_2.I(2572)))).height - 5;
        }
        // X range numbers at the two ends are centered on the graph's left and right corners, so
        // left and right must each be at least half of that end label's width plus 2. Example: a
        // 30-pixel lower label forces left to at least 17. The configured prefix and suffix are
        // included in the measured text.
        if (chart.isRangeOn(TOP) || chart.isRangeOn(BOTTOM)) {
            fm = getFontMetrics(getFont(I_2.I(10507)));
            String uprefix = getLabel(I_2.I(10533));
            String lowerfix = getLabel(I_2.I(10550));
            chart.getXRangeDecimalCount();
            String up = chart.formatRangeNumber(0, chart.getXUpperRange());
            String low = chart.formatRangeNumber(0, chart.getXLowerRange());
            // Flip if inverted.
            if (chart.getXUpperRange() < chart.getXLowerRange()) {
                up = chart.formatRangeNumber(0, chart.getXLowerRange());
                low = chart.formatRangeNumber(0, chart.getXUpperRange());
            }
            String strUp = (uprefix != null ? uprefix + up : up);
            String strLow = (uprefix != null ? uprefix + low : low);
            strUp = (lowerfix != null ? strUp + lowerfix : strUp);
            strLow = (lowerfix != null ? strLow + lowerfix : strLow);
            int maxUpp = fm.stringWidth(strUp);
            int maxLow = fm.stringWidth(strLow);
            left = Math.max(maxLow / 2 + 2, left);
            right = Math.max(maxUpp / 2 + 2, right);
        }

        // Before resizing graphBounds, consider possible override insets.
        Insets insets = chart.getGraphInsets();

        graphBounds.x += (insets.left == -1 ? left : insets.left - 5);
        graphBounds.width -= (insets.left == -1 ? left : insets.left);
        graphBounds.width -= (insets.right == -1 ? right : insets.right - 9);
        graphBounds.y += (insets.top == -1 ? top : insets.top - 5);
        graphBounds.height -= (insets.top == -1 ? top : insets.top);
        graphBounds.height -= (insets.bottom == -1 ? bottom : insets.bottom - 9);
        // Kept for getPoint, getSampleCenter and the mouse handlers, which all work from this
        // rectangle.
        this.graphBounds = graphBounds;
    }

    /**
     * Performs no checks; plot data is read straight from the chart while painting.
     */
    protected final void checkDataIntegrity() {
    }

    /**
     * Only records both rectangles; getPoint uses chartDataBounds when the grid is not a
     * PlotterGrid.
     */
    protected final void calculateChartData(Rectangle graphBounds, Rectangle chartDataBounds) {
        this.graphBounds = graphBounds;
        this.chartDataBounds = chartDataBounds;
    }

    /**
     * The series comes from the chart's hit test and the sample index from the chart's mouse-over
     * state. null is returned only when both are -1, so a series hit with no sample gives a
     * ChartSample with sample index -1.
     */
    protected final ChartSample checkSelection(Point point) {
        int targetSeries = chart.checkSelection(point);
        int targetSample = chart.mouseOverSampleIndex;

        if (targetSeries == -1 && targetSample == -1) {
            return null;
        } else {
            ChartSample sample = new ChartSample(targetSample);
            sample.setSeries(targetSeries);
            return sample;
        }
    }

    final Rectangle getGraphBounds() {
        return graphBounds;
    }

    /**
     * Builds the rectangle the full data range would cover if the visible window filled
     * graphBounds. currTopProp and currLowProp are the parts of the full x range hidden above and
     * below the window. Example: full x 0..100, current 20..70, width 500: the props are 0.3 and
     * 0.2, w = 500 / 0.5 = 1000 and x starts 200 pixels left of the graph. Y works the same way
     * from the top. Throws before the first layout.
     */
    protected final Rectangle getDataBounds(Grid grid) {
        if (graphBounds == null) {
            throw new IllegalArgumentException(I_2.I(10847));
        }

        Rectangle dataBounds = new Rectangle(graphBounds);

        double currTopProp = (chart.getXUpperRange() - chart.getXCurrentUpperRange()) / (chart.getXUpperRange() - chart.getXLowerRange());
        double currLowProp = (chart.getXCurrentLowerRange() - chart.getXLowerRange()) / (chart.getXUpperRange() - chart.getXLowerRange());
        double propY0 = (chart.getYUpperRange() - chart.getYCurrentUpperRange()) / (chart.getYUpperRange() - chart.getYLowerRange());
        double propY1 = (chart.getYCurrentLowerRange() - chart.getYLowerRange()) / (chart.getYUpperRange() - chart.getYLowerRange());

        double w = Math.round((double) graphBounds.width / (1 - currTopProp - currLowProp));
        double h = Math.round((double) graphBounds.height / (1 - propY0 - propY1));

        dataBounds.width = (int) w;
        dataBounds.x = (int) (graphBounds.x - Math.round(currLowProp * w));
        dataBounds.height = (int) h;
        dataBounds.y = (int) (graphBounds.y - Math.round(propY0 * h));
        return dataBounds;
    }

    protected final void renderData(Graphics g, Rectangle graphBounds, Rectangle dataBounds) {
        // Series are placed by getPoint from graphBounds and the current ranges.
        paintSeries(g, graphBounds);
    }

    public final void render(Graphics g) {
        // Delegates to the inherited two-argument render with true.
        render(g, true);
    }

    protected final void renderOffScreen(Graphics g) {
    }

    /**
     * Paints all series and their labels, with data values matched by the
     * current settings of the <code>PlotterChart</code>.
     */
    public final void paintSeries(Graphics g, Rectangle graphBounds) {
        // Clipping keeps connecting lines inside the graph; paintPlotPoint and drawSeriesLabels
        // lift the clip for themselves, so markers and labels near an edge can overhang it.
        g.setClip(graphBounds.x, graphBounds.y, graphBounds.width, graphBounds.height);

        // Each visible series paints its line first, then its markers over it, then its labels.
        // Markers whose pixel lies outside the graph are skipped, with one pixel of slack on the
        // right.
        for (int series = 0; series < getSeriesCount(); series++) {
            if (!chart.isSeriesOn(series)) {
                continue;
            }
            Color seriesColor = chart.getSeriesColor(series);
            if (chart.isConnectedLinesOn(series)) {
                paintLine(g, series, seriesColor, graphBounds);
            }

            double[][] plots = chart.getPlots(series);
            for (int plot = 0; plots != null && plot < plots.length; plot++) {
                Point pt = getPoint(plots[plot][0], plots[plot][1], graphBounds);
                if (pt.y < graphBounds.y || pt.y > graphBounds.y + graphBounds.height || pt.x < graphBounds.x || pt.x > graphBounds.x + graphBounds.width + 1) {
                    continue;
                }

                paintPlotPoint(g, series, plot, pt.x, pt.y, seriesColor);
            }

            drawSeriesLabels(g, series, graphBounds, graphBounds);
        }

        // The selected series is painted a second time after all others, so it stays on top of
        // series painted later in the loop.
        int sel = chart.getSelectedSeries();
        if (sel >= 0 && sel < getSeriesCount() && chart.isSeriesOn(sel)) {
            Color seriesColor = chart.getSeriesColor(sel);
            if (chart.isConnectedLinesOn(sel)) {
                paintLine(g, sel, seriesColor, graphBounds);
            }

            double[][] plots = chart.getPlots(sel);
            for (int plot = 0; plots != null && plot < plots.length; plot++) {
                Point pt = getPoint(plots[plot][0], plots[plot][1], graphBounds);
                if (pt.y < graphBounds.y || pt.y > graphBounds.y + graphBounds.height || pt.x < graphBounds.x || pt.x > graphBounds.x + graphBounds.width + 1) {
                    continue;
                }

                paintPlotPoint(g, sel, plot, pt.x, pt.y, seriesColor);
            }

            // Draw labels.
            drawSeriesLabels(g, sel, graphBounds, graphBounds);
        }

        // The clip is widened to a large fixed rectangle rather than restored, so whatever is
        // painted next in this frame is not clipped to the graph.
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    }

    // Draw labels below horizontal axis.
    private void drawHorizontalGridLabels(Graphics g, Rectangle graphBounds) {
        // Writes each plot's label under the bottom axis at its x position, only while plot labels
        // are on and the plot label style is 3 or 5. A series with no label array ends the whole
        // pass, so later series get no labels.
        Font font = getFont(I_2.I(10760));
        FontMetrics fm = getFontMetrics(font);
        g.setFont(font);
        int angle = getLabelAngle(I_2.I(10774));

        for (int series = 0; series < getSeriesCount(); series++) {
            String[] plotLabels = chart.getPlotLabels(series);
            if (plotLabels == null) {
                return;
            }

            // Right edge of the last label drawn. With auto spacing, a label whose left edge is at
            // or before it is skipped, except the first. Example: a label drawn at offset 100, 40
            // wide, sets freePos to 140, so one at offset 135 is left out.
            int freePos = Integer.MIN_VALUE;
            for (int i = 0; i < Math.min(plotLabels.length, chart.getPlots(series).length); i++) {
                String label = plotLabels[i];
                Dimension dim = getLabelSize(label, fm);
                Dimension needed = getAngledLabelSize(dim, angle);
                int style = chart.getPlotLabelStyle();
                boolean showed = chart.isPlotLabelsOn();
                if (!showed || !(style == 3 || style == 5)) {
                    continue;
                }

                // Eight pixels of room under the axis when the bottom range adjuster is shown.
                int preA = (chart.isRangeAdjusterOn(BOTTOM) ? 8 : 0);
                int y = graphBounds.y + graphBounds.height + preA;
                int minX = graphBounds.x;
                int maxX = graphBounds.x + graphBounds.width;
                int x = getPoint(chart.getPlots(series)[i][0], chart.getPlots(series)[i][1], graphBounds).x;

                if (label == null || label.length() <= 0 || x < minX || x > maxX + 1) {
                    continue;
                }

                // Despite its name this is the label's y. preA cancels out here because
                // labelSpace(BOTTOM) already adds room for the adjuster. Horizontal text (angle a
                // multiple of 180) gets its max ascent added so the baseline sits under the tick.
                int xLabel = y + labelSpace(BOTTOM, false) + 4 - preA;
                if (angle % 180 == 0) {
                    xLabel += fm.getMaxAscent();
                }
                // Horizontal text is centered on x. Angles between 90 and 180, or above 270, after
                // % 360 end the text near x; other angles start it there. In Java a negative angle
                // keeps a negative remainder and so takes the last branch.
                int offset;
                if (angle % 180 == 0) {
                    offset = x - needed.width / 2;
                } else if (angle % 360 > 90 && angle % 360 < 180 || (angle % 360 > 270)) {
                    offset = x - needed.width + fm.getAscent() / 2;
                } else {
                    offset = x - fm.getAscent() / 2;
                }
                g.setColor(chart.getForeground());
                if (offset <= freePos && (i > 0 && chart.isAutoLabelSpacingOn())) {
                    continue;
                }

                // A label of only spaces draws neither tick nor text but still moves freePos, so
                // it can push a later label out.
                if (label.trim().length() > 0) {
                    g.drawLine(Math.round(x), y, Math.round(x), y + 3);
                    paintLabel(g, label, offset, xLabel, dim, 0, angle, false);
                }

                freePos = offset + needed.width;
            }
        }
    }

    // Draws the x range labels along the bottom axis, or inside the graph top for style 6.
    private void drawVerticalGridLabels(Graphics g, Rectangle graphBounds) {
        // Draws the chart's x range labels at their positions, with a dashed vertical line for
        // positions that ask for one. Style 4 draws nothing. Style 6 places the text inside the
        // graph at its top edge and clips horizontally to the graph; other styles place it below
        // the axis like the plot labels. Only styles 3 and 5 add a tick mark.
        int style = chart.getXRangeLabelStyle();

        if (style == 4) {
            return;
        }

        boolean imageMode = style == 6;
        if (imageMode) {
            g.setClip(new Rectangle(graphBounds.x, 0, graphBounds.width, Integer.MAX_VALUE));
        }

        Font font = getFont(I_2.I(10727));
        FontMetrics fm = getFontMetrics(font);
        int angle = getLabelAngle(I_2.I(10743));
        int freePos = Integer.MIN_VALUE;
        // freePos and auto spacing work as in drawHorizontalGridLabels, but freePos moves only
        // when a label is actually drawn.
        double[] pos = chart.getXRangeLabelsPos();
        for (int i = 0; i < pos.length; i++) {
            String label = chart.getXRangeLabel(pos[i]);
            Dimension dim = getLabelSize(label, fm);
            Dimension needed = getAngledLabelSize(dim, angle);
            boolean lined = chart.getXRangeLabelLineOn(pos[i]);

            int preA = (chart.isRangeAdjusterOn(BOTTOM) ? 8 : 0);
            int y = graphBounds.y + graphBounds.height + preA;
            int minX = graphBounds.x;
            int maxX = graphBounds.x + graphBounds.width;
            int x = getPoint(pos[i], 0, graphBounds).x;
            if (label == null || label.length() <= 0 || x < minX || x > maxX + 1) {
                continue;
            }

            int xLabel, offset;
            // At the top edge the text is shifted right of its position instead of centered on it,
            // so it does not cover the dashed line.
            if (imageMode) {
                xLabel = graphBounds.y;
                if (angle % 180 == 0) {
                    offset = x + 3;
                } else if (angle % 360 > 90 && angle % 360 < 180 || (angle % 360 > 270)) {
                    offset = x + fm.getAscent() / 2;
                } else {
                    offset = x + 1;
                }
            } else {
                xLabel = y + labelSpace(BOTTOM, false) + 4 - preA;
                if (angle % 180 == 0) {
                    xLabel += fm.getMaxAscent();
                }
                if (angle % 180 == 0) {
                    offset = x - needed.width / 2;
                } else if (angle % 360 > 90 && angle % 360 < 180 || (angle % 360 > 270)) {
                    offset = x - needed.width + fm.getAscent() / 2;
                } else {
                    offset = x - fm.getAscent() / 2;
                }
            }

            g.setFont(font);
            Color col = chart.getXRangeLabelColor(pos[i]);
            // A colour set for this position wins over the colour for all x range labels.
            if (col == null) {
                col = chart.getXRangeLabelsColor();
            }
            g.setColor(col);

            if (offset > freePos || i == 0 || !chart.isAutoLabelSpacingOn()) {
                if (label != null && label.trim().length() > 0) {
                    paintLabel(g, label, offset, xLabel, dim, 0, angle, false);
                    if (style == 3 || style == 5) {
                        g.drawLine(Math.round(x), y, Math.round(x), y + 3);
                    }
                    if (lined) {
                        g.setColor(col);
                        // Dashes are 3 pixels long every 6 pixels, and the last dash is cut at the
                        // graph bottom. Example: a graph from y 0, 20 high, gets dashes 0-3, 6-9,
                        // 12-15 and 18-20.
                        for (int lineY = graphBounds.y; lineY < graphBounds.y + graphBounds.height; lineY += 6) {
                            g.drawLine(x, lineY, x, lineY + Math.min(3, (graphBounds.y + graphBounds.height) - lineY));
                        }
                    }
                    freePos = offset + needed.width;
                }
            }
        }
        // Sets the clip to a large fixed rectangle, which also undoes the style 6 clip.
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    }

    /**
     * Joins consecutive plots in array order, one segment per pair. A segment is drawn when either
     * end lies inside the graph, or when it spans the whole width left to right or the whole
     * height in either direction.
     */
    protected final void paintLine(Graphics g, int index, Color color, Rectangle graphBounds) {
        double[][] plots = chart.getPlots(index);
        for (int plot = 0; plots != null && plot < plots.length - 1; plot++) {
            Point pt = getPoint(plots[plot][0], plots[plot][1], graphBounds);
            Point pt2 = getPoint(plots[plot + 1][0], plots[plot + 1][1], graphBounds);

            if (graphBounds.contains(pt) | graphBounds.contains(pt2) | (pt.x <= graphBounds.x && pt2.x >= graphBounds.x + graphBounds.width) | (pt.y <= graphBounds.y && pt2.y >= graphBounds.y + graphBounds.height) | (pt.y >= graphBounds.y + graphBounds.height && pt2.y <= graphBounds.y)) {
                g.setColor(color);
                g.drawLine(pt.x, pt.y, pt2.x, pt2.y);
                // Extra strokes run parallel at offsets that alternate sides: width 2 adds +1;
                // width 3 adds +1 and -1; width 5 adds +1, -1, +2 and -2. Segments with slope up
                // to 1 are offset vertically and steeper ones horizontally. The dx check avoids
                // dividing by zero.
                if (chart.getLineWidth(index) > 1) {
                    double slope = 0;
                    if ((pt2.x - pt.x) != 0) {
                        slope = Math.abs((double) (pt2.y - pt.y) / (double) (pt2.x - pt.x));
                    }
                    int c = 1;
                    for (int i = 2; i <= (chart.getLineWidth(index)); i++) {
                        int w = ((i / 2) * c);
                        if (slope <= 1) {
                            g.drawLine(pt.x, pt.y + w, pt2.x, pt2.y + w);
                        } else {
                            g.drawLine(pt.x - w, pt.y, pt2.x - w, pt2.y);
                        }
                        c *= -1;
                    }
                }
            }

            // While the series is selected with no single sample chosen, every segment gets one
            // extra stroke, from getDarker applied twice, just past half the line width. Width 3
            // gives an offset of 2. This runs even for segments the visibility test skipped.
            if (index == chart.getSelectedSeries() && (chart.getSelectedSample() == -1)) {
                double slope = 0;
                if ((pt2.x - pt.x) != 0) {
                    slope = Math.abs((double) (pt2.y - pt.y) / (double) (pt2.x - pt.x));
                }

                int w = (chart.getLineWidth(index) / 2) + 1;
                g.setColor(getDarker(getDarker(color)));
                if (slope <= 1) {
                    g.drawLine(pt.x, pt.y + w, pt2.x, pt2.y + w);
                } else {
                    g.drawLine(pt.x - w, pt.y, pt2.x - w, pt2.y);
                }
            }
        }
    }

    protected final void paintPlotPoint(Graphics g, int index, int plot, int x, int y, Color color) {
        // The clip is lifted so markers at the graph edge are drawn whole, and every exit path
        // restores the caller's clip. A marker counts as selected when its series is selected and
        // either this plot or no single sample is chosen.
        Shape clip = g.getClip();
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
        boolean selected = (index == chart.getSelectedSeries() && (chart.getSelectedSample() == plot || chart.getSelectedSample() == -1));

        // Image lookup falls back from the series plot image to the plot image for index -1, then
        // to the series legend image. A name whose image size is not positive is treated like no
        // image, and a shape is drawn.
        String img = chart.getPlotImage(index);
        if (img == null) {
            img = chart.getPlotImage(index);
        }
        if (img == null) {
            img = chart.getPlotImage(-1);
        }
        if (img == null) {
            img = chart.getLegendImage(index);
        }

        Dimension dim = getImageSize(img);
        if (img == null || dim.width <= 0 || dim.height <= 0) {
            // Size 0 becomes 3 and a negative size draws nothing. Shape corners use integer
            // halves: size 5 at x = 10 starts the box at 8 and spans 5 pixels.
            int size = chart.getPlotSize(index, plot);
            if (size == 0) {
                size = 3;
            } else if (size < 0) {
                g.setClip(clip);
                return;
            }
            int style = chart.getPlotStyle(index);
            Color background = chart.getChartBackground();

            g.setColor(color);
            // Styles 0 to 2 are circles, 3 to 5 squares and 6 to 8 diamonds. In each group the
            // first is outlined only, the middle one is filled with the chart background and then
            // outlined, and the last is filled in the series colour. Any other style draws no
            // shape.
            switch (style) {
                case 0:
                case 1:
                case 2:
                    if (style == 0) {
                        g.drawOval(x - (size / 2), y - (size / 2), size, size);
                    } else if (style == 2) {
                        // A filled circle of size 2 is enlarged to 3.
                        if (size == 2) {
                            size = 3;
                        }
                        g.fillOval(x - (size / 2), y - (size / 2), size, size);
                    } else if (style == 1) {
                        g.setColor(background);
                        g.fillOval(x - (size / 2), y - (size / 2), size + 1, size + 1);
                        g.setColor(color);
                        g.drawOval(x - (size / 2), y - (size / 2), size, size);
                    }

                    if (selected) {
                        g.setColor(getDarker(getDarker(color)));
                        if (style == 2) {
                            g.drawOval(x - (size / 2), y - (size / 2), size - 1, size - 1);
                        } else {
                            g.drawOval(x - (size / 2), y - (size / 2), size, size);
                        }

                        // Fixes impossible small circles:
                        if (size == 0 || size == 1) {
                            g.drawLine(x, y, x, y);
                        }
                    }
                    break;
                case 3:
                case 4:
                case 5:
                    if (style == 3) {
                        g.drawRect(x - (size / 2), y - (size / 2), size, size);
                    } else if (style == 5) {
                        g.fillRect(x - (size / 2), y - (size / 2), size + 1, size + 1);
                    } else if (style == 4) {
                        g.setColor(background);
                        g.fillRect(x - (size / 2), y - (size / 2), size + 1, size + 1);
                        g.setColor(color);
                        g.drawRect(x - (size / 2), y - (size / 2), size, size);
                    }

                    if (selected) {
                        g.setColor(getDarker(getDarker(color)));
                        g.drawRect(x - (size / 2) - 1, y - (size / 2) - 1, size + 2, size + 2);
                    }
                    break;
                case 6:
                case 7:
                case 8:
                    // Diamond corners are top, right, bottom and left at half the size. Size 6 at
                    // (10, 10) gives (10, 7), (13, 10), (10, 13) and (7, 10); selection draws a
                    // second outline one pixel further out.
                    int[] px = new int[4];
                    int[] py = new int[4];
                    px[0] = px[2] = x;
                    px[1] = x + (size / 2);
                    px[3] = x - (size / 2);
                    py[0] = y - (size / 2);
                    py[2] = y + (size / 2);
                    py[1] = py[3] = y;

                    if (style == 7) {
                        g.setColor(background);
                        g.fillPolygon(px, py, 4);
                    } else if (style == 8) {
                        g.setColor(color);
                        g.fillPolygon(px, py, 4);
                    }
                    g.setColor(color);
                    g.drawPolygon(px, py, 4);
                    if (selected) {
                        px[1]++;
                        px[3]--;
                        py[0]--;
                        py[2]++;
                        g.setColor(getDarker(getDarker(color)));
                        g.drawPolygon(px, py, 4);
                    }
                    break;
            }
        } else {
            // The image is centered on the point, with the chart as image observer.
            Image i = chart.getImage(img);
            if (i != null) {
                g.drawImage(i, x - (dim.width / 2), y - (dim.height / 2), chart);
            }
        }
        g.setClip(clip);
    }

    // Assumes range pairs 0-1 and 2-3 perpendicular to axes.
    protected final void paintGrid(Graphics g, Grid grid, Rectangle graphBounds) {
        // Paints the graph area from back to front: background, grid image, range numbers with
        // value lines (y, then x), percentage grid lines, target markers, border, axes, plot
        // labels and x range labels. Later steps cover earlier ones, so the border lies over
        // dashed lines and axes over the border. A second background colour produces a vertical
        // gradient from that colour at the bottom to the first colour at the top.
        Color background = chart.getChartBackground();
        Color background2 = chart.getChartBackground2();

        g.setColor(background);
        if (background2 != null) {
            GradientPaint gp = new GradientPaint(0, graphBounds.y + graphBounds.height, background2, 0, graphBounds.y, background);
            ((Graphics2D) g).setPaint(gp);
        } else {
            g.setColor(chart.getChartBackground());
        }
        g.fillRect(graphBounds.x, graphBounds.y, graphBounds.width, graphBounds.height);

        // Origin of the axes.
        Point center = getPoint(0, 0, graphBounds);

        // Background grid image.
        Dimension dim = getImageSize(chart.getGridImage());
        if (chart.getGridImage() != null && dim.height > 0 && dim.width > 0) {
            Image i = chart.getImage(chart.getGridImage());
            if (i != null) {
                g.drawImage(i, graphBounds.x, graphBounds.y, graphBounds.width, graphBounds.height, chart);
            }
        }

        // Labels and lines on value axis:
        if (chart.isRangeOn(LEFT) || chart.isRangeOn(RIGHT) || chart.isYValueLinesOn()) {
            drawRangeLabels(g, graphBounds, 1);
        }
        if (chart.isRangeOn(TOP) || chart.isRangeOn(BOTTOM) || chart.isXValueLinesOn()) {
            drawRangeLabels(g, graphBounds, 0);
        }

        if (chart.getGridLines() != null) {
            drawGridValueLabels(g, graphBounds);
        }

        Font font = getFont(I_2.I(10507));
        FontMetrics fm = getFontMetrics(font);
        g.setFont(font);
        // Each target has a label, a value and a colour stored under one key. Only targets whose
        // value lies within the current y window, in either orientation, are drawn. They are drawn
        // as forced horizontal markers; drawRangeMarker reads its last argument as an axis code,
        // and RIGHT equals 1, the y axis.
        Enumeration markers = chart.targetsLabel.keys();

        while (markers.hasMoreElements()) {
            String k = (String) markers.nextElement();
            String label = chart.getTargetLabel(k);

            Double dvalue = (Double) chart.targetsValue.get(k);
            Color color = (Color) chart.targetsColor.get(k);
            if (dvalue != null) {
                double value = dvalue;
                if ((value >= chart.getYCurrentLowerRange() && value <= chart.getYCurrentUpperRange()) || (value <= chart.getYCurrentLowerRange() && value >= chart.getYCurrentUpperRange())) {
                    drawRangeMarker(g, label, value, color, graphBounds, fm, true, PlotterChartRenderer.RIGHT);
                }
            }
        }

        // Graph border:
        g.setColor(chart.getChartForeground());
        g.drawRect(graphBounds.x, graphBounds.y, graphBounds.width, graphBounds.height);

        // X-axis:
        Color xAxisColor = chart.getXAxisColor();
        if (chart.getXAxisColor() == null) {
            xAxisColor = chart.getChartForeground().darker().darker();
        }
        g.setColor(xAxisColor);
        // Each x axis end gets an arrowhead, 7 pixels long and 3 pixels to each side, only when
        // the origin is more than 20 pixels from that end. The y axis below follows the same rule.
        if (chart.isXAxisOn() && center.y >= graphBounds.y && center.y <= graphBounds.y + graphBounds.height) {
            g.drawLine(graphBounds.x, center.y, graphBounds.x + graphBounds.width, center.y);
            if (center.x - graphBounds.x > 20) {
                g.drawLine(graphBounds.x, center.y, graphBounds.x + 7, center.y + 3);
                g.drawLine(graphBounds.x, center.y, graphBounds.x + 7, center.y - 3);
            }
            if (graphBounds.x + graphBounds.width - center.x > 20) {
                g.drawLine(graphBounds.x + graphBounds.width, center.y, graphBounds.x + graphBounds.width - 7, center.y + 3);
                g.drawLine(graphBounds.x + graphBounds.width, center.y, graphBounds.x + graphBounds.width - 7, center.y - 3);
            }
        }

        // Y-axis:
        Color yAxisColor = chart.getYAxisColor();
        if (chart.getYAxisColor() == null) {
            yAxisColor = chart.getChartForeground().darker().darker();
        }
        if (chart.isYAxisOn() && center.x >= graphBounds.x && center.x <= graphBounds.x + graphBounds.width) {
            g.setColor(yAxisColor);
            g.drawLine(center.x, graphBounds.y, center.x, graphBounds.y + graphBounds.height);
            if (center.y - graphBounds.y > 20) {
                g.drawLine(center.x, graphBounds.y, center.x + 3, graphBounds.y + 7);
                g.drawLine(center.x, graphBounds.y, center.x - 3, graphBounds.y + 7);
            }
            if (graphBounds.y + graphBounds.height - center.y > 20) {
                g.drawLine(center.x, graphBounds.y + graphBounds.height, center.x + 3, graphBounds.y + graphBounds.height - 7);
                g.drawLine(center.x, graphBounds.y + graphBounds.height, center.x - 3, graphBounds.y + graphBounds.height - 7);
            }
        }

        // Plot labels go under the axis before the x range labels, so range labels are drawn over
        // them where they overlap.
        drawHorizontalGridLabels(g, graphBounds); // Below bottom axis.
        drawVerticalGridLabels(g, graphBounds);
    }

    // Draws range values, value lines, range adjusters and range titles for one axis (1 = y, 0 = x).
    private void drawRangeLabels(Graphics g, Rectangle graphBounds, int axis) {
        // Draws the numbers for one axis (1 = y, 0 = x). Zero is marked when the current range
        // crosses it, then both current ends, then multiples of step walking out from zero both
        // ways. Afterwards the right and bottom range adjusters and the four axis titles are
        // painted, even though paintGrid calls this once per axis.
        Font font = getFont(I_2.I(10507));
        FontMetrics fm = getFontMetrics(font);
        g.setFont(font);

        if (axis == 1) {
            String pattern = chart.formatRangeNumber(1, 0);
            if ((chart.getYCurrentUpperRange() > 0 && chart.getYCurrentLowerRange() < 0) || (chart.getYCurrentUpperRange() < 0 && chart.getYCurrentLowerRange() > 0)) {
                drawRangeMarker(g, pattern, 0, null, graphBounds, fm, false, axis);
            }
            drawRangeMarker(g, chart.formatRangeNumber(1, chart.getYCurrentUpperRange()), chart.getYCurrentUpperRange(), null, graphBounds, fm, false, axis);
            drawRangeMarker(g, chart.formatRangeNumber(1, chart.getYCurrentLowerRange()), chart.getYCurrentLowerRange(), null, graphBounds, fm, false, axis);

            double range = chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange();
            double step = calculateStep(range, chart.getYRangeInterval(), graphBounds.height, fm, false);

            // Example: y current -35..120, step 50. The upward loop starts at max(0, -35 - (-35 %
            // 50)) = 0, skips 0 and draws 50 and 100. The downward loop starts at min(0, 120 - 20)
            // = 0 and stops at once, since -50 is not above -35. Java's % keeps the sign of the
            // dividend, so -35 % 50 is -35.
            if (chart.getYCurrentUpperRange() > chart.getYCurrentLowerRange()) {
                double start = Math.max(0, chart.getYCurrentLowerRange() - (chart.getYCurrentLowerRange() % step));
                for (double i = start; i < chart.getYCurrentUpperRange(); i += step) {
                    if (i <= 0 || i <= chart.getYCurrentLowerRange()) {
                        continue;
                    }
                    drawRangeMarker(g, chart.formatRangeNumber(1, i), i, null, graphBounds, fm, false, axis);
                }
                double end = Math.min(0, chart.getYCurrentUpperRange() - (chart.getYCurrentUpperRange() % step));
                for (double i = end; i > chart.getYCurrentLowerRange(); i -= step) {
                    if (i >= 0 || i >= chart.getYCurrentUpperRange()) {
                        continue;
                    }
                    drawRangeMarker(g, chart.formatRangeNumber(1, i), i, null, graphBounds, fm, false, axis);
                }
            } else {
                double end = Math.min(0, chart.getYCurrentLowerRange() - (chart.getYCurrentLowerRange() % step));
                for (double i = end; i > chart.getYCurrentUpperRange(); i -= step) {
                    if (i >= 0 || i >= chart.getYCurrentLowerRange()) {
                        continue;
                    }
                    drawRangeMarker(g, chart.formatRangeNumber(1, i), i, null, graphBounds, fm, false, axis);
                }
                double start = Math.max(0, chart.getYCurrentUpperRange() - (chart.getYCurrentUpperRange() % step));
                for (double i = start; i < chart.getYCurrentLowerRange(); i += step) {
                    if (i <= 0 || i <= chart.getYCurrentUpperRange()) {
                        continue;
                    }
                    drawRangeMarker(g, chart.formatRangeNumber(1, i), i, null, graphBounds, fm, false, axis);
                }
            }
        } else if (axis == 0) {
            // The x axis repeats the y steps with values measured against graph width; its step
            // size allows for text width.
            String pattern = chart.formatRangeNumber(0, 0);
            // X-range interval:
            double upper = chart.getXCurrentUpperRange();
            double lower = chart.getXCurrentLowerRange();
            chart.getXRangeDecimalCount();

            if ((upper > 0 && lower < 0) || (upper < 0 && lower > 0)) {
                drawRangeMarker(g, pattern, 0, null, graphBounds, fm, false, axis);
            }

            drawRangeMarker(g, chart.formatRangeNumber(0, upper), upper, null, graphBounds, fm, false, axis);
            drawRangeMarker(g, chart.formatRangeNumber(0, lower), lower, null, graphBounds, fm, false, axis);

            double range = upper - lower;
            double step = calculateStep(range, chart.getXRangeInterval(), graphBounds.width, fm, true);

            if (upper >= lower) {
                for (double i = Math.max(0, chart.getXCurrentLowerRange() - (chart.getXCurrentLowerRange() % step)); i < upper; i += step) {
                    if (i <= 0 || i <= lower) {
                        continue;
                    }
                    drawRangeMarker(g, chart.formatRangeNumber(0, i), i, null, graphBounds, fm, false, axis);
                }
                for (double i = Math.min(0, chart.getXCurrentUpperRange() - (chart.getXCurrentUpperRange() % step)); i > lower; i -= step) {
                    if (i >= 0 || i >= upper) {
                        continue;
                    }
                    drawRangeMarker(g, chart.formatRangeNumber(0, i), i, null, graphBounds, fm, false, axis);
                }
            } else {
                double end = Math.min(0, chart.getXCurrentLowerRange() - (chart.getXCurrentLowerRange() % step));
                for (double i = end; i > upper; i -= step) {
                    if (i >= 0 || i >= lower) {
                        continue;
                    }
                    drawRangeMarker(g, chart.formatRangeNumber(0, i), i, null, graphBounds, fm, false, axis);
                }
                double start = Math.max(0, chart.getXCurrentUpperRange() - (chart.getXCurrentUpperRange() % step));
                for (double i = start; i < lower; i += step) {
                    if (i <= 0 || i <= upper) {
                        continue;
                    }
                    drawRangeMarker(g, chart.formatRangeNumber(0, i), i, null, graphBounds, fm, false, axis);
                }
            }
        }

        // Vertical adjuster: a two-pixel groove 5 pixels right of the graph, with a box over the
        // part of the full y range now visible. Example: full 0..200, current 50..150, graph top
        // 20, height 400: propMax 0.75 puts the box top at 120 and propMin 0.25 its bottom at 320.
        // If the full range is empty both props stay 0 and the box collapses at the bottom.
        if (chart.isRangeAdjusterOn(RIGHT)) {
            // Vertical axis:
            int centerX = graphBounds.x + graphBounds.width + 5;
            int centerY = graphBounds.y;
            g.setColor(chart.getBackground().darker());
            g.drawLine(centerX, centerY, centerX, centerY + graphBounds.height);
            g.setColor(chart.getBackground().brighter());
            g.drawLine(centerX + 1, centerY, centerX + 1, centerY + graphBounds.height);

            // Range adjusters:
            double propMax = 0;
            double propMin = 0;
            double diff = chart.getYUpperRange() - chart.getYLowerRange();
            if (diff != 0) {
                propMax = (chart.getYCurrentUpperRange() - chart.getYLowerRange()) / diff;
                propMin = (chart.getYCurrentLowerRange() - chart.getYLowerRange()) / diff;
            }
            int adjMaxY = (int) Math.round(centerY + graphBounds.height - (propMax * graphBounds.height));
            int adjMinY = (int) Math.round(centerY + graphBounds.height - (propMin * graphBounds.height));

            // The recorded hit area is one pixel wider than the painted box; handleAdjusters reads
            // it on the next mouse event.
            rangeAdjusterBounds[1].setBounds(centerX - 3, adjMaxY, 7, adjMinY - adjMaxY);
            paintBox(g, Color.lightGray, centerX - 3, adjMaxY, 6, adjMinY - adjMaxY, false);

            g.setColor(Color.gray);
            g.drawLine(centerX - 2, adjMaxY + 2, centerX + 2, adjMaxY + 2);
            g.setColor(Color.white);
            g.drawLine(centerX - 2, adjMinY - 2, centerX + 2, adjMinY - 2);

        }

        // Horizontal adjuster: a groove 4 pixels below the graph, with the box spanning the
        // visible part of the full x range from left to right. Example: full 0..100, current
        // 25..75, graph x 40, width 400 gives a box from 140 to 340.
        if (chart.isRangeAdjusterOn(BOTTOM)) {
            // Horizontal axis:
            int centerX = graphBounds.x;
            int centerY = graphBounds.y + graphBounds.height + 4;
            g.setColor(chart.getBackground().darker());
            g.drawLine(centerX, centerY, centerX + graphBounds.width, centerY);
            g.setColor(chart.getBackground().brighter());
            g.drawLine(centerX, centerY + 1, centerX + graphBounds.width, centerY + 1);

            double propMax = 0;
            double propMin = 0;
            double diff = chart.getXUpperRange() - chart.getXLowerRange();
            if (diff != 0) {
                propMax = (chart.getXCurrentUpperRange() - chart.getXLowerRange()) / (chart.getXUpperRange() - chart.getXLowerRange());
                propMin = (chart.getXCurrentLowerRange() - chart.getXLowerRange()) / (chart.getXUpperRange() - chart.getXLowerRange());
            }
            int adjMinX = (int) Math.round((centerX + propMin * graphBounds.width));
            int adjMaxX = (int) Math.round((centerX + propMax * graphBounds.width));

            rangeAdjusterBounds[3].setBounds(adjMinX, centerY - 3, adjMaxX - adjMinX, 7);
            paintBox(g, Color.lightGray, adjMinX, centerY - 3, adjMaxX - adjMinX, 6, false);

            g.setColor(Color.gray);
            g.drawLine(adjMinX + 2, centerY - 2, adjMinX + 2, centerY + 2);
            g.setColor(Color.white);
            g.drawLine(adjMaxX - 2, centerY - 2, adjMaxX - 2, centerY + 2);
        }

        // Titles are looked up by a fixed key joined with each entry. The first entry is placed
        // right of the graph beyond the right range numbers, the second left, the third above and
        // the fourth below the bottom labels. Each is coloured with its side's range colour.
        String[] labels = {I_2.I(1549), I_2.I(2348), I_2.I(1555), I_2.I(2341)};
        font = getFont(I_2.I(10791));
        fm = getFontMetrics(font);
        g.setFont(font);
        g.setColor(chart.getForeground());

        for (int i = 0; i < labels.length; i++) {
            String label = getLabel(I_2.I(10810) + labels[i]);
            if (label == null) {
                continue;
            }
            int angle = getLabelAngle(I_2.I(10826) + labels[i]);
            Dimension dim = getLabelSize(label, fm);
            Dimension needed = getAngledLabelSize(dim, angle);
            // A title matching none of the entries stays at -100, -100, outside the component.
            int x = -100;
            int y = -100;
            Color labelColor = chart.getForeground();

            if (labels[i].equals(I_2.I(1549))) {
                x = graphBounds.x + graphBounds.width + labelSpace(1, true) + 10;
                y = graphBounds.y + (graphBounds.height / 2) - needed.height / 2;
                labelColor = chart.getRangeColor(1);
            } else if (labels[i].equals(I_2.I(2348))) {
                x = graphBounds.x - needed.width - labelSpace(0, true) - 10;
                y = graphBounds.y + (graphBounds.height / 2) - needed.height / 2;
                labelColor = chart.getRangeColor(0);
            } else if (labels[i].equals(I_2.I(1555))) {
                x = graphBounds.x + (graphBounds.width / 2) - (needed.width / 2);
                y = graphBounds.y - needed.height - labelSpace(2, true) - 5;
                labelColor = chart.getRangeColor(2);
            } else if (labels[i].equals(I_2.I(2341))) {
                x = graphBounds.x + (graphBounds.width / 2) - (needed.width / 2);
                y = graphBounds.y + graphBounds.height + labelSpace(3, true) + 5 + bottomLabelSpace();
                labelColor = chart.getRangeColor(3);
            }

            // Horizontal text is moved down by its ascent, so y is the top of the text rather than
            // its baseline.
            if (angle % 180 == 0) {
                y += fm.getAscent();
            }

            g.setColor(labelColor);

            paintLabel(g, label, x, y, dim, 0, angle, false);
        }
    }

    /**
     * Marks one value on one axis (side 0 = x, 1 = y) with a dashed line and range labels.
     * forceDraw is used for target markers and grid lines: it draws the line whatever the
     * value-line switch says, and for y it uses longer dashes in the given colour. Labels are
     * drawn only where they leave room from the graph edges, except at the current end values,
     * which are always labelled.
     */
    private void drawRangeMarker(Graphics g, String label, double value, Color color, Rectangle graphBounds, FontMetrics fm, boolean forceDraw, int side) {
        if (side == 0) { // Vertical value line for an x value.
            Point pt = getPoint(value, chart.getYCurrentUpperRange(), graphBounds);

            if (chart.isXValueLinesOn() || forceDraw) {
                if (color != null) {
                    g.setColor(color);
                } else {
                    g.setColor(chart.getXValueLinesColor());
                }
                for (int lineY = graphBounds.y; lineY < graphBounds.y + graphBounds.height; lineY += 6) {
                    g.drawLine(pt.x, lineY, pt.x, lineY + Math.min(3, (graphBounds.y + graphBounds.height) - lineY));
                }
            }

            // w is the width of the label with a fixed leading string. Inner x labels need that
            // much room from each side edge.
            int w = fm.stringWidth(I_2.I(10789) + label);
            if (((pt.x > graphBounds.x + w && pt.x < graphBounds.x + graphBounds.width - w) | (value == chart.getXCurrentUpperRange() || value == chart.getXCurrentLowerRange()))) {
                if (chart.isRangeOn(TOP)) {
                    g.setColor(chart.getRangeColor(TOP));
                    g.drawLine(pt.x, pt.y, pt.x, pt.y - 3);
                    g.drawString(label, pt.x - (fm.stringWidth(label) / 2) + 1, pt.y - 5);
                }
                // The bottom label is placed from the current lower y. It moves 8 pixels down past
                // the adjuster groove, and its baseline is one font height below.
                if (chart.isRangeOn(BOTTOM)) {
                    g.setColor(chart.getRangeColor(BOTTOM));
                    pt = getPoint(value, chart.getYCurrentLowerRange(), graphBounds);
                    if (chart.isRangeAdjusterOn(BOTTOM)) {
                        pt.y += 8;
                    }
                    g.drawLine(pt.x, pt.y, pt.x, pt.y + 3);
                    int y = pt.y + fm.getHeight();
                    g.drawString(label, pt.x - fm.stringWidth(label) / 2 + 1, y);
                }
            }
        } else if (side == 1) { // Horizontal value line for a y value.
            Point pt = getPoint(chart.getXCurrentLowerRange(), value, graphBounds);
            Color c = color;
            if (c == null) {
                c = chart.getYValueLinesColor();
            }

            // Forced y markers use 9-pixel dashes every 12 pixels in the given colour, or else the
            // default y line colour. Ordinary value lines use 3-on, 3-off dashes.
            if (forceDraw) {
                g.setColor(c);
                for (int lineX = graphBounds.x; lineX < graphBounds.x + graphBounds.width; lineX += 12) {
                    g.drawLine(lineX, pt.y, lineX + Math.min(9, (graphBounds.x + graphBounds.width) - lineX), pt.y);
                }
            } else if (chart.isYValueLinesOn()) {
                g.setColor(chart.getYValueLinesColor());
                for (int lineX = graphBounds.x; lineX < graphBounds.x + graphBounds.width; lineX += 6) {
                    g.drawLine(lineX, pt.y, lineX + Math.min(3, (graphBounds.x + graphBounds.width) - lineX), pt.y);
                }
            }

            // Range labels:
            int a = fm.getAscent();
            // Baselines are pt.y + height - ascent + 1. With ascent 10, descent 3 and no leading,
            // text centred on y = 100 has its baseline at 104. Inner labels need more than one
            // ascent of room from the top and bottom edges.
            if (((pt.y > graphBounds.y + a && pt.y < graphBounds.y + graphBounds.height - a) | (value == chart.getYCurrentUpperRange() || value == chart.getYCurrentLowerRange()))) {
                if (forceDraw) {
                    g.setColor(c);
                    // Target labels go on one side only, per getTargetLabelsPosition:
                    // right-aligned 4 pixels left of the graph for LEFT, otherwise 6 pixels right
                    // of it. They move 6 more pixels out when the right adjuster is shown,
                    // matching the room labelSpace reserved.
                    if (chart.getTargetLabelsPosition() == LEFT) {
                        g.drawLine(pt.x, pt.y, pt.x - 3, pt.y);
                        g.drawString(label, pt.x - fm.stringWidth(label) - 4, pt.y + fm.getHeight() - fm.getAscent() + 1);
                    } else {
                        pt = getPoint(chart.getXCurrentUpperRange(), value, graphBounds);
                        g.drawLine(pt.x, pt.y, pt.x + 3, pt.y);
                        int x = pt.x + 6;
                        if (chart.isRangeAdjusterOn(RIGHT)) {
                            x += 6;
                        }
                        g.drawString(label, x, pt.y + fm.getHeight() - fm.getAscent() + 1);
                    }
                } else {
                    if (chart.isRangeOn(LEFT)) {
                        g.setColor(chart.getRangeColor(LEFT));
                        g.drawLine(pt.x, pt.y, pt.x - 3, pt.y);
                        g.drawString(label, pt.x - fm.stringWidth(label) - 4, pt.y + fm.getHeight() - fm.getAscent() + 1);
                    }
                    if (chart.isRangeOn(RIGHT)) {
                        g.setColor(chart.getRangeColor(RIGHT));
                        pt = getPoint(chart.getXCurrentUpperRange(), value, graphBounds);
                        g.drawLine(pt.x, pt.y, pt.x + 3, pt.y);
                        int x = pt.x + 6;

                        if (chart.isRangeAdjusterOn(RIGHT)) {
                            x += 6;
                        }
                        g.drawString(label, x, pt.y + fm.getHeight() - fm.getAscent() + 1);
                    }
                }
            }
        }
    }

    // Draw a value and series labels next to plot point.
    private void drawSeriesLabels(Graphics g, int series, Rectangle graphBounds, Rectangle unScaledGraphBounds) {
        // Writes up to three labels per visible plot, built by constructLabel for placements 0, 1
        // and 2. Placement 0 is centered on the point, 1 sits above the marker and 2 below it,
        // with the gap growing with half the plot size. The clip is lifted while drawing and
        // restored at the end; unScaledGraphBounds is not read.
        Shape clip = g.getClip();
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);

        double[][] plots = chart.getPlots(series);
        for (int plot = 0; plots != null && plot < plots.length; plot++) {
            Point pt = getPoint(plots[plot][0], plots[plot][1], graphBounds);

            if (!((pt.y >= graphBounds.y && pt.y <= graphBounds.y + graphBounds.height) & (pt.x >= graphBounds.x && pt.x <= graphBounds.x + graphBounds.width + 1))) {
                continue;
            }

            Color c = chart.getSeriesLabelColor(series);
            if (c == null) {
                c = chart.getForeground();
            }
            g.setColor(c);
            // The per-series font is fetched by a key ending in the series number. If that lookup
            // returns the chart's own font object, another configured font is used instead.
            Font font = getFont(I_2.I(9231) + series);
            if (font == chart.getFont()) {
                font = getFont(I_2.I(6117));
            }
            g.setFont(font);
            String label = constructLabel(series, plot, 0);

            if (label.length() > 0) {
                Dimension dim = getLabelSize(label, g.getFontMetrics());
                // Baseline at pt.y plus half the text height, so placement 0 text straddles the
                // point.
                paintLabel(g, label, pt.x - (dim.width / 2) + 1, pt.y + (dim.height / 2), dim, 0, 0, false);
            }

            label = constructLabel(series, plot, 1);
            // A plot size of zero or less counts as 1 when spacing the labels above and below.
            int size = Math.max(1, chart.getPlotSize(series, plot));
            if (label.length() > 0) {
                Dimension dim = getLabelSize(label, g.getFontMetrics());
                paintLabel(g, label, pt.x - (dim.width / 2) + 1, pt.y - (size / 2) - 3, dim, 0, 0, false);
            }

            label = constructLabel(series, plot, 2);
            if (label.length() > 0) {
                Dimension dim = getLabelSize(label, g.getFontMetrics());
                paintLabel(g, label, pt.x - (dim.width / 2) + 1, pt.y + dim.height + (size / 2), dim, 0, 0, false);
            }
        }
        g.setClip(clip);
    }

    /**
     * Each grid line is a percentage of the full x range, and only values above 0 up to 100 are
     * drawn. Example: x range 0..50 with a 20 gives a forced vertical line at 10 in that line's
     * colour. The label is empty, so visible range sides get only a tick.
     */
    private void drawGridValueLabels(Graphics g, Rectangle graphBounds) {
        Font font = getFont(I_2.I(10507));
        FontMetrics fm = getFontMetrics(font);
        g.setFont(font);
        double[] gridLines = chart.getGridLines();
        for (int i = 0; i < gridLines.length; i++) {
            if (gridLines[i] > 0 && gridLines[i] <= 100) {
                double value = chart.getXLowerRange() + (chart.getXUpperRange() - chart.getXLowerRange()) / 100 * gridLines[i];
                drawRangeMarker(g, "", value, chart.getGridLineColor(i), graphBounds, fm, true, 0);
            }
        }
    }

    /**
     * Draws a tooltip for what the mouse is over, if a label source can float. It is enabled when
     * plot labels are on in any style, or value or series labels use style 4. A hovered sample
     * gets one tooltip. A hovered series with no sample gets a tooltip on every plot when floating
     * on legend is on. Returns whether anything was attempted.
     */
    protected final boolean paintFloatingLabels(Graphics g, Rectangle graphBounds) {
        boolean paintedOne = false;
        boolean enabled = chart.isPlotLabelsOn() | (chart.isXValueLabelsOn(-1) && chart.getValueLabelStyle() == 4) | (chart.isYValueLabelsOn(-1) && chart.getValueLabelStyle() == 4) | (chart.isSeriesLabelsOn() && chart.getSeriesLabelStyle() == 4);

        int series = chart.mouseOverSeriesIndex;
        int sample = chart.mouseOverSampleIndex;

        if (!enabled || (series <= -1 && sample <= -1)) {
            return paintedOne;
        }

        Font font = getFont(I_2.I(10709));
        FontMetrics fm = getFontMetrics(font);
        g.setFont(font);

        if (series >= 0 && sample >= 0) {
            paintFloatingLabel(g, constructLabel(series, sample, 4), graphBounds, sample, series, font, fm);
            paintedOne = true;
        } else if (chart.isFloatingOnLegendOn() && sample == -1) {
            for (sample = 0; sample < chart.getPlots(series).length; sample++) {
                paintFloatingLabel(g, constructLabel(series, sample, 4), graphBounds, sample, series, font, fm);
            }
            paintedOne = true;
        }

        return paintedOne;
    }

    /**
     * Skips empty labels and points outside the graph. The box starts centered above the marker,
     * then is clamped into the component, at least 3 pixels from the sides and no higher than one
     * ascent from the top. Example: a 60-pixel label at x 20 would start at -10 and is moved to 3.
     * The fill is a fixed light colour, the border the series colour through getDarker, and the
     * text black.
     */
    protected final void paintFloatingLabel(Graphics g, String label, Rectangle graphBounds, int sample, int series, Font font, FontMetrics fm) {
        if (label == null || label.equals("")) {
            return;
        }

        double[][] plots = chart.getPlots(series);
        Point pt = getPoint(plots[sample][0], plots[sample][1], graphBounds);
        if (!(pt.x >= graphBounds.x && pt.x <= graphBounds.x + graphBounds.width && pt.y >= graphBounds.y && pt.y <= graphBounds.y + graphBounds.height)) {
            return;
        }

        Dimension dim = getLabelSize(label, fm);
        int size = Math.max(1, chart.getPlotSize(series, sample));

        pt.x -= (dim.width / 2);
        pt.y -= ((dim.height / 2) + (size / 2));

        pt.x = Math.max(pt.x, 3);
        pt.x = Math.min(pt.x, chart.getSize().width - dim.width - 3);
        pt.y = Math.max(pt.y, fm.getAscent());
        pt.y = Math.min(pt.y, chart.getSize().height - dim.height + fm.getAscent() - 1);

        int h = fm.getHeight();
        int d = fm.getDescent();
        g.setColor(new Color(255, 255, 231));
        g.fillRect(pt.x - 2, pt.y - h + d * 2 - 2, dim.width + 5, dim.height);

        g.setColor(getDarker(chart.getSeriesColor(series)));
        g.drawRect(pt.x - 3, pt.y - h + d * 2 - 3, dim.width + 5, dim.height + 1);
        g.setColor(Color.black);
        paintLabel(g, label, pt.x, pt.y, dim, 0, 0, false);
    }

    /**
     * Joins the parts enabled for this placement, in order: series label, plot label, x value, y
     * value. Out-of-range series or sample give "". Plot label style 5 also counts for floating
     * placement 4. Parts are joined by one separator for placement 4 and another otherwise, left
     * out when the previous part ends with a set suffix or nothing follows.
     */
    protected final String constructLabel(int series, int sample, int placement) {
        if (series < 0 || series >= getSeriesCount() || sample < 0 || sample >= chart.getPlots(series).length) {
            return "";
        }

        boolean onPlot = (chart.isPlotLabelsOn() && (chart.getPlotLabelStyle() == placement || (chart.getPlotLabelStyle() == 5 && placement == 4)));
        boolean onSeries = (chart.isSeriesLabelsOn() && chart.getSeriesLabelStyle() == placement);
        boolean onX = (chart.isXValueLabelsOn(series) && chart.getValueLabelStyle() == placement);
        boolean onY = (chart.isYValueLabelsOn(series) && chart.getValueLabelStyle() == placement);
        String s = (placement == 4 ? I_2.I(10701) : I_2.I(5089));

        String label = "";
        if (onSeries) {
            String sLabel = chart.getSeriesLabel(series);
            if (sLabel != null) {
                label += sLabel;
                if (!sLabel.endsWith(I_2.I(4551)) && ((onPlot && chart.getPlotLabel(series, sample) != null) || onX || onY)) {
                    label += s;
                }
            }
        }
        if (onPlot) {
            String sLabel = chart.getPlotLabel(series, sample);
            if (sLabel != null) {
                label += sLabel;
                if (!sLabel.endsWith(I_2.I(4551)) && (onX || onY)) {
                    label += s;
                }
            }
        }

        // Value prefix and suffix are looked up per series first, then in general. Example with
        // all parts on: series label, separator, plot label, separator, prefix + x + suffix, the
        // x-y joiner, prefix + y + suffix.
        if (onX) {
            String pre = getLabel(I_2.I(9492) + series);
            if (pre == null) {
                pre = getLabel(I_2.I(7831));
            }
            String post = getLabel(I_2.I(9511) + series);
            if (post == null) {
                post = getLabel(I_2.I(7849));
            }

            String sLabel = chart.formatNumber(chart.getPlots(series)[sample][0], chart.getXValueDecimalCount(series));
            sLabel = (pre != null ? pre + sLabel : sLabel);
            sLabel = (post != null ? sLabel + post : sLabel);
            label = label + sLabel;
            if (onY) {
                label = label + I_2.I(10705);
            }
        }
        if (onY) {
            String pre = getLabel(I_2.I(9531) + series);
            if (pre == null) {
                pre = getLabel(I_2.I(7868));
            }
            String post = getLabel(I_2.I(9550) + series);
            if (post == null) {
                post = getLabel(I_2.I(7886));
            }

            String sLabel = chart.formatNumber(chart.getPlots(series)[sample][1], chart.getYValueDecimalCount(series));
            sLabel = (pre != null ? pre + sLabel : sLabel);
            sLabel = (post != null ? sLabel + post : sLabel);
            label = label + sLabel;
        }
        return label;
    }

    /**
     * Picks the spacing between range numbers. The raw step is the range split into as many parts
     * as labels fit, then rounded up with STEPS. A zero range returns the absolute current upper
     * value, which can be 0.
     */
    private double calculateStep(double range, double fixedStep, int length, FontMetrics fm, boolean xAxis) {
        double step = 0;
        if (range == 0) {
            if (xAxis) {
                step = Math.abs(chart.getXCurrentUpperRange());
            } else {
                step = Math.abs(chart.getYCurrentUpperRange());
            }
            return step;
        }

        // Room per label: the wider x end label plus 4 on the x axis, or font height plus 4 on the
        // y axis.
        int w = 0;
        if (xAxis) {
            String up = chart.formatRangeNumber(0, chart.getXCurrentUpperRange());
            String lo = chart.formatRangeNumber(0, chart.getXCurrentLowerRange());
            w = Math.max(fm.stringWidth(up), fm.stringWidth(lo)) + 4;
        } else {
            w = fm.getHeight() + 4;
        }
        int nrOfSteps = (int) Math.round((double) length / w);

        int decimals = 0;
        if (xAxis) {
            if (chart.getXMaxValueLineCount() != -1) {
                nrOfSteps = Math.min(chart.getXMaxValueLineCount(), nrOfSteps);
            }
            // decimals caps the count so a step is never below one shown unit. Range 3 with 0
            // decimals allows at most 4 steps even when 20 would fit. finalSteps is at least 1.
            decimals = (int) Math.round(Math.abs(chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange()) * Math.pow(10, chart.getXRangeDecimalCount()));
        } else {
            if (chart.getYMaxValueLineCount() != -1) {
                nrOfSteps = Math.min(chart.getYMaxValueLineCount(), nrOfSteps);
            }
            decimals = (int) Math.round(Math.abs(chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange()) * Math.pow(10, chart.getYRangeDecimalCount()));
        }

        int finalSteps = Math.max(1, Math.min(nrOfSteps, decimals + 1));

        double start = 0;

        start = Math.abs(range / finalSteps);
        // With a fixed interval, the step grows by STEPS multiples of itself until it reaches the
        // raw step. Interval 1 with raw step 7: 1, 2, 2.5 and 5 are too small, then factor 10
        // gives 10. Interval 2 with raw step 3 gives 4 on the first pass.
        if (fixedStep > 0) { // Find between diff and fixed step.
            step = fixedStep;
            double factor = 1;
            while (step < start) {
                int i = 0;
                for (; i < STEPS.length; i++) {
                    if (STEPS[i] * factor * step >= start) {
                        step = STEPS[i] * factor * step;
                        break;
                    }
                }
                factor *= 10;
            }
        } else {
            // Otherwise the search scans 1, 2, 2.5 and 5 times powers of ten from 1e-11 upward and
            // takes the first one that reaches the raw step. Example: range 400 over 300 pixels,
            // font height 16: 15 steps, raw step 26.7, result 50. Above the last decade the raw
            // step is used as is.
            step = start;
            boolean found = false;
            double decade = 10;
            for (; !found && (decade * 0.000000000001) < 100000000000000.0; decade *= 10) {
                for (int i = 0; i < STEPS.length; i++) {
                    if (STEPS[i] * decade * 0.000000000001 >= start) {
                        step = STEPS[i] * decade * 0.000000000001;
                        found = true;
                        break;
                    }
                }
            }
        }
        return step;
    }

    final void paintZoomOutButton(Graphics g, Rectangle graphBounds) {
        // The button shows only while some current range differs from its full range. It is an
        // 8-pixel box 8 pixels inside the top-left corner with a minus bar; handleZoom hit-tests
        // the same square.
        boolean currentRangeDifferent = (chart.getXUpperRange() != chart.getXCurrentUpperRange() | chart.getXLowerRange() != chart.getXCurrentLowerRange() | chart.getYUpperRange() != chart.getYCurrentUpperRange() | chart.getYLowerRange() != chart.getYCurrentLowerRange());

        if (currentRangeDifferent) {
            int x = graphBounds.x + 8;
            int y = graphBounds.y + 8;
            paintBox(g, Color.lightGray, x, y, 8, 8, zoomOutPushed);
            g.setColor(Color.black);
            g.drawLine(x + 3, y + 4, x + 5, y + 4);
        }
    }

    /**
     * Dotted rectangle: every other pixel along each edge, starting at the top-left corner;
     * nothing is drawn without a box.
     */
    final void paintMouseBox(Graphics g) {
        Color c = chart.getForeground();
        g.setColor(c);
        if (mouseBox != null) {
            boolean black = true;
            for (int x = mouseBox.x; x < (mouseBox.x + mouseBox.width); x++) {
                if (black) {
                    g.drawLine(x, mouseBox.y, x, mouseBox.y);
                    g.drawLine(x, mouseBox.y + mouseBox.height, x, mouseBox.y + mouseBox.height);
                }
                black = !black;
            }
            black = true;
            for (int y = mouseBox.y; y < mouseBox.y + mouseBox.height; y++) {
                if (black) {
                    g.drawLine(mouseBox.x, y, mouseBox.x, y);
                    g.drawLine(mouseBox.x + mouseBox.width, y, mouseBox.x + mouseBox.width, y);
                }
                black = !black;
            }
        }
    }

    // Space for labels of range - Plus if target, plus range adjusters.
    private int labelSpace(int side, boolean includeTargetMargins) {
        // Out-of-range sides are clamped to 0..3. Left and right take the widest full-range y end
        // label and top and bottom the font height minus 5, when that side's range is on. Target
        // labels can widen their side, the right and bottom adjusters add 6, and 4 is always
        // added. Example: LEFT range on, widest label 30, gives 34.
        int index = Math.min(3, Math.max(0, side));
        FontMetrics fm = getFontMetrics(getFont(I_2.I(10507)));
        int min = 0;
        if (chart.isRangeOn(index)) {
            if (index == RIGHT || index == LEFT) {
                int u = fm.stringWidth(chart.formatRangeNumber(RIGHT, chart.getYUpperRange()));
                int b = fm.stringWidth(chart.formatRangeNumber(RIGHT, chart.getYLowerRange()));
                min = Math.max(b, u);
            }
            if (index == TOP || index == BOTTOM) {
                min = fm.getHeight() - 5;
            }
        }

        // Target lines:
        if (includeTargetMargins && (index == RIGHT || index == LEFT) && chart.getTargetLabelsPosition() == index) {
            int maxSize = 0;
            Enumeration markers = chart.targetsLabel.keys();
            while (markers.hasMoreElements()) {
                String marker = (String) markers.nextElement();
                String label = chart.getTargetLabel(marker);

                if (label != null && label.length() > 0) {
                    maxSize = Math.max(maxSize, fm.stringWidth(label));
                }
            }
            min = Math.max(maxSize, min);
        }

        if ((index == RIGHT || index == BOTTOM) && chart.isRangeAdjusterOn(index)) {
            min += 6;
        }

        min += 4;
        return min;
    }

    // Height needed below the graph for plot labels and x range labels.
    private int bottomLabelSpace() {
        // Tallest rotated label among the bottom plot labels (style 3 or 5) and the x range labels
        // (style 3 or 5). The font and angle of the tallest are kept, so its max descent is
        // subtracted for horizontal text, which hangs below the baseline the drawing code puts
        // under the tick.
        int max = 0;
        int angle = getLabelAngle(I_2.I(10774));
        FontMetrics fm = getFontMetrics(getFont(I_2.I(10760)));

        if (chart.isPlotLabelsOn() && (chart.getPlotLabelStyle() == 3 || chart.getPlotLabelStyle() == 5)) {
            int len = getSeriesCount();
            for (int s = 0; s < len; s++) {
                String[] labels = chart.getPlotLabels(s);
                for (int i = 0; i < labels.length; i++) {
                    Dimension needed = getAngledLabelSize(getLabelSize(labels[i], fm), angle);
                    max = Math.max(needed.height, max);
                }
            }
        }

        int style = chart.getXRangeLabelStyle();
        if (chart.getXRangeLabels() != null && (style == 3 || style == 5)) {
            int otherAngle = getLabelAngle(I_2.I(10743));
            FontMetrics otherFM = getFontMetrics(getFont(I_2.I(10727)));
            String[] labels = chart.getXRangeLabels();
            for (int i = 0; i < labels.length; i++) {
                Dimension needed = getAngledLabelSize(getLabelSize(labels[i], otherFM), otherAngle);
                if (needed.height > max) {
                    max = needed.height;
                    angle = otherAngle;
                    fm = otherFM;
                }
            }
        }

        if (angle % 180 == 0) {
            max -= fm.getMaxDescent();
        }
        return max;
    }

    /**
     * With a PlotterGrid the current ranges map linearly onto graphBounds, with y growing
     * downward. Example: x current 0..100, graph x 50, width 400: x = 25 gives 150. y current
     * 0..10, graph top 20, height 200: y = 2.5 gives 170. Other grids take x from chartDataBounds
     * over the full x range (truncated, not rounded) and y from the grid's own range 0.
     */
    final Point getPoint(double x, double y, Rectangle graphBounds) {
        // Current visual range (after adjustments).
        if (graphBounds == null) {
            return new Point(-1, -1);
        }
        int newx;
        int newy;
        Grid grid = chart.getGrid();
        if (grid instanceof PlotterGrid) {
            double prop = (x - chart.getXCurrentLowerRange()) / (chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange());
            newx = (int) Math.round((graphBounds.x + (graphBounds.width * prop)));
            prop = (y - chart.getYCurrentLowerRange()) / (chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange());
            newy = (int) Math.round((graphBounds.y + graphBounds.height - (graphBounds.height * prop)));
        } else { // Use chart render bounds.
            if (chartDataBounds == null) {
                return new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
            }
            newx = (int) (chartDataBounds.width * (x - chart.getXLowerRange()) / (chart.getXUpperRange() - chart.getXLowerRange())) + chartDataBounds.x;
            double prop = (y - grid.getCurrentLowerRange(0)) / (grid.getCurrentRange(0) - grid.getCurrentLowerRange(0));
            newy = (int) Math.round(graphBounds.y + graphBounds.height - (graphBounds.height * prop));
        }
        return new Point(newx, newy);
    }

    /**
     * Uses the stored graphBounds, so it gives (-1, -1) before layout; sample must be a valid plot
     * index.
     */
    protected final Point getSampleCenter(int sample, int series) {
        double[][] plots = chart.getPlots(series);
        return getPoint(plots[sample][0], plots[sample][1], graphBounds);
    }

    // Clicked on PlotterChart (graph):
    final void handleZoom(AWTEvent event) {
        // Drives box zoom, the zoom-out button and the double-click reset from graph mouse events.
        // It gives way while an inset edge or a range adjuster owns the mouse.
        if (gridEdgeToAdjust != -1) {
            return; // Currently adjusting graph insets.
        }

        if (adjustingUpper || adjustingLower || slidingAdjuster) {
            return; // Currently dragging a range adjuster.
        }

        int mouseX = ((MouseEvent) event).getX();
        int mouseY = ((MouseEvent) event).getY();
        long now = System.currentTimeMillis();

        switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                mousePressX = mouseX;
                mousePressY = mouseY;

                boolean currentRangeDifferent = (chart.getXUpperRange() != chart.getXCurrentUpperRange() | chart.getXLowerRange() != chart.getXCurrentLowerRange() | chart.getYUpperRange() != chart.getYCurrentUpperRange() | chart.getYLowerRange() != chart.getYCurrentLowerRange());

                // The button's hit area is the open square 8 to 17 pixels inside the top-left
                // corner, checked only while zoomed in.
                currentRangeDifferent &= (mouseX > graphBounds.x + 8) && (mouseX < graphBounds.x + 17);
                currentRangeDifferent &= (mouseY > graphBounds.y + 8) && (mouseY < graphBounds.y + 17);

                if (currentRangeDifferent) {
                    // Zooming out widens each zoomed axis by 10% of its full span, shared between
                    // the ends by how far each is from its full limit. Example: full 0..100,
                    // current 20..70: max 30 and min 20 give upper +6 and lower -4, so the window
                    // becomes 16..76.
                    double max = Math.abs(chart.getXUpperRange() - chart.getXCurrentUpperRange());
                    double min = Math.abs(chart.getXLowerRange() - chart.getXCurrentLowerRange());
                    if (max > 0 || min > 0) {
                        double add = 0.1 * (chart.getXUpperRange() - chart.getXLowerRange());
                        double newTop = add * max / (max + min);
                        chart.setXCurrentUpperRange(chart.getXCurrentUpperRange() + newTop);
                        chart.setXCurrentLowerRange(chart.getXCurrentLowerRange() - (add - newTop));
                    }
                    max = Math.abs(chart.getYUpperRange() - chart.getYCurrentUpperRange());
                    min = Math.abs(chart.getYLowerRange() - chart.getYCurrentLowerRange());
                    if (max > 0 || min > 0) {
                        double add = 0.1 * (chart.getYUpperRange() - chart.getYLowerRange());
                        double newTop = add * max / (max + min);
                        chart.setYCurrentUpperRange(chart.getYCurrentUpperRange() + newTop);
                        chart.setYCurrentLowerRange(chart.getYCurrentLowerRange() - (add - newTop));
                    }
                    zoomOutPushed = true;
                } else if (now - lastClickTime < 350) {
                    chart.setXCurrentUpperRange(chart.getXUpperRange());
                    chart.setXCurrentLowerRange(chart.getXLowerRange());
                    chart.setYCurrentUpperRange(chart.getYUpperRange());
                    chart.setYCurrentLowerRange(chart.getYLowerRange());
                }
                chart.repaint();
                break;
            case MouseEvent.MOUSE_RELEASED:
                mousePressX = -1;
                mousePressY = -1;

                // The box is grown by one pixel each way and turned into data values by its share
                // of the graph. Example: graph x 0, width 400, current x 0..100, box x 99, width
                // 101: propMinX 0.245 and propMaxX 0.4975 give 24.5..50.25. propMaxY is the part
                // of the graph under the box, because y grows downward.
                if (now - lastClickTime > 100 && mouseBox != null) {
                    Rectangle finalBox = new Rectangle();
                    finalBox.x = mouseBox.x - 1;
                    finalBox.y = mouseBox.y - 1;
                    finalBox.width = mouseBox.width + 2;
                    finalBox.height = mouseBox.height + 2;
                    double propMinX = (double) (finalBox.x - graphBounds.x) / graphBounds.width;
                    double propMaxX = (double) (graphBounds.x + graphBounds.width - finalBox.x - finalBox.width) / graphBounds.width;

                    // Only zoom if the selected range is large enough.
                    double x1 = chart.getXCurrentLowerRange() + propMinX * (chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange());
                    double x2 = chart.getXCurrentUpperRange() - propMaxX * (chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange());
                    // Each axis zooms only if the new span is at least a thousandth of the full
                    // span, so a thin box can zoom one axis and not the other.
                    if (Math.abs(x2 - x1) >= Math.abs(chart.getXUpperRange() - chart.getXLowerRange()) / 1000) {
                        chart.setXCurrentLowerRange(x1);
                        chart.setXCurrentUpperRange(x2);
                    }

                    double propMaxY = (double) (graphBounds.y + graphBounds.height - finalBox.y - finalBox.height) / graphBounds.height;
                    double propMinY = (double) (finalBox.y - graphBounds.y) / graphBounds.height;

                    // Only zoom if the selected range is large enough.
                    double ya1 = chart.getYCurrentLowerRange() + propMaxY * (chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange());
                    double ya2 = chart.getYCurrentUpperRange() - propMinY * (chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange());
                    if (Math.abs(ya2 - ya1) >= Math.abs(chart.getYUpperRange() - chart.getYLowerRange()) / 1000) {
                        chart.setYCurrentLowerRange(ya1);
                        chart.setYCurrentUpperRange(ya2);
                    }
                }
                mouseBox = null;
                zoomOutPushed = false;
                chart.repaint();
                break;
            case MouseEvent.MOUSE_DRAGGED:
                // The press corner and the current point are both clamped one pixel inside the
                // graph, then ordered into a box. Boxes under 3 pixels wide or high are dropped,
                // so a plain click makes no zoom box.
                if (!zoomOutPushed && mousePressX >= 0 && mousePressY >= 0) {
                    int x1 = Math.max(graphBounds.x + 1, mousePressX);
                    int y1 = Math.max(graphBounds.y + 1, mousePressY);
                    int x2 = Math.min(graphBounds.x + graphBounds.width - 1, x1);
                    int y2 = Math.min(graphBounds.y + graphBounds.height - 1, y1);
                    x1 = Math.max(graphBounds.x + 1, mouseX);
                    y1 = Math.max(graphBounds.y + 1, mouseY);
                    x1 = Math.min(graphBounds.x + graphBounds.width - 1, x1);
                    y1 = Math.min(graphBounds.y + graphBounds.height - 1, y1);
                    mouseBox = new Rectangle();
                    mouseBox.x = Math.min(x2, x1);
                    mouseBox.y = Math.min(y2, y1);
                    mouseBox.width = Math.abs(x2 - x1);
                    mouseBox.height = Math.abs(y2 - y1);
                    if (mouseBox.width < 3 || mouseBox.height < 3) {
                        mouseBox = null;
                    }
                    chart.repaint();
                }
                break;
        }
    }

    // Mouse events on the range adjusters.
    final void handleAdjusters(AWTEvent event) {
        // Hit-tests the vertical adjuster first, then the horizontal one. In the vertical box the
        // top 4 pixels select the upper end, the bottom 4 the lower end and the rest slides. In
        // the horizontal box the left end is the lower end and the right end the upper one. The
        // cursor is updated before the event type is handled.
        boolean overBody = false;
        boolean overTop = false;
        boolean overBottom = false;
        int index = -1;

        int mouseX = ((MouseEvent) event).getX();
        int mouseY = ((MouseEvent) event).getY();
        Rectangle r = rangeAdjusterBounds[RIGHT];

        if (chart.isRangeAdjusterOn(RIGHT) && r != null) {
            overBody = (mouseX >= r.x) && (mouseX <= r.x + r.width) && (mouseY >= r.y - 3) && (mouseY <= r.y + r.height + 1);
            overTop = (mouseY >= r.y - 1) && (mouseY <= r.y + 3) && (mouseX >= r.x) && (mouseX <= r.x + r.width);
            overBottom = (mouseY >= r.y + r.height - 3) && (mouseY <= r.y + r.height + 1) && (mouseX >= r.x) && (mouseX <= r.x + r.width);

            if (overBody || overTop || overBottom) {
                // 3 names the vertical adjuster here and in adjustRangeEdges and slideRange; RIGHT
                // names the horizontal one.
                index = 3;
            }
        }

        if (index == -1 && chart.isRangeAdjusterOn(BOTTOM) && r != null) {
            r = rangeAdjusterBounds[BOTTOM];
            overBody = (mouseY >= r.y) && (mouseY <= r.y + r.height) && (mouseX >= r.x - 1) && (mouseX <= r.x + r.width + 1);
            overBottom = (mouseX >= r.x - 1) && (mouseX <= r.x + 2) && (mouseY >= r.y) && (mouseY <= r.y + r.height);
            overTop = (mouseX >= r.x + r.width - 3) && (mouseX <= r.x + r.width + 1) && (mouseY >= r.y) && (mouseY <= r.y + r.height);

            if (overBody || overTop || overBottom) {
                index = RIGHT;
            }
        }

        if ((overBottom | overTop) && overBody) {
            if (index == 3) {
                chart.setNewCursor(RESIZE_CURSOR);
            } else if (index == RIGHT) {
                chart.setNewCursor(RESIZE_HOR_CURSOR);
            }
        } else if (overBody) {
            chart.setNewCursor(HAND_CURSOR);
        }

        long now = System.currentTimeMillis();

        switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                // Both end flags can be true when the box is under about 8 pixels long. A double
                // click on the body alone resets only that adjuster's axis to its full range.
                adjustingUpper = overTop && overBody;
                adjustingLower = overBottom && overBody;
                slidingAdjuster = overBody && !overTop && !overBottom;

                adjusterIndex = index;
                lastAdjusterClick = mouseY;
                if (adjusterIndex == RIGHT) {
                    lastAdjusterClick = mouseX;
                }

                if (overBody && !overTop && !overBottom && (now - lastClickTime < 350)) {
                    if (index == 3) { // Vertical
                        chart.setYCurrentUpperRange(chart.getYUpperRange());
                        chart.setYCurrentLowerRange(chart.getYLowerRange());
                    } else if (index == RIGHT) {
                        chart.setXCurrentUpperRange(chart.getXUpperRange());
                        chart.setXCurrentLowerRange(chart.getXLowerRange());
                    }
                }
                chart.repaint();
                break;
            case MouseEvent.MOUSE_RELEASED:
                adjustingUpper = adjustingLower = slidingAdjuster = false;
                chart.repaint();
                break;
            case MouseEvent.MOUSE_DRAGGED:
                int y = ((MouseEvent) event).getY();
                if (adjusterIndex == RIGHT) {
                    y = ((MouseEvent) event).getX();
                }

                // Vertical proportions are flipped because pixel y grows downward. Example: graph
                // top 20, height 400, pointer y 120 gives 0.75 of the full y range. Horizontal
                // ones are (x - graph x) / width. A proportion of exactly 0 means no change in
                // adjustRangeEdges, so dragging an end to the zero edge leaves it where it was.
                Rectangle bounds = graphBounds;
                if (adjusterIndex == 3) {
                    if (adjustingUpper) {
                        chart.setNewCursor(RESIZE_CURSOR);
                        adjustRangeEdges(3, 1 - (double) (y - bounds.y) / bounds.height, 0);
                    } else if (adjustingLower) {
                        chart.setNewCursor(RESIZE_CURSOR);
                        adjustRangeEdges(3, 0, 1 - (double) (y - bounds.y) / bounds.height);
                    } else if (slidingAdjuster) {
                        chart.setNewCursor(HAND_CURSOR);
                        // Sliding the vertical box passes last minus current y, so moving up is
                        // positive; the horizontal one passes current minus last x.
                        slideRange(3, (double) (lastAdjusterClick - y) / bounds.height);
                        lastAdjusterClick = y;
                    }
                } else if (adjusterIndex == RIGHT) {
                    if (adjustingUpper) {
                        chart.setNewCursor(RESIZE_HOR_CURSOR);
                        adjustRangeEdges(RIGHT, (double) (y - bounds.x) / bounds.width, 0);
                    } else if (adjustingLower) {
                        chart.setNewCursor(RESIZE_HOR_CURSOR);
                        adjustRangeEdges(RIGHT, 0, (double) (y - bounds.x) / bounds.width);
                    } else if (slidingAdjuster) {
                        chart.setNewCursor(HAND_CURSOR);
                        slideRange(RIGHT, (double) (y - lastAdjusterClick) / bounds.width);
                        lastAdjusterClick = y;
                    }
                }
                chart.repaint();
                break;
        }
    }

    // Clicked on PlotterChart (insets):
    final void handleGridAdjustment(AWTEvent event) {
        // Lets the user drag a graph edge to set a fixed inset. MOUSE_MOVED picks the edge under
        // the pointer, checking top, left, bottom and right in that order, and a double press over
        // an edge sets it back to -1, which is automatic. When display3dOn is set, the left and
        // bottom edges shift by depth3dPoint.
        int top = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;

        if (graphBounds != null) {
            top = graphBounds.y;
            left = graphBounds.x - (display3dOn ? depth3dPoint.x : 0);
            right = graphBounds.x + graphBounds.width;
            bottom = graphBounds.y + graphBounds.height - (display3dOn ? depth3dPoint.y : 0);
        }

        long now = System.currentTimeMillis();
        int mouseX = ((MouseEvent) event).getX();
        int mouseY = ((MouseEvent) event).getY();

        Insets insets = chart.getGraphInsets();
        switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                mousePressX = mouseX;
                mousePressY = mouseY;

                if (gridEdgeToAdjust >= 0 && (now - lastClickTime < 350)) {
                    switch (gridEdgeToAdjust) {
                        case PlotterChartRenderer.LEFT:
                            insets.left = -1;
                            break;
                        case PlotterChartRenderer.RIGHT:
                            insets.right = -1;
                            break;
                        case PlotterChartRenderer.TOP:
                            insets.top = -1;
                            break;
                        case PlotterChartRenderer.BOTTOM:
                            insets.bottom = -1;
                            break;
                    }
                }
                break;

            case MouseEvent.MOUSE_MOVED:
                if (chart.isGridAdjustmentOn(TOP) && mouseX >= left && mouseX <= right && mouseY >= top - 1 && mouseY <= top + 3) {
                    chart.setNewCursor(GRID_CURSOR_VERT);
                    gridEdgeToAdjust = PlotterChartRenderer.TOP;
                } else if (chart.isGridAdjustmentOn(LEFT) && mouseX >= left - 1 && mouseX <= left + 3 && mouseY >= top && mouseY <= bottom) {
                    chart.setNewCursor(GRID_CURSOR_HORZ);
                    gridEdgeToAdjust = PlotterChartRenderer.LEFT;
                } else if (chart.isGridAdjustmentOn(BOTTOM) && mouseX >= left && mouseX <= right && mouseY >= bottom - 3 && mouseY <= bottom + 1) {
                    chart.setNewCursor(GRID_CURSOR_VERT);
                    gridEdgeToAdjust = PlotterChartRenderer.BOTTOM;
                } else if (chart.isGridAdjustmentOn(RIGHT) && mouseX >= right - 3 && mouseX <= right + 1 && mouseY >= top && mouseY <= bottom) {
                    chart.setNewCursor(GRID_CURSOR_HORZ);
                    gridEdgeToAdjust = PlotterChartRenderer.RIGHT;
                } else {
                    gridEdgeToAdjust = -1;
                }

                break;

            case MouseEvent.MOUSE_DRAGGED:
                int dx = 0;
                int dy = 0;
                if (display3dOn) {
                    dx = depth3dPoint.x;
                    dy = depth3dPoint.y;
                }

                // Each dragged inset follows the pointer, measured from its own side, and is
                // capped so the graph keeps at least 5 pixels. Example: with the graph from x 100
                // to 400, a left inset can reach at most 395. The bottom inset also subtracts the
                // 3D depth.
                if (gridEdgeToAdjust >= 0) {
                    Dimension size = chart.getSize();
                    switch (gridEdgeToAdjust) {
                        case PlotterChartRenderer.LEFT:
                            insets.left = (Math.max(0, mouseX) + dx);
                            if (graphBounds != null) {
                                insets.left = Math.min(insets.left, graphBounds.x + graphBounds.width - 5);
                            }
                            chart.setNewCursor(GRID_CURSOR_HORZ);
                            break;
                        case PlotterChartRenderer.RIGHT:
                            insets.right = Math.max(size.width - mouseX, 0);
                            if (graphBounds != null) {
                                insets.right = Math.min(insets.right, size.width - graphBounds.x - 5);
                            }
                            chart.setNewCursor(GRID_CURSOR_HORZ);
                            break;
                        case PlotterChartRenderer.TOP:
                            insets.top = Math.max(mouseY, 0);
                            if (graphBounds != null) {
                                insets.top = Math.min(insets.top, graphBounds.y + graphBounds.height - 5);
                            }
                            chart.setNewCursor(GRID_CURSOR_VERT);
                            break;
                        case PlotterChartRenderer.BOTTOM:
                            insets.bottom = Math.max(size.height - mouseY, 0);
                            insets.bottom -= dy;
                            if (graphBounds != null) {
                                insets.bottom = Math.min(insets.bottom, size.height - graphBounds.y - 5);
                            }
                            chart.setNewCursor(GRID_CURSOR_VERT);
                            break;
                    }
                    chart.repaint();
                }
                break;
        }
        // The insets are written back on every event, including ones that changed nothing.
        chart.setGraphInsets(insets.top, insets.left, insets.bottom, insets.right);
    }

    /**
     * Turns a proportion of the full range into a value and moves one end of the current window.
     * Example: full 0..200 and upperProp 0.75 give 150, accepted only if above the current lower
     * end. The end is then clamped to the full range. Inverted ranges flip each comparison, so the
     * window can never turn around.
     */
    private void adjustRangeEdges(int index, double upperProp, double lowerProp) {
        if (index == RIGHT) {
            if (upperProp != 0) { // Adjusted highest.
                double value = chart.getXLowerRange() + (upperProp * (chart.getXUpperRange() - chart.getXLowerRange()));
                if (chart.getXUpperRange() >= chart.getXLowerRange()) {
                    if (value > chart.getXCurrentLowerRange()) {
                        chart.setXCurrentUpperRange(value);
                    }
                    chart.setXCurrentUpperRange(Math.min(chart.getXCurrentUpperRange(), chart.getXUpperRange()));
                } else if (chart.getXUpperRange() < chart.getXLowerRange()) {
                    if (value < chart.getXCurrentLowerRange()) {
                        chart.setXCurrentUpperRange(value);
                    }
                    chart.setXCurrentUpperRange(Math.max(chart.getXCurrentUpperRange(), chart.getXUpperRange()));
                }
            }

            if (lowerProp != 0) {
                double value = chart.getXLowerRange() + (lowerProp * (chart.getXUpperRange() - chart.getXLowerRange()));
                if (chart.getXUpperRange() >= chart.getXLowerRange()) {
                    if (value < chart.getXCurrentUpperRange()) {
                        chart.setXCurrentLowerRange(value);
                    }
                    chart.setXCurrentLowerRange(Math.max(chart.getXCurrentLowerRange(), chart.getXLowerRange()));
                } else if (chart.getXUpperRange() < chart.getXLowerRange()) {
                    if (value > chart.getXCurrentUpperRange()) {
                        chart.setXCurrentLowerRange(value);
                    }
                    chart.setXCurrentLowerRange(Math.min(chart.getXCurrentLowerRange(), chart.getXLowerRange()));
                }
            }
        } else if (index == 3) {
            if (upperProp != 0) { // Adjusted highest.
                double value = chart.getYLowerRange() + (upperProp * (chart.getYUpperRange() - chart.getYLowerRange()));
                if (chart.getYUpperRange() >= chart.getYLowerRange()) {
                    if (value > chart.getYCurrentLowerRange()) {
                        chart.setYCurrentUpperRange(value);
                    }
                    chart.setYCurrentUpperRange(Math.min(chart.getYCurrentUpperRange(), chart.getYUpperRange()));
                } else if (chart.getYUpperRange() < chart.getYLowerRange()) {
                    if (value < chart.getYCurrentLowerRange()) {
                        chart.setYCurrentUpperRange(value);
                    }
                    chart.setYCurrentUpperRange(Math.max(chart.getYCurrentUpperRange(), chart.getYUpperRange()));
                }
            }

            if (lowerProp != 0) {
                double value = chart.getYLowerRange() + (lowerProp * (chart.getYUpperRange() - chart.getYLowerRange()));
                if (chart.getYUpperRange() >= chart.getYLowerRange()) {
                    if (value < chart.getYCurrentUpperRange()) {
                        chart.setYCurrentLowerRange(value);
                    }
                    chart.setYCurrentLowerRange(Math.max(chart.getYCurrentLowerRange(), chart.getYLowerRange()));
                } else if (chart.getYUpperRange() < chart.getYLowerRange()) {
                    if (value > chart.getYCurrentUpperRange()) {
                        chart.setYCurrentLowerRange(value);
                    }
                    chart.setYCurrentLowerRange(Math.min(chart.getYCurrentLowerRange(), chart.getYLowerRange()));
                }
            }
        }
    }

    /**
     * Shifts both current ends by prop times the full span, cut short so the window stays inside
     * the full range. Example: full 0..100, current 70..90, prop 0.2: the shift of 20 is cut to
     * 10, giving 80..100. Current 5..25 with a shift of -10 is cut to -5, giving 0..20.
     */
    private void slideRange(int index, double prop) {
        if (index == RIGHT) {
            double value = prop * (chart.getXUpperRange() - chart.getXLowerRange());
            if (chart.getXUpperRange() >= chart.getXLowerRange()) {
                if (value >= 0) {
                    value = Math.min(chart.getXUpperRange() - chart.getXCurrentUpperRange(), value);
                } else if (chart.getXCurrentLowerRange() + value < chart.getXLowerRange()) {
                    value = chart.getXLowerRange() - chart.getXCurrentLowerRange();
                }
            } else if (chart.getXUpperRange() < chart.getXLowerRange()) {
                if (value <= 0) {
                    value = Math.max(chart.getXUpperRange() - chart.getXCurrentUpperRange(), value);
                } else if (chart.getXCurrentLowerRange() + value > chart.getXLowerRange()) {
                    value = chart.getXLowerRange() - chart.getXCurrentLowerRange();
                }
            }
            chart.setXCurrentUpperRange(chart.getXCurrentUpperRange() + value);
            chart.setXCurrentLowerRange(chart.getXCurrentLowerRange() + value);
        } else if (index == 3) {
            double value = prop * (chart.getYUpperRange() - chart.getYLowerRange());
            if (chart.getYUpperRange() >= chart.getYLowerRange()) {
                if (value >= 0) {
                    value = Math.min(chart.getYUpperRange() - chart.getYCurrentUpperRange(), value);
                } else if (chart.getYCurrentLowerRange() + value < chart.getYLowerRange()) {
                    value = chart.getYLowerRange() - chart.getYCurrentLowerRange();
                }
            } else if (chart.getYUpperRange() < chart.getYLowerRange()) {
                if (value <= 0) {
                    value = Math.max(chart.getYUpperRange() - chart.getYCurrentUpperRange(), value);
                } else if (chart.getYCurrentLowerRange() + value > chart.getYLowerRange()) {
                    value = chart.getYLowerRange() - chart.getYCurrentLowerRange();
                }
            }
            chart.setYCurrentUpperRange(chart.getYCurrentUpperRange() + value);
            chart.setYCurrentLowerRange(chart.getYCurrentLowerRange() + value);
        }
    }

    /**
     * True when the series' x or y value labels use style 4, sample labels use style 4 or 5, or
     * series labels use style 4.
     */
    protected final boolean isAnyFloatingLabelsOn(int series) {
        int xyStyle = chart.getValueLabelStyle();
        int labelStyle = chart.getPlotLabelStyle();
        int seriesStyle = chart.getSeriesLabelStyle();

        boolean anyShown = (chart.isXValueLabelsOn(series) || chart.isYValueLabelsOn(series)) && (xyStyle == 4);
        anyShown |= chart.isSampleLabelsOn() && (labelStyle == 4 || labelStyle == 5);
        anyShown |= (chart.isSeriesLabelsOn() && (seriesStyle == 4));

        return anyShown;
    }
}
