package com.bridalix.probe.client.gui.table;

import app.check.Preconditions;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class represents a vertical or horizontal scroll/scrollbar.
 */
public class ComponentBase {

    public static final Color face = new Color(13619150);
    /**
     * shadow is derived from face, so changing face changes both colors.
     */
    public static final Color shadow = face.darker();

    /**
     * This method clears the hot and pressed states of the component.
     */
    public final void reset() {
        // The visible flag is deliberately kept. Only the hot and pressed states are cleared.
        increaseHot = false;
        decreaseHot = false;
        pressed = false;
    }

    /**
     * Sets whether the bar is shown: the table lays it out and paints it only then.
     */
    public final void setVisible(boolean flag) {
        visible = flag;
    }

    /**
     * Returns whether the bar is shown.
     *
     * @return true if the table lays out and paints the bar, false if not.
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * @see #getMinimum
     */
    public final void setMinimum(int minimum) {
        // The minimum must not be negative. ScrollState compares it against the thumb length to
        // decide whether the thumb is painted.
        Preconditions.checkArgumentWithMessage(StringTable.Lookup.lookup(4456) + minimum, (minimum >= 0));

        this.minimum = minimum;
    }

    /**
     * Method to return the minimum value for this scroll.
     */
    public final int getMinimum() {
        return minimum;
    }

    /**
     * @see #getPosition
     */
    public final void setPosition(int position) {
        this.position = position;
    }

    /**
     * Method to return the position value for this scroll.
     */
    public final int getPosition() {
        return position;
    }

    /**
     * @see #getLength
     */
    public final void setLength(int length) {
        this.length = length;
    }

    /**
     * Method to return the length for this scroll; i.e. length of the thumb.
     */
    public final int getLength() {
        return length;
    }

    /**
     * This method sets whether the specified component is currently selected
     * by the user or not (when the user selects it the component will be in
     * a "down" state or pressed state).
     */
    public final void setPressed(boolean flag) {
        pressed = flag;
    }

    /**
     * This method returns whether the component is currently selected by the
     * user or not (in a "down" state or pressed state).
     */
    public final boolean isPressed() {
        return pressed;
    }

    /**
     * This method sets the thumb size of the scrollbar;
     */
    public final void setThumbSize(int size) {
        thumbSize = size;
    }

    /**
     * This method returns the thumb size of the scrollbar.
     */
    public final int getThumbSize() {
        return thumbSize;
    }

    /**
     * This method sets the spacing of the scrollbar.
     */
    public final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * This method returns the spacing of the scrollbar.
     */
    public final int getSpacing() {
        return spacing;
    }

    /**
     * Sets the pointer position a page scroll runs towards, along the scroll's axis.
     */
    public final void setPageTarget(int pageTarget) {
        this.pageTarget = pageTarget;
    }

    /**
     * Returns the pointer position a page scroll runs towards.
     */
    public final int getPageTarget() {
        return pageTarget;
    }

    /**
     * Sets the last pointer position of a thumb drag, along the scroll's axis.
     */
    public final void setLastMouse(int lastMouse) {
        this.lastMouse = lastMouse;
    }

    /**
     * Returns the last pointer position of a thumb drag.
     */
    public final int getLastMouse() {
        return lastMouse;
    }

    /**
     * Method to return the bounds of the component.
     *
     * @return the bounds of the component.
     */
    public final Rectangle getBounds() {
        return bounds;
    }

    /**
     * Method to test if the specified position is contained within the bounds of this
     * component.
     *
     * @return true if the position is located within this component.
     */
    public final boolean contains(int x, int y) {
        return getBounds().contains(x, y);
    }

    /**
     * Protected method to paint a button.
     *
     * @param g the context to paint into.
     * @param x the x-coordinate of the upper left corner.
     * @param y the y-coordinate of the upper left corner.
     * @param w the width of the button.
     * @param h the height of the button.
     * @param down boolean flag to determine whether the button looks down (pressed)
     *             or up (not pressed).
     */
    protected final void paintButton(Graphics g, int x, int y, int w, int h, boolean down) {
        // A null context paints nothing.
        if(g == null)
            return;

        g.setColor(face);
        g.fillRect(x, y, w, h);

        if(down) {
            g.setColor(shadow);
            // A pressed button gets only a flat shadow outline.
            g.drawRect(x, y, w - 1, h - 1);
        } else {
            // A raised button has a white highlight on the inner top and left, black on the outer
            // right and bottom, and shadow on the inner right and bottom. For a 15x15 button at
            // 0,0 the black lines are at x 14 and y 14, and the shadow at 13.
            g.setColor(Color.white);
            g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
            g.drawLine(x + 1, y + 1, x + 1, y + h - 2);

            g.setColor(Color.black);
            g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
            g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);

            g.setColor(shadow);
            g.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
            g.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
        }
    }

    /**
     * Protected method to paint a button with an arrow on it.
     *
     * @param g the context to paint into.
     * @param x the x-coordinate of the upper left corner.
     * @param y the y-coordinate of the upper left corner.
     * @param w the width of the button.
     * @param h the height of the button.
     * @param direction the direction of the arrow: 0 = up, 1 = down, 2 = left,
     *                  3 = right.
     * @param down boolean flag to determine whether the button looks down (pressed)
     *             or up (not pressed).
     */
    protected final void paintArrow(Graphics g, int x, int y, int w, int h, int direction, boolean down) {
        // The button is painted first so the arrow is drawn on top of it.
        paintButton(g, x, y, w, h, down);

        //Determine offset.
        int offset = 0;
        // A pressed button moves its arrow one pixel right and down, following the sunken look.
        if(down)
            offset = 1;

        //Determine starting positions for the arrow.
        int sx = x + w / 2 + offset;
        int sy = y + h / 2 + offset;

        g.setColor(Color.black);
        switch(direction) {
        case 0:                                     //UP
            g.drawLine(sx, sy - 2, sx, sy - 2);
            g.drawLine(sx - 1, sy - 1, sx + 1, sy - 1);
            g.drawLine(sx - 2, sy, sx + 2, sy);
            // Up and down arrows get a fourth, 7-pixel row only when the height is above 8. Left
            // and right arrows always have four.
            if(h > 8)
                g.drawLine(sx - 3, sy + 1, sx + 3, sy + 1);
            break;

        case 1:                                     //DOWN
            g.drawLine(sx, sy + 2, sx, sy + 2);
            g.drawLine(sx - 1, sy + 1, sx + 1, sy + 1);
            g.drawLine(sx - 2, sy, sx + 2, sy);
            if(h > 8)
                g.drawLine(sx - 3, sy - 1, sx + 3, sy - 1);
            break;

        case 2:                                     //LEFT
            g.drawLine(sx - 2, sy, sx - 2, sy);
            g.drawLine(sx - 1, sy - 1, sx - 1, sy + 1);
            g.drawLine(sx, sy - 2, sx, sy + 2);
            g.drawLine(sx + 1, sy - 3, sx + 1, sy + 3);
            break;

        case 3:                                     //RIGHT
            g.drawLine(sx + 2, sy, sx + 2, sy);
            g.drawLine(sx + 1, sy - 1, sx + 1, sy + 1);
            g.drawLine(sx, sy - 2, sx, sy + 2);
            g.drawLine(sx - 1, sy - 3, sx - 1, sy + 3);
            // Any other direction value draws the button with no arrow.
            break;
        }
    }

    private boolean visible = false;
    /**
     * These are package-visible because ScrollState reads and writes them through its own
     * accessors.
     */
    boolean increaseHot = false;
    boolean decreaseHot = false;
    private boolean pressed = false;
    private int minimum;
    private int position;
    private int length;
    private int thumbSize;
    private int spacing;
    private int pageTarget;
    private int lastMouse;
    private Rectangle bounds = new Rectangle();
}
