package com.bridalix.probe.client.gui.table;

import app.check.Preconditions;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class paints the column header row of a table.
 */
public class TableHeader extends TableCell {

    /**
     * Constructor.
     */
    public TableHeader(final ResultTable tableview, ScrollState scr) {
        super(tableview);

        // A non-null scroll state is required because its value shifts every column edge left when
        // the header is painted or hit-tested.
        Preconditions.checkNotNullWithMessage(StringTable.Lookup.lookup(6972), scr);
        owner = scr;
    }

    /**
     * Method to set the index of the column that shows the sort order arrow.
     */
    public final void setSortColumn(int index) {
        sortColumn = index;
    }

    /**
     * Method to return the index of the column that shows the sort order arrow.
     */
    public final int getSortColumn() {
        return sortColumn;
    }

    /**
     * Method to set the hover flag of the header.
     */
    public final void setHovered(boolean flag) {
        hovered = flag;
    }

    /**
     * Method to return the hover flag of the header.
     */
    public final boolean isHovered() {
        return hovered;
    }

    /**
     * Method to set the border flag of the header.
     */
    public final void setDrawBorder(boolean flag) {
        drawBorder = flag;
    }

    /**
     * Method to return the border flag of the header.
     */
    public final boolean isDrawBorder() {
        return drawBorder;
    }

    /**
     * This method specifies the first column of this header (-1 for none).
     */
    public final void setFirstColumn(int firstColumn) {
        // -1 means no column. Any other value must be a valid index for the model's current column
        // count, so set this after columns are added.
        Preconditions.checkArgumentWithMessage(StringTable.Lookup.lookup(3350) + firstColumn, (firstColumn >= -1 && firstColumn < getModel().getColumnCount()));

        this.firstColumn = firstColumn;
    }

    /**
     * Method to return the first column of this header.
     */
    public final int getFirstColumn() {
        return firstColumn;
    }

    /**
     * This method specifies the last column of this header (-1 for none).
     */
    public final void setLastColumn(int lastColumn) {
        // Same range rule as setFirstColumn: -1 or an index below the current column count.
        Preconditions.checkArgumentWithMessage(StringTable.Lookup.lookup(3350) + lastColumn, (lastColumn >= -1 && lastColumn < getModel().getColumnCount()));

        this.lastColumn = lastColumn;
    }

    /**
     * Method to return the last column of this header.
     */
    public final int getLastColumn() {
        return lastColumn;
    }

    /**
     * Method to set the index of the column to where the line should be drawn.
     */
    public final void setLineColumn(int column) {
        // Same range rule as the first and last column setters.
        Preconditions.checkArgumentWithMessage(StringTable.Lookup.lookup(3350) + column, (column >= -1 && column < getModel().getColumnCount()));

        lineColumn = column;
    }

    /**
     * Method to return the index of the column to where the line should be drawn.
     */
    public final int getLineColumn() {
        return lineColumn;
    }

    /**
     * Method to set the position value of the header.
     */
    public final void setPosition(int pos) {
        position = pos;
    }

    /**
     * Method to return the position value of the header.
     */
    public final int getPosition() {
        return position;
    }

    /**
     * Method to tell the caller whether the position is inside the header but not
     * on a column edge, while a last column is set.
     */
    public final boolean isOverCell(int x, int y) {
        // True only when a last column is set and the point is inside the header but not within a
        // few pixels of a visible column's right edge.
        return lastColumn >= 0 && !isOverEdge(x, y) && contains(x, y);
    }

    /**
     * This method returns whether the position defined by the x and y parameters
     * is inside the header and on the right edge of a column that is not hidden.
     */
    public final boolean isOverEdge(int x, int y) {
        int column = columnAt(x);
        // A point near a hidden column's edge does not count as an edge, so it falls through to
        // isOverCell.
        return column >= 0 && contains(x, y) && !getColumn(column).isCollapsed();
    }

    /**
     * This method returns the index of the column whose right edge lies near the
     * specified X coordinate (from 3 pixels to the left up to 2 pixels to the right).
     * If no such column exists -1 is returned.
     * Note: The column might be hidden.
     *
     * @param x the x-coordinate to search at.
     * @return the column index of the column or -1 if no column exists.
     */
    public final int columnAt(int x) {
        // The search runs from the last column down, so when two edges fall inside the window the
        // higher index wins. The window is exclusive. With right edge 100 and scroll 20, x from 78
        // to 81 matches. With no columns the loop is skipped and -1 is returned.
        for(int i = getModel().getColumnCount() - 1; i >= 0; i--)
            if(x > getColumn(i).getIndex() - owner.getValue() - 3 && x < getColumn(i).getIndex() - owner.getValue() + 2)
                return i;
        return -1;
    }

    /**
     * Method to return the bounds of this header.
     */
    public final Rectangle getBounds() {
        return bounds;
    }

    /**
     * Method to test if the specified position is contained within the bounds of this
     * header.
     *
     * @param x the x-position in pixels.
     * @param y the y-position in pixels.
     * @return true if the position is located within this header.
     */
    public final boolean contains(int x, int y) {
        return getBounds().contains(x, y);
    }

    /**
     * Method to paint the table header with the column titles and the
     * expand, collapse and sort order arrows.
     *
     * @param g the graphics context to paint into.
     */
    public final void paint(final Graphics g) {
        Preconditions.checkNotNullWithMessage(StringTable.Lookup.lookup(10900), g);
        // The extra pixel of width lets the background cover the column one past the bounds, where
        // the last cell's border ends.
        g.setClip(bounds.x, bounds.y, bounds.width + 1, bounds.height);
        g.setColor(gridColor);
        g.fillRect(bounds.x, bounds.y, bounds.width + 1, bounds.height);

        Rectangle colar = new Rectangle();
        colar.height = bounds.height;
        for(int column = 0; column < getModel().getColumnCount(); column++) {
            Color color = columnColor(column);

            // colar.y must be reset on every pass because the title step below moves it down by
            // one for raised columns.
            colar.y = bounds.y;
            if(column > 0) {
                // A cell spans from the previous column's right edge to its own, shifted left by
                // the scroll value.
                colar.x = getColumn(column - 1).getIndex() - owner.getValue();
                colar.width = getColumn(column).getIndex() - getColumn(column - 1).getIndex();
            } else {
                // The first cell starts at bounds.x, and its width is measured from the unscrolled
                // bounds. With bounds.x 0, right edge 80 and scroll 10, the cell is x -10 and
                // width 80.
                colar.x = bounds.x - owner.getValue();
                colar.width = getColumn(0).getIndex() - bounds.x;
            }
            // The clip keeps the arrows and title of this column from spilling into its
            // neighbours.
            g.setClip(colar.x, colar.y, colar.width, colar.height);

            boolean pressed = getColumn(column).isPressed();
            if(color != null) {
                g.setColor(color);
                g.fillRect(colar.x, colar.y, colar.width - 1, colar.height - 1);
                g.draw3DRect(colar.x, colar.y, colar.width - 1, colar.height - 1, !pressed);
            } else {
                g.setColor(gridColor);
                g.draw3DRect(colar.x, colar.y, colar.width - 1, colar.height - 1, !pressed);
            }

            int backoffset = 0;
            // frontoffset reserves room left of the title for the collapse arrow. backoffset
            // reserves room for the sort arrow.
            int frontoffset = 0;

            //Check if this is a hidden column. If it is we draw a small arrow which indicates
            //that it can be expanded.
            if(getColumn(column).isCollapsed()) {
                int arrowx = colar.x + 5;
                int arrowy = colar.y + 11;

                g.setColor(Color.black);
                g.drawLine(arrowx, arrowy, arrowx - 2, arrowy - 2);
                g.drawLine(arrowx, arrowy, arrowx - 2, arrowy + 2);
                g.drawLine(arrowx + 1, arrowy, arrowx - 1, arrowy - 2);
                g.drawLine(arrowx + 1, arrowy, arrowx - 1, arrowy + 2);
            }

            //Check if this column has any children. If so then we draw a small arrow which
            //indicates that it can be collapsed.
            else if(getColumn(column).isCollapsible()) {
                // 7 pixels are kept in front of the title so it starts after the collapse arrow.
                frontoffset = 7;

                int arrowx = colar.x + 3;
                int arrowy = colar.y + 11;
                // Pressed columns shift their content one pixel right and down, in step with the
                // title shift further down.
                if(pressed) {
                    arrowx++;
                    arrowy++;
                }

                g.setColor(Color.black);
                g.drawLine(arrowx, arrowy, arrowx + 2, arrowy - 2);
                g.drawLine(arrowx, arrowy, arrowx + 2, arrowy + 2);
                g.drawLine(arrowx - 1, arrowy, arrowx + 1, arrowy - 2);
                g.drawLine(arrowx - 1, arrowy, arrowx + 1, arrowy + 2);
            }

            //Draw the sort order arrow for the sorted column.
            if(!getColumn(column).isCollapsed() && column == getSortColumn()) {
                int arrowx = colar.x + colar.width - backoffset - 10;
                int arrowy = colar.y + 9;

                // With alignment 2 the sort arrow moves to the left side, placed after any
                // collapse arrow.
                if(getColumn(column).getAlignment() == 2)
                    arrowx = colar.x + backoffset + frontoffset + 2;

                if(pressed) {
                    arrowx++;
                    arrowy++;
                }

                // Order 0 draws a triangle with its apex at the top, and order 1 one with its apex
                // at the bottom. Any other order draws nothing but still reserves the arrow space.
                // columnColor falls back to gridColor, so darker() and brighter() have a color
                // here whenever gridColor is set.
                if(getColumn(column).getSortOrder() == 0) {
                    g.setColor(columnColor(column).darker());
                    g.drawLine(arrowx + 3, arrowy, arrowx, arrowy + 5);

                    g.setColor(columnColor(column).brighter());
                    g.drawLine(arrowx + 4, arrowy, arrowx + 7, arrowy + 5);
                    g.drawLine(arrowx + 7, arrowy + 5, arrowx + 2, arrowy + 5);
                } else if(getColumn(column).getSortOrder() == 1) {
                    g.setColor(columnColor(column).darker());
                    g.drawLine(arrowx, arrowy, arrowx + 3, arrowy + 5);
                    g.drawLine(arrowx, arrowy, arrowx + 7, arrowy);

                    g.setColor(columnColor(column).brighter());
                    g.drawLine(arrowx + 7, arrowy, arrowx + 4, arrowy + 5);
                }

                // 11 pixels cover the 8-pixel-wide arrow plus a gap, so the title cannot overlap
                // it.
                backoffset += 11;
            }

            //Draw the column title.
            String text = null;
            // Hidden columns show no title, only the expand arrow.
            if(!getColumn(column).isCollapsed())
                text = getColumn(column).getLabel();
            if(text != null) {
                // The text clip stops 2 pixels short of the right edge so text does not touch the
                // border.
                g.setClip(colar.x, colar.y, colar.width - 2, colar.height);

                if(pressed) {
                    colar.x++;
                    colar.y++;
                }

                // When the arrow is on the left, the text box moves right past it. Otherwise the
                // box keeps its position and only the clip is narrowed to end before the arrow on
                // the right.
                if(getColumn(column).getAlignment() == 2 && backoffset > 0) {
                    colar.x += backoffset;
                    colar.width -= backoffset;
                } else if(backoffset > 0)
                    g.setClip(colar.x, colar.y, colar.width - backoffset - 1, colar.height);

                colar.x += frontoffset;
                colar.width -= frontoffset;

                g.setColor(Color.black);
                drawText(g, colar, text, getColumn(column).getAlignment());
            }
        }

        // The clip is reset to the whole header, one pixel taller, before the filler block is
        // painted.
        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height + 1);

        // The area past the last column's scrolled right edge is filled with a raised blank block.
        // With right edge 300 and bounds 0..400, it covers x 300 to 400.
        int right = getColumn(getModel().getColumnCount() - 1).getIndex() - owner.getValue();
        if(right < bounds.x + bounds.width) {
            int start = right;
            int end = bounds.x + bounds.width;

            g.setColor(gridColor);
            g.fill3DRect(start, bounds.y, end - start + 1, bounds.height, true);
        }
    }

    /**
     * Method to return the color of the column at the specified index.
     *
     * @param column the index of the column to return the color of.
     *
     * @return the background color of the column at the specified index or the
     *         grid color if the column has no background color.
     */
    private Color columnColor(int column) {
        // This returns the column's own background when it has one, otherwise gridColor. The sort
        // arrow relies on that fallback.
        return (getColumn(column).getColor() != null ? getColumn(column).getColor() : gridColor);
    }

    /**
     * getBounds returns this instance itself, so changing the returned rectangle moves and resizes
     * the header.
     */
    private Rectangle bounds = new Rectangle();
    private boolean hovered = false;
    private int firstColumn = -1;
    private int lastColumn = -1;
    private int position = 0;
    private int lineColumn = -1;
    private int sortColumn = -1;
    private boolean drawBorder = false;
    private ScrollState owner;
}
