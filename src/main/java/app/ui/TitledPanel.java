package app.ui;

import app.text.StringTable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;

/** A panel that draws a titled 3D border around a component, like an HTML FIELDSET tag. */
public class TitledPanel extends Panel {
  private static final long serialVersionUID = 1L;

  private Component wrapped; // =null
  private String title; // =null
  private int padding; // =5
  private Color fillColor; // =null

  /** Creates a new TitledPanel for the given component. */
  public TitledPanel(Component wrapped) {
    this(wrapped, ""); //$NON-NLS-1$
  }

  /** Creates a new TitledPanel for the given component, with the given title. */
  public TitledPanel(Component wrapped, String title) {
    // Padding of 5 plus one pixel of border on each side gives insets of 6.
    this.padding = 5;
    this.wrapped = wrapped;
    this.setLayout(new BorderLayout());
    this.add(StringTable.get(4434), wrapped);
    this.setFont(new Font(StringTable.get(10148), Font.PLAIN,
        12));
    this.title = title;
  }

  /** Sets the color to fill the inner portion of the panel border. Null means no fill. */
  public final void setFillColor(Color fillColor) {
    this.fillColor = fillColor;
  }

  /** Lays out the panel. Also guarantees that the wrapped component is laid out. */
  public final void doLayout() {
    // Validating the wrapped container first ensures its preferred size is current before the
    // border layout sizes it.
    if (this.wrapped instanceof Container) {
      ((Container) this.wrapped).validate();
    }
    super.doLayout();
  }

  /** Returns the space between the panel's edges and the wrapped component. */
  public final Insets getInsets() {
    Insets insets = new Insets(this.padding + 1, this.padding + 1,
        this.padding + 1,
        this.padding + 1);
    // Shift it down for the FIELDSET title.
    if (this.title != null && this.title.length() > 0) {
      FontMetrics fm = getFontMetrics(getFont());
      // The title sits above the border, so the top inset grows by a full line.
      insets.top += fm.getHeight();
    }
    return insets;
  }

  /** Returns the preferred size of the panel, including its wrapped component and surrounding space. */
  public final Dimension getPreferredSize() {
    Dimension retval = new Dimension();
    if (this.wrapped != null) {
      retval.setSize(this.wrapped.getPreferredSize());
    }
    // Padding on both sides plus one border pixel each; e.g. padding 5 adds 12.
    retval.width += (this.padding * 2) + 2; // Room for the border.
    retval.height += (this.padding * 2) + 2;
    if (this.title != null && this.title.length() > 0) {
      FontMetrics fm = getFontMetrics(getFont());
      retval.height += fm.getHeight();
    }
    return retval;
  }

  /** Prevents the background from flickering every time the panel is repainted. */
  public final void update(Graphics g) {
    paint(g);
  }

  /** Paints the border, the optional fill and the title, then the children. */
  public final void paint(Graphics g) {
    Dimension dims = getSize();

    g.setFont(getFont());
    FontMetrics fm = g.getFontMetrics();
    int lineHeight = fm.getHeight();
    int y = 2;
    if (this.title != null && this.title.length() > 0) {
      // Half a line down so the border line runs through the middle of the title.
      y = lineHeight / 2 + 2;
    }
    Rectangle bounds = new Rectangle(2, y, dims.width - 4, dims.height - 1 - y);

    // Draw a sunken outer and a raised inner 3D border.
    g.setColor(getBackground());
    g.draw3DRect(bounds.x, bounds.y, bounds.width, bounds.height, false);
    g.draw3DRect(bounds.x + 1, bounds.y + 1, bounds.width - 2,
        bounds.height - 2, true);

    // Fill this region with color, if requested to do so.
    if (this.fillColor != null) {
      g.setColor(this.fillColor);
      g.fillRect(bounds.x + 2, bounds.y + 2, bounds.width - 4, bounds.height
          - 4);
    }

    // Draw the text over the border.
    if (this.title != null && this.title.length() > 0) {
      int width = fm.stringWidth(this.title);
      g.setColor(getBackground());
      // Clears the background behind the title so the border line does not show through the text.
      g.fillRect(8, 1, width + 3, lineHeight);
      g.setColor(getForeground());
      g.drawString(this.title, 10, lineHeight - 1);
    }

    // Paint the children last so they appear over the border.
    super.paint(g);
  }

}
