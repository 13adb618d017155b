/*
 * Sizes, places, paints and scrolls a chart legend laid out as a grid of entries filled column by
 * column. calculateGraphBounds measures each entry into per-row heights and per-column widths,
 * sets actualLegend to the full legend size and position, and shrinks the graph bounds it is
 * given. paintLegend then calls layoutVisibleLegend to fit visibleLegend into the space left
 * beside the graph, paints each entry shifted by the scroll factors, records hit rectangles in
 * legendBounds and draws scrollers whose rectangles it stores. getSelectedElement and
 * handleLegendScrollers read those stored rectangles, so they only give useful results after
 * calculateGraphBounds and paintLegend have run. handleLegendScrollers changes the two scroll
 * factors, kept between 0 and 1, and asks the chart to repaint.
 */
package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Legend rendering class. Used internally by the charting toolkit.
 */
public class LegendRenderer extends Renderer {

    /**
     * One hit rectangle per label index, filled by paintLegendElement and searched by
     * getSelectedElement.
     */
    Rectangle[] legendBounds;

    /**
     * Full size of every entry, summed from legendRowHeight and legendColumnWidth in
     * calculateGraphBounds, plus its placement on the chart; layoutVisibleLegend may move its y
     * for a bottom legend.
     */
    Rectangle actualLegend;
    /**
     * Part of the legend that fits beside the graph, rebuilt on every paint; it is the paint clip
     * and the area in which clicks count.
     */
    Rectangle visibleLegend;
    /**
     * Thumb rectangles as last drawn by paintScrollers; handleLegendScrollers hit-tests against
     * them.
     */
    Rectangle verticalLegendScroller;
    Rectangle horizontalLegendScroller;
    /**
     * Scroll position as a fraction from 0 to 1 of the overflow; the shift is factor times (actual
     * minus visible). Example: actual height 200, visible 120, factor 0.5 shifts entries up 40 px.
     */
    double verticalLegendFactor;
    double horizontalLegendFactor;

    /**
     * Set when a press lands on a thumb and cleared on release; while set, drags move the matching
     * factor.
     */
    private boolean slidingVerticalLegend;
    private boolean slidingHorizontalLegend;

    /**
     * Set by layoutVisibleLegend when the full legend overflows the visible area on that axis.
     */
    boolean verticalLegendScrollerOn;
    boolean horizontalLegendScrollerOn;

    /**
     * True while the matching arrow box is pressed; the box is drawn pushed and its arrow shifted
     * by 1 px.
     */
    private boolean topLegendPushed;
    private boolean bottomLegendPushed;
    private boolean leftLegendPushed;
    private boolean rightLegendPushed;

    /**
     * Tallest entry in each row and widest entry in each column, from calculateGraphBounds;
     * painting and arrow stepping use them.
     */
    int[] legendRowHeight;
    int[] legendColumnWidth;

    /**
     * Last mouse coordinate along the dragged axis, y for the vertical thumb and x for the
     * horizontal one, so each drag step applies only the change since the previous event.
     */
    int lastScrollerClick;

    // ==============================================================================================================
    // == METHODS ===================================================================================================
    // ==============================================================================================================
    public LegendRenderer(GenericChart chart) {
        super(chart);
        this.chart = chart;
        // Rectangles start empty, so hit tests made before the first paint see zero-size boxes
        // instead of null.
        actualLegend = new Rectangle();
        visibleLegend = new Rectangle();
        verticalLegendScroller = new Rectangle();
        horizontalLegendScroller = new Rectangle();
    }

    // --------------------------------------------------------------------------------------------------------------
    // -- graph area methods --------------------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------------------------
    /**
     * Calculates the legend size and position and shrinks the graph area
     * accordingly.
     *
     * @param legend the legend you want to use for the calculations
     * @param bounds the guide area for the graph. The 'bounds' will be
     * decreased according to the space occupied by the legend.
     */
    public final void calculateGraphBounds(Legend legend, Rectangle bounds) {
        // With the legend off, bounds stay unchanged and actualLegend keeps its last values.
        if (!legend.isLegendOn()) {
            return;
        }
        int nSeries = getSeriesCount();
        boolean multiSeries = chart.isMultiSeriesOn();
        int position = legend.getLegendPosition();
        String[] labels = chart.getLegendLabels();

        // calculate the number of states (legend entries) to display.
        int numOfStates = 0;
        // With more than one series or multi-series mode, an entry counts if its series has data
        // or its label is non-empty; otherwise only non-empty labels count. Example: one series,
        // labels {"A", "", null} gives one state.
        for (int ii = 0; ii < labels.length; ii++) {
            if ((nSeries > 1 || multiSeries)) {
                numOfStates += (!chart.isSeriesEmpty(ii) || (ii < labels.length && labels[ii] != null && !labels[ii].equals(""))) ? 1 : 0;
            } else {
                numOfStates += (labels[ii] == null || labels[ii].equals("")) ? 0 : 1;
            }
        }

        int columns = legend.getLegendColumns();
        int total = 0;
        int rows;
        // A column count of 0 means automatic: positions 0 and 1 stack all entries in one column,
        // other positions put them in one row; Math.max(…, 1) keeps the size arrays non-empty when
        // nothing is shown.
        if (columns == 0) {
            if (position == 0 || position == 1) {
                columns = 1;
                rows = Math.max(numOfStates, 1);
            } else {
                rows = 1;
                columns = Math.max(numOfStates, 1);
            }
        } else {
            // Rows are the count divided by columns, rounded up, and total is how many columns get
            // the extra row. Example: 7 states, 3 columns gives 3 rows with total 1, so column 0
            // holds 3 entries and columns 1 and 2 hold 2 each.
            rows = numOfStates / columns;
            total = numOfStates % columns;
            if (total > 0) {
                rows++;
            }
        }

        // recalculate legend bounds
        FontMetrics fm = getFontMetrics(getFont(ChartTexts.TABLE.get(3908)));
        // Sizes and arrays are rebuilt on every call so values from an earlier layout do not carry
        // over.
        actualLegend.width = 0;
        actualLegend.height = 0;
        legendRowHeight = new int[rows];
        legendColumnWidth = new int[columns];
        int currentRow = 0;
        int currentCol = 0;
        // The loop covers every series and every label, and with reverse on it walks from the last
        // index down so the last entry takes the first slot.
        int end = Math.max(nSeries, labels.length);
        for (int ii = 0; ii < end; ii++) {
            int i = ii;
            if (legend.isLegendReverseOn()) {
                i = end - ii - 1;
            }
            // Skips exactly the entries the counting rule above left out, so the number placed
            // matches numOfStates.
            if (!((nSeries > 1 || multiSeries) ? (chart.isSeriesEmpty(i) && (i >= labels.length || labels[i] == null || labels[i].equals(""))) : (labels[i] == null || labels[i].equals("")))) {
                // Moves to the next column when the current one is full; on the last row only the
                // first total columns take an entry. Past the last column the loop stops, so
                // further entries add no size.
                if (currentRow == rows || (currentRow == rows - 1 && currentCol >= total && total > 0)) {
                    currentRow = 0;
                    if (currentCol >= columns - 1) {
                        break;
                    }
                    currentCol++;
                }
                Dimension labelSize = getLabelSize(labels[i], fm);
                Dimension imageSize = getImageSize(legend.getLegendImage(i));
                // An entry without a usable image is sized as a 6 by 6 swatch, the same fallback
                // paintLegendElement draws.
                imageSize.height = imageSize.height > 0 ? imageSize.height : 6;
                imageSize.width = imageSize.width > 0 ? imageSize.width : 6;
                // Width is label plus image plus 12 px padding, height at least 13. Example: label
                // 40 by 14 with no image gives width 58 and height max(12, 16, 13) = 16.
                int width = labelSize.width + imageSize.width + 12;
                int height = Math.max(Math.max(imageSize.height + 6, labelSize.height + 2), 13);
                legendColumnWidth[currentCol] = Math.max(legendColumnWidth[currentCol], width);
                legendRowHeight[currentRow] = Math.max(legendRowHeight[currentRow], height);
                currentRow++;
            }
        }
        // The legend's full size is the sum of its column widths and row heights.
        for (int ii = 0; ii < columns && ii < legendColumnWidth.length; ii++) {
            actualLegend.width += legendColumnWidth[ii];
        }
        for (int ii = 0; ii < rows && ii < legendRowHeight.length; ii++) {
            actualLegend.height += legendRowHeight[ii];
        }

        // calculate new legend bounds & graph area size
        Dimension size = chart.getSize();
        // Title height is measured so side and top legends can be placed below the title.
        Dimension titleSize = getLabelSize(chart.getTitle(), getFontMetrics(getFont(ChartTexts.TABLE.get(3032))));
        // position 0 places the legend left, 2 on top, 3 at the bottom, anything else right
        switch (position) {
            case 0:
                actualLegend.x = 6;
                actualLegend.y = size.height / 2 - actualLegend.height / 2;
                // The graph moves right by the legend width and a 10 px gap; if the legend is
                // taller than the space below it, 9 more px are kept for the vertical scroller,
                // which paintScrollers draws left of the entries for this position.
                bounds.x += actualLegend.width + 10;
                bounds.width -= actualLegend.width + 10;
                if (actualLegend.height > size.height - actualLegend.y - 12) {
                    bounds.x += 9;
                    bounds.width -= 9;
                }
                // The top is clamped below the title, or at least 10 px down, after the scroller
                // test above.
                if (chart.isTitleOn()) {
                    actualLegend.y = Math.max(actualLegend.y, titleSize.height + 7);
                } else {
                    actualLegend.y = Math.max(actualLegend.y, 10);
                }
                break;
            case 2:
                // Centred horizontally; the graph then starts below the legend plus the font
                // descent.
                actualLegend.x = size.width / 2 - actualLegend.width / 2;
                actualLegend.y = 6;
                if (chart.isTitleOn()) {
                    actualLegend.y = titleSize != null ? titleSize.height + 7 : 7;
                }
                bounds.y += actualLegend.height + fm.getDescent();
                bounds.height -= actualLegend.height + fm.getDescent();
                // A legend wider than the room to the right of its x takes 12 more px below it for
                // the horizontal scroller.
                if (actualLegend.width > size.width - actualLegend.x - 10) {
                    bounds.y += 12;
                    bounds.height -= 12;
                }
                // A legend wider than the chart gets a negative centred x, so x is clamped to a 10
                // px margin.
                actualLegend.x = Math.max(actualLegend.x, 10);
                break;
            case 3:
                actualLegend.x = size.width / 2 - actualLegend.width / 2;
                // Sits 5 px above the bottom edge; a too-wide legend moves up 12 px more to leave
                // room for the horizontal scroller under it.
                actualLegend.y = size.height - actualLegend.height - 5;
                bounds.height -= actualLegend.height + 2;
                if (actualLegend.width > size.width - actualLegend.x - 10) {
                    actualLegend.y -= 12;
                    bounds.height -= 12;
                }
                actualLegend.x = Math.max(actualLegend.x, 10);
                break;
            default:
                // Right-aligned 1 px from the edge; a too-tall legend moves 9 px left and the
                // graph narrows by the same 9 px to make room for the vertical scroller.
                actualLegend.x = size.width - actualLegend.width - 1;
                actualLegend.y = size.height / 2 - actualLegend.height / 2;
                bounds.width -= actualLegend.width + 5;
                if (actualLegend.height > size.height - actualLegend.y - 12) {
                    actualLegend.x -= 9;
                    bounds.width -= 9;
                }
                if (chart.isTitleOn()) {
                    actualLegend.y = Math.max(actualLegend.y, titleSize.height + 7);
                } else {
                    actualLegend.y = Math.max(actualLegend.y, 10);
                }
                break;
        }
    }

    /**
     * Builds visibleLegend from actualLegend and the space between the chart edge and the graph
     * bounds, then sets the scroller flags. When one axis overflows, 9 px of the other axis go to
     * that axis's scroller bar, so the two checks depend on their order.
     */
    private void layoutVisibleLegend(Legend legend) {
        visibleLegend = new Rectangle(actualLegend);
        Dimension size = chart.getSize();
        Rectangle bounds = chart.getTotalGraphBounds();
        switch (legend.getLegendPosition()) {
            case 0:
                // Left: width is the gap left of the graph minus 15, height runs to 12 px above
                // the bottom; after a vertical overflow the entries move 9 px right, past the
                // scroller bar.
                visibleLegend.width = bounds.x - 15;
                visibleLegend.x = actualLegend.x;
                visibleLegend.y = actualLegend.y;
                visibleLegend.height = size.height - actualLegend.y - 12;
                if (actualLegend.width > visibleLegend.width) {
                    visibleLegend.height = Math.min(actualLegend.height, visibleLegend.height - 9);
                }
                if (actualLegend.height > visibleLegend.height) {
                    visibleLegend.width = Math.min(actualLegend.width, visibleLegend.width - 9);
                    visibleLegend.x += 9;
                }
                break;
            case 2:
                // Top: height is the space above the graph minus 13, and also minus the title
                // height when the top inset is not -1 and the title is shown.
                visibleLegend.width = size.width - actualLegend.x - 9;
                visibleLegend.height = bounds.y - 13;
                if (chart.getGraphInsets().top != -1 && chart.isTitleOn()) {
                    FontMetrics fm = getFontMetrics(getFont(ChartTexts.TABLE.get(3032)));
                    Dimension titleSize = getLabelSize(chart.getTitle(), fm);
                    visibleLegend.height -= titleSize.height;
                }
                if (actualLegend.height > visibleLegend.height) {
                    visibleLegend.width = Math.min(actualLegend.width, visibleLegend.width - 9);
                }
                if (actualLegend.width > visibleLegend.width) {
                    visibleLegend.height = Math.min(actualLegend.height, visibleLegend.height - 9);
                }
                break;
            case 3:
                // Bottom: this also moves actualLegend itself below the graph plus 6 px, so
                // painting starts there too.
                actualLegend.y = Math.max(actualLegend.y, bounds.y + bounds.height + 6);
                visibleLegend.y = actualLegend.y;
                visibleLegend.width = size.width - actualLegend.x - 9;
                visibleLegend.height = size.height - visibleLegend.y - 4;
                if (actualLegend.height > visibleLegend.height) {
                    visibleLegend.width = Math.min(actualLegend.width, visibleLegend.width - 9);
                }
                if (actualLegend.width > visibleLegend.width) {
                    visibleLegend.height = Math.min(actualLegend.height, visibleLegend.height - 9);
                }
                break;
            default:
                // Right: starts 15 px right of the graph and runs to the chart's right edge.
                visibleLegend.x = bounds.x + bounds.width + 15;
                visibleLegend.y = actualLegend.y;
                visibleLegend.width = size.width - visibleLegend.x;
                visibleLegend.height = size.height - actualLegend.y - 12;
                if (actualLegend.width > visibleLegend.width) {
                    visibleLegend.height = Math.min(actualLegend.height, visibleLegend.height - 9);
                }
                if (actualLegend.height > visibleLegend.height) {
                    visibleLegend.width = Math.min(actualLegend.width, visibleLegend.width - 9);
                }
                break;
        }
        // These flags decide whether paintScrollers draws bars and whether handleLegendScrollers
        // reacts at all.
        horizontalLegendScrollerOn = (actualLegend.width > visibleLegend.width);
        verticalLegendScrollerOn = (actualLegend.height > visibleLegend.height);
    }

    /**
     * Paints the specified labels
     */
    protected final void paintLegend(Graphics g0, Legend legend, Rectangle size, String[] labels) {
        // Any null argument means nothing is drawn and legendBounds is left as it was.
        if (g0 == null || size == null || labels == null) {
            return;
        }

        // Layout must come first, because the clip and the scroll offsets below both read
        // visibleLegend.
        layoutVisibleLegend(legend);
        // Clips to the visible area so entries scrolled out of view are cut off.
        g0.setClip(visibleLegend.x, visibleLegend.y, visibleLegend.width - 2, visibleLegend.height + 1);

        // reallocate bounds array if necessary
        if (legendBounds == null || legendBounds.length != labels.length) {
            // One rectangle per label, kept while the label count is unchanged; entries not
            // painted on this pass keep their earlier rectangle.
            legendBounds = new Rectangle[labels.length];
            for (int ii = 0; ii < legendBounds.length; ii++) {
                legendBounds[ii] = new Rectangle();
            }
        }

        // Same font as in calculateGraphBounds, so painted entries match the measured row and
        // column sizes.
        FontMetrics fm = getFontMetrics(getFont(ChartTexts.TABLE.get(3908)));
        int numberOfStates = 0;
        // Same counting rule as calculateGraphBounds, though it reads chart.multiSeriesOn
        // directly.
        for (int ii = 0; ii < labels.length; ii++) {
            if ((getSeriesCount() > 1 || chart.multiSeriesOn)) {
                numberOfStates += (!chart.isSeriesEmpty(ii) || (ii < labels.length && labels[ii] != null && !labels[ii].equals(""))) ? 1 : 0;
            } else {
                numberOfStates += (labels[ii] == null || labels[ii].equals("")) ? 0 : 1;
            }
        }
        // Rebuilds the grid as calculateGraphBounds does: currentRow holds rows per column and
        // numberOfColumnLabels the columns that get the extra row; the automatic case here has no
        // minimum of 1.
        int numberOfColumns = legend.getLegendColumns();
        int currentRow = 0;
        int numberOfColumnLabels = 0;
        int position = legend.getLegendPosition();
        if (numberOfColumns == 0) {
            if (position == 0 || position == 1) {
                numberOfColumns = 1;
                currentRow = numberOfStates;
            } else {
                currentRow = 1;
                numberOfColumns = numberOfStates;
            }
        } else {
            currentRow = numberOfStates / numberOfColumns;
            numberOfColumnLabels = numberOfStates % numberOfColumns;
            if (numberOfColumnLabels > 0) {
                currentRow++;
            }
        }

        g0.setFont(getFont(ChartTexts.TABLE.get(3908)));
        // The origin moves back by the scroll fraction of the overflow. Example: actual width 300,
        // visible 200, factor 0.25 moves startX 25 px left.
        int startX = visibleLegend.x;
        int startY = actualLegend.y + 1;
        if (actualLegend.width > visibleLegend.width) {
            startX -= (int) (horizontalLegendFactor * (actualLegend.width - visibleLegend.width));
        }
        if (actualLegend.height > visibleLegend.height) {
            startY -= (int) (verticalLegendFactor * (actualLegend.height - visibleLegend.height));
        }
        int row = 0;
        int col = 0;
        // Same index range and reverse order as the sizing loop, so each entry lands in the slot
        // it was measured for.
        int end = Math.max(getSeriesCount(), labels.length);
        for (int ii = 0; ii < end; ii++) {
            int i = ii;
            if (legend.isLegendReverseOn()) {
                i = end - ii - 1;
            }
            if (!((getSeriesCount() > 1 || chart.multiSeriesOn) ? (!chart.isSeriesEmpty(i) || (i < labels.length && labels[i] != null && !labels[i].equals(""))) : (labels[i] != null && !labels[i].equals("")))) {
                continue;
            }
            // At a column break, x advances by the finished column's width, y returns to the
            // scrolled top, and painting stops after the last column.
            if (row == currentRow || (row == currentRow - 1 && col >= numberOfColumnLabels && numberOfColumnLabels > 0)) {
                if (legendColumnWidth != null && col < legendColumnWidth.length) {
                    startX += legendColumnWidth[col];
                }
                startY = actualLegend.y + 1;
                if (actualLegend.height > visibleLegend.height) {
                    startY -= (int) (verticalLegendFactor * (actualLegend.height - visibleLegend.height));
                }
                row = 0;
                if (col >= numberOfColumns - 1) {
                    break;
                } else {
                    col++;
                }
            }
            paintLegendElement(g0, legend, i, startX, startY, labels[i], fm);
            if (legendRowHeight != null) {
                // Moves down by this row's measured height, so all entries in a row share the same
                // height.
                startY += legendRowHeight[row];
            }
            row++;
        }
        // Clip is widened again so the scrollers and later chart painting are not cut to the
        // legend area.
        g0.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
        // Scrollers are painted only when servlet mode is off.
        if (!chart.isServletModeOn()) {
            paintScrollers(g0, legend);
        }
    }

    /**
     * Paints an element of the legend: its image or color sample followed by
     * its label, and a box around it when it is selected.
     */
    protected final void paintLegendElement(Graphics g0, Legend legend, int i, int startX, int startY, String label, FontMetrics fm) {
        // Edge length of the colour swatch, also used as the fallback image size.
        int SMALL_HEIGHT = 6;
        String legendImage = legend.getLegendImage(i);
        // imageSize gets the 6 px fallback, while realImageSize keeps the unmodified size to
        // decide whether a real image is drawn.
        Dimension imageSize = getImageSize(legendImage);
        imageSize.height = imageSize.height > 0 ? imageSize.height : SMALL_HEIGHT;
        imageSize.width = imageSize.width > 0 ? imageSize.width : SMALL_HEIGHT;
        int imageY = startY + 3;
        Dimension realImageSize = getImageSize(legendImage);
        // A real image is drawn at its own size, 3 px below the row top.
        if (legendImage != null && realImageSize.height > 0 && realImageSize.width > 0) {
            Image image = chart.getImage(legendImage);
            if (image != null) {
                g0.drawImage(image, startX, imageY, chart);
            }
        } else {
            // The bounds check allows legend entries with no matching series; highlighted series
            // are painted by the chart's renderer instead of a swatch.
            if (i < chart.getSeriesCount() && chart.isSampleHighlightOn(i)) {
                chart.renderer.paintSampleHighlight(g0, i, -1, startX + 3, startY + 6, chart.getLegendColor(i));
            } else {
                Color color2;
                // A colour set on the legend gives a flat swatch. Otherwise the chart's legend
                // colour is paired with a second sample colour from a Chart, or, for gradient pie
                // samples, bar shape 1 or line style 1, a darker and brighter pair; in all other
                // cases the fill is flat.
                Color color1 = legend.getLegendColor(i);
                if (color1 == null) {
                    color1 = chart.getLegendColor(i);
                    color2 = null;
                    if (chart instanceof Chart) {
                        color2 = ((Chart) chart).getSampleColor2(i);
                    }
                    if (color2 == null) {
                        if (((chart instanceof PieChart && ((PieChart) chart).isGradientSamplesOn() || chart instanceof BarChart && ((BarChart) chart).getBarShape() == 1 || chart instanceof LineChart && ((LineChart) chart).getLineStyle(i) == 1))) {
                            color2 = getBrighter(color1);
                            color1 = getDarker(color1);
                        } else {
                            color2 = color1;
                        }
                    }
                } else {
                    color2 = color1;
                }
                // Cyclic gradient across the 6 px swatch; equal colours give a solid fill, then a
                // black outline.
                GradientPaint gp = new GradientPaint(startX, startY, color1, startX + SMALL_HEIGHT, startY + SMALL_HEIGHT, color2, true);
                ((Graphics2D) g0).setPaint(gp);
                g0.fillRect(startX, imageY, SMALL_HEIGHT, SMALL_HEIGHT);
                g0.setColor(Color.black);
                g0.drawRect(startX, imageY, SMALL_HEIGHT, SMALL_HEIGHT);
            }
        }
        // A label colour set on the legend overrides the chart foreground.
        g0.setColor(chart.getForeground());
        Color labelColor = legend.getLabelColor(i);
        if (labelColor != null) {
            g0.setColor(labelColor);
        }

        Dimension size = getLabelSize(label, fm);
        int imageHeight = imageSize.height > 0 ? imageSize.height : 6;
        // Baseline is startY plus max ascent plus 3, raised by descent plus 1 when the image is
        // shorter than ascent minus descent. Example: ascent 12, descent 3, 6 px swatch: 6 < 9, so
        // baseline is startY + 11.
        int textY = startY + fm.getMaxAscent() + 3 - (imageHeight < fm.getMaxAscent() - fm.getDescent() ? fm.getDescent() + 1 : 0);
        // Text starts 6 px right of the image or swatch.
        int textX = startX + imageSize.width + 6;
        paintLabel(g0, label, textX, textY, size, -1, 0, false);

        // paint selection box
        Rectangle r = legendBounds[i];
        // Hit rectangle around image and label with a 3 px margin, also used as the selection box;
        // i indexes legendBounds, which holds labels.length entries.
        r.x = startX - 3;
        r.y = imageHeight < fm.getMaxAscent() - fm.getDescent() ? imageY - 4 : imageY - 3;
        r.width = size.width + textX - startX + 6;
        // Height covers the taller of image plus 5 and label plus 2, and is at least 12.
        r.height = Math.max(imageSize.height + 5, size.height + 2);
        r.height = Math.max(r.height, SMALL_HEIGHT + 6);
        // For a selected entry the clip is widened so the box's left edge, 3 px outside the
        // visible area, is drawn, then restored to paintLegend's clip.
        if (i >= 0 && i < chart.legendSelection.length && chart.legendSelection[i]) {
            g0.setClip(visibleLegend.x - 3, visibleLegend.y, visibleLegend.width + 1, visibleLegend.height + 3);
            g0.setColor(chart.getForeground());
            g0.drawRect(r.x, r.y, r.width, r.height);
            g0.setClip(visibleLegend.x, visibleLegend.y, visibleLegend.width - 2, visibleLegend.height + 1);
        }
    }

    /**
     * Draws each bar only when the visible extent exceeds 25 (vertical) or 26 (horizontal) px,
     * enough for two arrow boxes and a thumb, and stores each thumb rectangle for hit tests.
     */
    private void paintScrollers(Graphics g0, Legend legend) {
        // paint legend scrollers (vertical)
        if (verticalLegendScrollerOn && visibleLegend.height > 25) {
            // The vertical bar sits on the right edge of the visible area, or left of it for
            // position 0, matching the 9 px shift made in layoutVisibleLegend.
            int ystart = visibleLegend.y;
            int xstart = visibleLegend.x + visibleLegend.width - 2;
            if (legend.getLegendPosition() == 0) {
                xstart = visibleLegend.x - 13;
            }
            // A darker and a brighter line form the groove behind the bar.
            g0.setColor(chart.getBackground().darker());
            g0.drawLine(xstart + 4, ystart, xstart + 4, ystart + visibleLegend.height);
            g0.setColor(chart.getBackground().brighter());
            g0.drawLine(xstart + 5, ystart, xstart + 5, ystart + visibleLegend.height);
            paintBox(g0, Color.lightGray, xstart, ystart, 8, 8, topLegendPushed);

            // paint vertical arrow
            ystart += topLegendPushed ? 1 : 0;

            g0.setColor(Color.black);
            // Three lines, 1, 3 and 5 px wide, draw an up-pointing arrow.
            g0.drawLine(xstart + 4, ystart + 3, xstart + 4, ystart + 3);
            g0.drawLine(xstart + 3, ystart + 4, xstart + 5, ystart + 4);
            g0.drawLine(xstart + 2, ystart + 5, xstart + 6, ystart + 5);
            ystart = visibleLegend.y + visibleLegend.height - 8;
            paintBox(g0, Color.lightGray, xstart, ystart, 8, 8, bottomLegendPushed);

            // paint vertical arrow
            ystart += bottomLegendPushed ? 1 : 0;
            g0.setColor(Color.black);
            // Same lines in reverse order draw a down-pointing arrow.
            g0.drawLine(xstart + 4, ystart + 5, xstart + 4, ystart + 5);
            g0.drawLine(xstart + 3, ystart + 4, xstart + 5, ystart + 4);
            g0.drawLine(xstart + 2, ystart + 3, xstart + 6, ystart + 3);
            // The track starts 9 px below the top, past the up arrow, and workRadius leaves out
            // both arrow boxes. Thumb length is visible/actual of the track, at least 8. Example:
            // visible 100, actual 250 gives track 82, thumb 32, and the thumb moves over 50 px as
            // the factor goes from 0 to 1.
            ystart = visibleLegend.y + 9;
            int workRadius = visibleLegend.height - 18;
            int scrollerSize = Math.max(visibleLegend.height * workRadius / actualLegend.height, 8);
            ystart += (int) (verticalLegendFactor * (workRadius - scrollerSize));
            paintBox(g0, Color.lightGray, xstart, ystart, 8, scrollerSize, false);
            verticalLegendScroller.x = xstart;
            verticalLegendScroller.y = ystart;
            verticalLegendScroller.height = scrollerSize;
            verticalLegendScroller.width = 8;
        }
        if (horizontalLegendScrollerOn && visibleLegend.width > 26) {
            // The horizontal bar lies just under the visible area, with the left arrow at its
            // start.
            int xstart = visibleLegend.x - 1;
            int ystart = visibleLegend.y + visibleLegend.height + 1;
            g0.setColor(chart.getBackground().darker());
            g0.drawLine(xstart, ystart + 4, xstart + visibleLegend.width - 2, ystart + 4);
            g0.setColor(chart.getBackground().brighter());
            g0.drawLine(xstart, ystart + 5, xstart + visibleLegend.width - 2, ystart + 5);
            paintBox(g0, Color.lightGray, xstart, ystart, 8, 8, leftLegendPushed);

            // paint horizontal arrows
            xstart += leftLegendPushed ? 1 : 0;

            g0.setColor(Color.black);
            g0.drawLine(xstart + 3, ystart + 4, xstart + 3, ystart + 4);
            g0.drawLine(xstart + 4, ystart + 3, xstart + 4, ystart + 5);
            g0.drawLine(xstart + 5, ystart + 2, xstart + 5, ystart + 6);
            // The right arrow box sits 10 px in from the visible area's right edge.
            xstart = visibleLegend.x + visibleLegend.width - 10;
            paintBox(g0, Color.lightGray, xstart, ystart, 8, 8, rightLegendPushed);

            // paint horizontal arrows
            xstart += rightLegendPushed ? 1 : 0;
            g0.setColor(Color.black);
            g0.drawLine(xstart + 5, ystart + 4, xstart + 5, ystart + 4);
            g0.drawLine(xstart + 4, ystart + 3, xstart + 4, ystart + 5);
            g0.drawLine(xstart + 3, ystart + 2, xstart + 3, ystart + 6);
            // The track starts 8 px in and is the width minus 19; thumb size and offset follow the
            // same rule as the vertical bar.
            xstart = visibleLegend.x + 8;
            int workRadius = visibleLegend.width - 19;
            int scrollerSize = Math.max(visibleLegend.width * workRadius / actualLegend.width, 8);
            xstart += (int) (horizontalLegendFactor * (workRadius - scrollerSize));
            paintBox(g0, Color.lightGray, xstart, ystart, scrollerSize, 8, false);
            horizontalLegendScroller.x = xstart;
            horizontalLegendScroller.y = ystart;
            horizontalLegendScroller.height = 8;
            horizontalLegendScroller.width = scrollerSize;
        }
    }

    /**
     * Returns the index of the legend element at the given point, or -1 if
     * there is none. Only legend elements that are currently visible (not
     * scrolled out) are found.
     *
     * @param point the point to test, typically the point of a mouse click.
     * @return the index of the legend element at the point, or -1.
     */
    public final int getSelectedElement(Point point, Legend legend) {
        // Before the first paint legendBounds is null, so -1 is returned, as it is when the legend
        // is off.
        if (legendBounds == null || !legend.isLegendOn()) {
            return -1;
        }

        // The point must lie inside visibleLegend, so rectangles of entries scrolled out of view
        // do not match; the lowest matching index wins.
        if (visibleLegend.contains(point)) {
            for (int ii = 0; ii < legendBounds.length; ii++) {
                if (legendBounds[ii] != null && legendBounds[ii].contains(point)) {
                    return ii;
                }
            }
        }
        return -1;
    }

    /**
     * Handles mouse events on the legend scrollers.
     */
    public final void handleLegendScrollers(AWTEvent event) {
        // Both bars off means nothing to handle; the single & gives the same result as && here.
        if (!verticalLegendScrollerOn & !horizontalLegendScrollerOn) {
            return;
        }
        // The event is cast directly, so a non-mouse event throws ClassCastException.
        int x = ((MouseEvent) event).getX();
        int y = ((MouseEvent) event).getY();

        /* check if mouse is on an element of the legend scrollers */
        Rectangle vbox = verticalLegendScroller;
        // Edges count as hits. The arrow boxes are tested in the thumb's column or row and the 8
        // px at each end of the visible area.
        boolean onVertical = x >= vbox.x && x <= vbox.x + vbox.width && y >= vbox.y && y <= vbox.y + vbox.height;
        boolean onVerticalTop = (x >= vbox.x && x <= vbox.x + vbox.width)
                & (y >= visibleLegend.y && y <= visibleLegend.y + 8);
        boolean onVerticalBottom = (x >= vbox.x && x <= vbox.x + vbox.width)
                & (y <= visibleLegend.y + visibleLegend.height && y >= visibleLegend.y + visibleLegend.height - 8);
        Rectangle hbox = horizontalLegendScroller;
        boolean onHorizontal = y >= hbox.y && y <= hbox.y + hbox.height && x >= hbox.x && x <= hbox.x + hbox.width;
        boolean onHorizontalLeft = (y >= hbox.y && y <= hbox.y + hbox.height)
                & (x >= visibleLegend.x && x <= visibleLegend.x + 8);
        boolean onHorizontalRight = (y >= hbox.y && y <= hbox.y + hbox.height)
                & (x <= visibleLegend.x + visibleLegend.width && x >= visibleLegend.x + visibleLegend.width - 8);
        // Hovering over either thumb asks the chart for a hand cursor.
        if (onVertical || onHorizontal) {
            chart.new_cursor = HAND_CURSOR;
        }

        switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                // Pushed flags record which arrow box is held so it is drawn sunken; a press on
                // any scroller part clears chart.shouldSelect.
                topLegendPushed = onVerticalTop;
                bottomLegendPushed = onVerticalBottom;
                leftLegendPushed = onHorizontalLeft;
                rightLegendPushed = onHorizontalRight;
                if (onVertical || onHorizontal
                        || onVerticalTop || onVerticalBottom
                        || onHorizontalLeft || onHorizontalRight) {
                    chart.shouldSelect = false;
                }
                // A press on a thumb starts a drag and remembers the coordinate along its axis.
                if (onVertical) {
                    slidingVerticalLegend = true;
                    lastScrollerClick = y;
                } else if (onHorizontal) {
                    slidingHorizontalLegend = true;
                    lastScrollerClick = x;
                } else if (onVerticalTop) {
                    // The up arrow scrolls by whole rows: p is the distance from the bottom of the
                    // scroll range, and the loop sums rows from the last until the sum passes p.
                    // Example: overflow 100, factor 1 gives p 0; last row 20 makes p 20 and factor
                    // 0.8.
                    long p = Math.round((1.0 - verticalLegendFactor)
                            * (actualLegend.height - visibleLegend.height));
                    int track = 0;
                    for (int ii = legendRowHeight.length - 1; ii >= 0; ii--) {
                        track += legendRowHeight[ii];
                        if (track > p) {
                            p = track;
                            break;
                        }
                    }
                    verticalLegendFactor = 1.0 - (double) p / (actualLegend.height - visibleLegend.height);
                    verticalLegendFactor = Math.max(verticalLegendFactor, 0);
                } else if (onVerticalBottom) {
                    // The down arrow sums rows from the first until the sum passes the current
                    // offset, then scrolls to that row edge. Example: rows of 20, offset 30,
                    // overflow 100: sums 20 then 40, so factor 0.4.
                    long p = Math.round(verticalLegendFactor
                            * (actualLegend.height - visibleLegend.height));
                    int track = 0;
                    for (int ii = 0; ii < legendRowHeight.length; ii++) {
                        track += legendRowHeight[ii];
                        if (track > p) {
                            p = track;
                            break;
                        }
                    }
                    verticalLegendFactor = (double) p / (actualLegend.height - visibleLegend.height);
                    verticalLegendFactor = Math.min(verticalLegendFactor, 1.0);
                } else if (onHorizontalLeft) {
                    // Same stepping for columns: the left arrow counts back from the last column,
                    // and the factor is clamped at 0.
                    long p = Math.round((1.0 - horizontalLegendFactor)
                            * (actualLegend.width - visibleLegend.width));
                    int track = 0;
                    for (int ii = legendColumnWidth.length - 1; ii >= 0; ii--) {
                        track += legendColumnWidth[ii];
                        if (track > p) {
                            p = track;
                            break;
                        }
                    }
                    horizontalLegendFactor = 1.0 - (double) p / (actualLegend.width - visibleLegend.width);
                    horizontalLegendFactor = Math.max(horizontalLegendFactor, 0);
                } else if (onHorizontalRight) {
                    // The right arrow counts forward from the first column, and the factor is
                    // clamped at 1.
                    long p = Math.round(horizontalLegendFactor
                            * (actualLegend.width - visibleLegend.width));
                    int track = 0;
                    for (int ii = 0; ii < legendColumnWidth.length; ii++) {
                        track += legendColumnWidth[ii];
                        if (track > p) {
                            p = track;
                            break;
                        }
                    }
                    horizontalLegendFactor = (double) p / (actualLegend.width - visibleLegend.width);
                    horizontalLegendFactor = Math.min(horizontalLegendFactor, 1.0);
                }
                // Every press asks the chart to re-render so pushed boxes and new positions show.
                chart.needRender = true;
                chart.repaint();
                break;
            case MouseEvent.MOUSE_RELEASED:
                // Release clears every pushed and sliding flag, ending any drag.
                topLegendPushed = false;
                bottomLegendPushed = false;
                leftLegendPushed = false;
                rightLegendPushed = false;
                slidingVerticalLegend = false;
                slidingHorizontalLegend = false;
                chart.needRender = true;
                chart.repaint();
                break;
            case MouseEvent.MOUSE_DRAGGED: {
                // Pointer movement is divided by the free track length so the thumb follows the
                // pointer. Example: track 82, thumb 32, a 10 px drag adds 0.2 to the factor,
                // clamped to 0..1.
                if (slidingVerticalLegend) {
                    chart.new_cursor = HAND_CURSOR;
                    int workRadius = visibleLegend.height - 18;
                    int scrollerSize = Math.max(visibleLegend.height * workRadius / actualLegend.height, 8);
                    double p = (double) (y - lastScrollerClick) / (workRadius - scrollerSize);
                    verticalLegendFactor = Math.min(Math.max(verticalLegendFactor + p, 0), 1);
                    lastScrollerClick = y;
                } else if (slidingHorizontalLegend) {
                    chart.new_cursor = HAND_CURSOR;
                    // The horizontal drag measures its track as the width minus 18.
                    int workRadius = visibleLegend.width - 18;
                    int scrollerSize = Math.max(visibleLegend.width * workRadius / actualLegend.width, 8);
                    double p = (double) (x - lastScrollerClick) / (workRadius - scrollerSize);
                    horizontalLegendFactor = Math.min(Math.max(horizontalLegendFactor + p, 0), 1);
                    lastScrollerClick = x;
                }
                // Each drag event triggers a repaint so the legend follows the thumb.
                chart.needRender = true;
                chart.repaint();
                break;
            }
        }
    }

}
