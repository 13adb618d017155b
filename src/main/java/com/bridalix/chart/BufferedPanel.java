package com.bridalix.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
A panel that paints its contents through an off-screen image.
*/

public class BufferedPanel extends Panel {

  private Image offscreenImage;

  public BufferedPanel() {
  }

  public BufferedPanel(LayoutManager layout) {
    super(layout);
  }

  public final void releaseImage() {

    if (offscreenImage != null) {
      offscreenImage.flush();
      offscreenImage = null;
      System.gc();
    }
  }

  public final void invalidate() {
    // Dropping the buffer makes the next paint create one at the new size.
    super.invalidate(); releaseImage();
  }

  /** Painting is double buffered, so the background is not cleared */
  public final void update(Graphics g) {
    // The background is not cleared, so painting goes straight to the buffer.
    paint(g);
  }

  public final void paint(Graphics g) {

    // Has the off screen image not been created yet?
    Dimension size = getSize();
    if (offscreenImage == null && size != null && size.width > 0 && size.height > 0) {
      // If creation fails, paint draws directly on g.
      try { offscreenImage = createImage(size.width, size.height); }
      catch (Throwable err) {}
    }

    if (size != null && size.width > 0 && size.height > 0) { // only update if there is some space

      // Paint to off screen image?
      Graphics dbg = g;
      if (offscreenImage != null) {
        dbg = offscreenImage.getGraphics();
      }

      dbg.setClip(0, 0, size.width, size.height);
      super.paint(dbg);

      // Only the graphics made from the buffer is disposed, never the caller's g.
      if (offscreenImage != null) {
        g.drawImage(offscreenImage, 0, 0, null);
        dbg.dispose();
      }
    }
  }
}
