package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Panel;

/** A Panel that lets you set its preferred size manually. */
public class SizedPanel extends Panel {
  private static final long serialVersionUID = 1L;

  private Dimension preferredSize;

  /** Creates a panel, using the given layout manager if one is given. */
  public SizedPanel(LayoutManager lm) {
    // A null layout manager keeps Panel's default layout instead of clearing it.
    if (lm != null)
      setLayout(lm);
  }

  /** Sets this panel's preferred dimensions. */
  public final void setPreferredSize(Dimension preferredSize) {
    this.preferredSize = preferredSize;
  }

  /**
   * Returns this panel's preferred dimensions, either as overridden by
   * <code>setPreferredSize</code> or as calculated by the current layout
   * manager.
   */
  public final Dimension getPreferredSize() {
    // A size set through setPreferredSize wins over the layout manager until it is set back to
    // null.
    if (this.preferredSize != null)
      return this.preferredSize;
    return super.getPreferredSize();
  }

  /** Paints without clearing the background first. */
  public final void update(Graphics g) {
    paint(g);
  }
}
