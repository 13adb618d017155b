package com.bridalix.probe.client.gui.table;

import app.check.Preconditions;

import java.awt.Graphics;

/**
 * Arrow size is only set in paint, so the hit tests below use 0 until the first paint.
 */
public class ScrollBar extends ComponentBase {

   private int arrowSize;

   public final void setArrowSize(int size) {
     arrowSize = size;
   }

   public final int getArrowSize() {
     return arrowSize;
   }

   public final boolean isUpPressed() {
      return upPressed;
   }

   public final void setUpPressed(boolean pressed) {
      upPressed = pressed;
   }

   public final boolean isDownPressed() {
      return downPressed;
   }

   public final void setDownPressed(boolean pressed) {
      downPressed = pressed;
   }

   public final boolean isOverUpArrow(int x, int y) {
      // The up arrow covers the top arrowSize pixels of the area.
      return isInside(x, y) && y < getArea().y+getArrowSize();
   }

   public final boolean isOverDownArrow(int x, int y) {
      return isInside(x, y) && y > getArea().y+getArea().height-getArrowSize();
   }

   public final boolean isOverThumb(int x, int y) {
      return isInside(x, y) && y < getThumbPosition() &&
        y >= getArea().y+getArrowSize();
   }

   public final boolean isOverTrack(int x, int y) {
      return isInside(x, y) && y >= height() &&
        y < getArea().y+getArea().height-getArrowSize();
   }

   public final boolean isBelowThumb(int x, int y) {
      return isInside(x, y) && y > getThumbPosition() && y < getThumbPosition()+getThumbSize();
   }

   public final void paint(Graphics g) {
      Preconditions.checkNotNullWithMessage(StringTable.Lookup.get(10900), g);
      // Clipping to the area keeps the fill and the arrows from drawing over neighbouring
      // components.
      g.setClip(getArea());

      g.setColor(BACKGROUND);
      g.fillRect(getArea().x, getArea().y, getArea().width, getArea().height);

      // A short track gets arrows of half the height each, so the two arrows fill the area and no
      // track is left.
      if( getTrackLength() > 3 ) {
         setArrowSize(15);
      } else {
         setArrowSize(getArea().height/2);
      }

      // Up arrow
      drawArrow(g, getArea().x, getArea().y, getArea().width, getArrowSize(), 0, isUpPressed());

      // Down arrow
      drawArrow(g, getArea().x, getArea().y+getArea().height-getArrowSize(), getArea().width, getArrowSize(), 1,
        isDownPressed());

      // Thumb
      if( getTrackLength()-2 > getThumbSize() ) {
         drawThumb(g, getArea().x, getThumbPosition(), getArea().width, getThumbSize(), false);
      }
   }

   // End position of the thumb
   private int height() {
      // Bottom edge of the thumb, which is where the track region in isOverTrack starts.
      return getThumbPosition()+getThumbSize();
   }
}
