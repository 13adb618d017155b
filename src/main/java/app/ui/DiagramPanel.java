package app.ui;

import app.text.StringTable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;

/**
 * A panel that its owning tabbed panel paints on. When it has no children, it
 * shows an optional centered image.
 */
public class DiagramPanel extends Panel {
  private static final long serialVersionUID = 1L;

  private TabbedPanel painter;
  private Image image;

  Rectangle[] hitRects;
  int scrollOffset;

  public DiagramPanel(TabbedPanel painter) {
    if (painter != null) {
      this.painter = painter;
      // At most 100 tab hit rectangles are tracked per panel.
      this.hitRects = new Rectangle[100];
      this.setBackground(Color.lightGray);
      // A null layout means children keep whatever bounds they are given.
      setLayout(null);
    } else {
      // A painter is required; the fields stay unset only if this throws.
      throw new IllegalArgumentException(StringTable.get(4629));
    }
  }

  /**
   * Moves the child components of the source panel into this one, zeroing
   * their bounds first.
   */
  public final void moveChildrenFrom(DiagramPanel source) {
    if (source != null) {
      Component[] comp = source.getComponents();
      for (int i = 0; comp != null && i < comp.length; i++) {
        // Bounds are zeroed so moved children stay hidden until the owner lays them out again.
        comp[i].setBounds(0, 0, 0, 0);
        // Adding to a new container removes the component from the source.
        this.add(comp[i]);
      }
    }
  }

  /** Sets the image to display. */
  public final void setImage(Image image) {
    this.image = image;
    repaint();
  }

  /** Prevents the background from flickering every time the panel is repainted. */
  public final void update(Graphics g) {
    paint(g);
  }

  /**
   * Paints the image centered in the current size, lets the painter draw on
   * the panel, then paints the children.
   */
  public final void paint(Graphics g) {
    // If the panel has no children, show the image as desired.
    if (this.image != null && getComponentCount() == 0) {
      Dimension dims = getSize();
      int dw = this.image.getWidth(this);
      int dh = this.image.getHeight(this);
      // Clamped at zero, so an image larger than the panel is anchored at the top-left instead of
      // going off-screen; e.g. panel 400 and image 100 wide give dx 150.
      int dx = Math.max((dims.width / 2) - (dw / 2), 0);
      int dy = Math.max((dims.height / 2) - (dh / 2), 0);
      g.drawImage(image, dx, dy, this);
    }

    // If the painter exists, let it draw on this panel.
    if (this.painter != null) {
      this.painter.paintPanel(g, this);
    }

    // Paint the children last so they appear over the panel's own drawing.
    super.paint(g);
  }

}
