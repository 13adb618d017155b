/*
 * Models a vertical scroll bar: it paints a background, an arrow at each end and an optional
 * thumb, and answers hit tests that map a point to the arrows, the track above or below the thumb,
 * or the thumb. The arrow size is chosen inside paint and then read by every hit test, so hit
 * results follow the most recent paint. Thumb position and size, the minimum and the pressed flags
 * are held in the inherited state.
 */
package com.bridalix.probe.client.gui.table;

import app.check.Preconditions;

import java.awt.Graphics;

public class ScrollBar extends ComponentBase {

   /**
    * Assigned only by setArrowSize, which paint calls, so it stays 0 until the first paint or an
    * explicit set.
    */
   private int arrowSize;

   public final void setArrowSize(int size) {
     arrowSize = size;
   }

   public final int getArrowSize() {
     return arrowSize;
   }

   public final boolean isUpPressed() {
      return increaseHot;
   }

   public final void setUpPressed(boolean pressed) {
      increaseHot = pressed;
   }

   public final boolean isDownPressed() {
      return decreaseHot;
   }

   public final void setDownPressed(boolean pressed) {
      decreaseHot = pressed;
   }

   public final boolean isOverUpArrow(int x, int y) {
      return contains(x, y) && y < getBounds().y+getArrowSize();
   }

   public final boolean isOverDownArrow(int x, int y) {
      return contains(x, y) && y > getBounds().y+getBounds().height-getArrowSize();
   }

   /**
    * Track between the bottom of the up arrow and the thumb top; with bounds.y 0, arrow 15 and
    * position 40, y from 15 to 39 counts.
    */
   public final boolean isAboveThumb(int x, int y) {
      return contains(x, y) && y < getPosition() &&
        y >= getBounds().y+getArrowSize();
   }

   public final boolean isBelowThumb(int x, int y) {
      return contains(x, y) && y >= thumbBottom() &&
        y < getBounds().y+getBounds().height-getArrowSize();
   }

   /**
    * Both edges are exclusive: position 40 and thumb size 20 give y from 41 to 59.
    */
   public final boolean isOverThumb(int x, int y) {
      return contains(x, y) && y > getPosition() && y < getPosition()+getThumbSize();
   }

   public final void paint(Graphics g) {
      Preconditions.checkNotNullWithMessage(StringTable.Lookup.get(10900), g);
      // The clip is left set on the caller's Graphics after painting, so later drawing with it
      // stays inside these bounds.
      g.setClip(getBounds());

      g.setColor(shadow);
      g.fillRect(getBounds().x, getBounds().y, getBounds().width, getBounds().height);

      // When getMinimum() is 3 or less the arrows split the height, e.g. height 30 gives two
      // 15-pixel arrows and no track between them.
      if( getMinimum() > 3 ) {
         setArrowSize(15);
      } else {
         setArrowSize(getBounds().height/2);
      }

      // Up arrow
      paintArrow(g, getBounds().x, getBounds().y, getBounds().width, getArrowSize(), 0, isUpPressed());

      // Down arrow
      paintArrow(g, getBounds().x, getBounds().y+getBounds().height-getArrowSize(), getBounds().width, getArrowSize(), 1,
        isDownPressed());

      // Thumb
      if( getMinimum()-2 > getThumbSize() ) {
         // Reached only when getMinimum()-2 exceeds the thumb size; the thumb spans the full width
         // from getPosition() for getThumbSize() pixels.
         paintButton(g, getBounds().x, getPosition(), getBounds().width, getThumbSize(), false);
      }
   }

   // End position of the thumb
   private int thumbBottom() {
      // Bottom edge of the thumb, which is where the track region in isBelowThumb starts.
      return getPosition()+getThumbSize();
   }
}
