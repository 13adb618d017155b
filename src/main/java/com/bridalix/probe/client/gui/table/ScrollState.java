package com.bridalix.probe.client.gui.table;

import java.awt.Graphics;

/**
 * This class represents a horizontal scroll/scrollbar.
 */
public class ScrollState extends ComponentBase {

    /**
     * Method to set the scroll value.
     */
    public final void setValue(int value) {
        // No range check is made. The value is used as the pixel offset subtracted from column
        // edges in the header and cell grid.
        this.value = value;
    }

    /**
     * Method to return the scroll value to where the table itself should be
     * scrolled.
     */
    public final int getValue() {
        return value;
    }

    /**
     * Method to return whether the left scrollbox is hot or not.
     */
    public final boolean isIncreaseHot() {
        return increaseHot;
    }

    /**
     * This method sets whether the left scrollbox is hot or not.
     */
    public final void setIncreaseHot(boolean flag) {
        increaseHot = flag;
    }

    /**
     * Method to return whether the right scrollbox is hot or not.
     */
    public final boolean isDecreaseHot() {
        return decreaseHot;
    }

    /**
     * This method sets whether the right scrollbox is hot or not.
     */
    public final void setDecreaseHot(boolean flag) {
        decreaseHot = flag;
    }

    /**
     * Method to test whether the position is over the decrease button (the
     * button at the left end of the scroll).
     *
     * @param x the horizontal position to check.
     * @param y the vertical position to check.
     *
     * @return true if the position matches the boundaries of the decrease button.
     */
    public final boolean isOverDecreaseButton(int x, int y) {
        // The left button is the first 15 pixels, x from bounds.x + 1 to bounds.x + 15.
        return contains(x, y) && x > getBounds().x && x < getBounds().x + 15 + 1;
    }

    /**
     * Method to test whether the position is over the increase button (the
     * button at the right end of the scroll).
     *
     * @param x the horizontal position to check.
     * @param y the vertical position to check.
     *
     * @return true if the position matches the boundaries of the increase button.
     */
    public final boolean isOverIncreaseButton(int x, int y) {
        // The right button is the last 15 pixels of the bounds.
        return contains(x, y) && x > getBounds().x + getBounds().width - 15;
    }

    /**
     * Method to test whether the position is over the track area between the
     * decrease button and the thumb.
     *
     * @param x the horizontal position to check.
     * @param y the vertical position to check.
     *
     * @return true if the position matches the region before the thumb.
     */
    public final boolean isOverThumbTrack(int x, int y) {
        // The track before the thumb runs from the end of the left button up to, but not
        // including, the thumb position.
        return contains(x, y) && x > getBounds().x + 15 && x < getPosition();
    }

    /**
     * This method returns true if the position specified by x, y is over the
     * area in the trackbar which is located after the thumb.
     *
     * @param x the horizontal position to check.
     * @param y the vertical position to check.
     *
     * @return true if the position matches the region after the thumb.
     */
    public final boolean isOverTrackAfter(int x, int y) {
        // The track after the thumb runs from the thumb's end up to the right button.
        return contains(x, y) && x >= getPosition() + getLength() && x < getBounds().x + getBounds().width - 15;
    }

    /**
     * Method to test whether the position is over the thumb.
     *
     * @param x the horizontal position to check.
     * @param y the vertical position to check.
     *
     * @return true if the position matches the thumb.
     */
    public final boolean isOverThumb(int x, int y) {
        // The thumb is half-open: position is inside, position + length is not.
        return contains(x, y) && x >= getPosition() && x < getPosition() + getLength();
    }

    /**
     * Method to paint the scroll.
     *
     * @param g the graphics context to paint into.
     */
    public final void paint(Graphics g) {
        if(g == null)
            return;

        g.setClip(getBounds());
        g.setColor(shadow);
        g.fillRect(getBounds().x, getBounds().y, getBounds().width, getBounds().height);
        // Both arrow buttons are square, with sides equal to the height. The left arrow (direction
        // 2) shows increaseHot and the right arrow (direction 3) shows decreaseHot.
        paintArrow(g, getBounds().x, getBounds().y, getBounds().height, getBounds().height, 2, isIncreaseHot());
        paintArrow(g, getBounds().x + getBounds().width - getBounds().height, getBounds().y, getBounds().height, getBounds().height, 3, isDecreaseHot());
        // The thumb is painted only when the minimum exceeds its length by more than 2. It is
        // always 15 pixels tall.
        if(getMinimum() - 2 > getLength())
            paintButton(g, getPosition(), getBounds().y, getLength(), 15, false);
    }

    private int value;
}
