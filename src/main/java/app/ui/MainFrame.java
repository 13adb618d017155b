package app.ui;

import java.awt.Frame;
import java.awt.Graphics;

/** A frame that paints without clearing its background first. */
class MainFrame extends Frame {
  private static final long serialVersionUID = 1L;

  private final TabbedPanel owner;

  MainFrame(TabbedPanel owner, String title) {
    super(title);
    this.owner = owner;
  }

  /**
   * Overriding update to call paint directly skips AWT's default background clear, so repaints do
   * not flash the background colour.
   */
  public final void update(Graphics g) {
    paint(g);
  }
}
