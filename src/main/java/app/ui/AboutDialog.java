package app.ui;

import app.text.StringTable;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/** A dialog to display an image plus text. */
public class AboutDialog extends Dialog implements ActionListener {
  private static final long serialVersionUID = 1L;

  public Button okButton;
  /**
   * Shared owner for dialogs built without a frame; it is created once when the class loads and is
   * never shown, so center falls back to the screen.
   */
  protected static Frame defaultOwner = new Frame();
  private String text;
  private Image image;

  private Frame owner;
  private Panel buttonPanel;

  /** Creates a default About box. */
  public AboutDialog() {
    this(null);
  }

  /** Creates a default About box with a particular label. */
  public AboutDialog(String title) {
    this(title, null, AboutDialog.defaultOwner);
  }

  /** Creates an About box with the given text, icon, and parent. */
  public AboutDialog(String title, Image image, Frame owner) {
    // Modal, so show blocks input to the owner until the dialog closes.
    super(owner, true);
    this.owner = owner;
    setResizable(false);
    setLayout(new BorderLayout(0, 0));

    // Pick the font, then create the button area.
    setFont(AboutDialog.useAlternateFont() ? new Font(StringTable.get(6194), Font.PLAIN,
        12) : new Font(StringTable.get(3191), Font.PLAIN, 12));
    this.okButton = new Button(StringTable.get(6448));
    this.buttonPanel = new Panel();
    this.buttonPanel.setLayout(new FlowLayout());
    this.buttonPanel.add(okButton);
    // The button panel goes in the region named by this table entry; getPreferredSize assumes it
    // is the only component, since the image and text are painted directly.
    add(StringTable.get(6451), this.buttonPanel);

    this.image = image;
    this.text = title;

    // Add for handling.
    okButton.addActionListener(this);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    // Set the window properties.
    pack();
    // Centering needs the packed size, so it must come after pack.
    center();
  }

  /** Centers this dialog over the given component. */
  public final void centerOn(Component parent) {
    if (parent != null) {
      // getLocationOnScreen throws if the parent is not showing, so callers must pass a visible
      // component.
      Point parentLoc = parent.getLocationOnScreen();
      // Center on the parent.
      parentLoc.x += (parent.getSize().width / 2) - (getSize().width / 2);
      parentLoc.y += (parent.getSize().height / 2) - (getSize().height / 2);
      setLocation(parentLoc);
    }
  }

  /**
   * Centers this dialog on the owner frame, or the screen if the owner frame
   * doesn't exist or isn't visible.
   */
  public final void center() {
    if (owner != null && owner.isVisible()) {
      // Center on the owner frame.
      centerOn(owner);
    } else {
      // Center on the screen.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Halving each dimension before subtracting, e.g. screen 1024 wide and dialog 300 wide gives
      // x = 512 - 150 = 362.
      setLocation((screenSize.width / 2) - (getSize().width / 2),
          (screenSize.height / 2) - (getSize().height / 2));
    }
  }

  /** Exits the dialog. */
  protected final void close() {
    setVisible(false);
    dispose();
  }

  /** Returns the dimensions to use for this dialog. */
  public final Dimension getPreferredSize() {
    // Start from the button area; the image and text widen it and add height.
    Dimension dims = new Dimension(this.buttonPanel.getPreferredSize());

    // Add space for borders and from the edges.
    Insets insets = getInsets();
    dims.width += insets.left + insets.right;
    dims.height += insets.top + insets.bottom;

    FontMetrics fm = getFontMetrics(getFont());
    Dimension displaySpace = measureText(this.text, fm);

    int width = displaySpace.width;
    int height = displaySpace.height;
    // Image sizes may be -1 while still loading; the width check treats that as no image.
    try {
      if (this.image != null && this.image.getWidth(this) > 0) {
        width += this.image.getWidth(this);
        // The 7 pixels leave room for the 6-pixel top margin used when painting the image.
        height = Math.max(height, this.image.getHeight(this) + 7);
      }
    } catch (NullPointerException npe) {
      // Assume no image.
    }
    // Add space for the horizontal centering and from the edges.
    dims.width = Math.max(dims.width, width + insets.left + insets.right + 20);
    dims.height += height;
    return dims;
  }

  /** Paints the dialog. */
  public final void paint(Graphics g) {
    Insets insets = getInsets();
    Dimension dims = getSize();

    // Draw the image.
    if (this.image != null && this.image.getWidth(this) > 0) {
      g.drawImage(this.image, insets.left + 6, insets.top + 6, this);
    }

    // Draw the text.
    if (this.text != null) {
      g.setFont(getFont());
      int imageOffset = 20;
      FontMetrics fm = g.getFontMetrics();
      int textY;
      // Text is centred vertically on the image when the image has a known height and starts to the
      // right of it; the bounds passed to drawText put the first baseline at textY.
      if (this.image != null && this.image.getHeight(this) > 0) {
        imageOffset = this.image.getWidth(this) + 6 + 6;
        textY = insets.top
            + 6
            + (this.image.getHeight(this) / 2 + (fm.getHeight() / 2));
      } else {
        imageOffset = 0;
        textY = insets.top + fm.getHeight() + 6;
      }
      g.setColor(getForeground());
      int textX = insets.left + imageOffset;
      int textTop = textY - fm.getHeight();
      drawText(g, new Rectangle(textX, textTop, dims.width
          - insets.right - textX, dims.height - insets.bottom
          - textTop), this.text);
    }
  }

  /** Draws multiline text. */
  private void drawText(Graphics g, Rectangle bounds, String text) {
    if (g == null || text == null || bounds == null) {
      return;
    }
    FontMetrics stdMetrics = g.getFontMetrics();
    String[] lines = splitLines(text, StringTable.get(3148));
    int x = bounds.x;
    // The first baseline sits one full line height below the top of the bounds.
    int y = bounds.y + stdMetrics.getHeight();
    for (int i = 0; i < lines.length; i++) {
      x = bounds.x + 3;
      g.drawString(lines[i], x, y);
      // Line spacing is max ascent plus one, which must match measureText or the measured height
      // will not fit the drawn lines.
      y += stdMetrics.getMaxAscent() + 1;
    }
  }

  /** Measures multiline text. */
  private Dimension measureText(String text, FontMetrics fm) {
    Dimension retval = new Dimension();
    if (text == null || fm == null) {
      return retval;
    }
    String[] lines = splitLines(text, StringTable.get(3148));
    if (lines == null) {
      return retval;
    }
    // E.g. 3 lines with ascent 12 give 39, then the last line gets height minus ascent minus one
    // added for its descent.
    retval.height += (fm.getMaxAscent() + 1) * lines.length;
    if (lines.length >= 1) {
      retval.height += fm.getHeight() - fm.getMaxAscent() - 1;
    }
    for (int i = 0; i < lines.length; i++) {
      if (lines[i] != null && lines[i].length() > 0) {
        retval.width = Math.max(retval.width, fm.stringWidth(lines[i]));
      }
    }
    return retval;
  }

  /**
   * Splits a string around a separator, using a default separator when none
   * is given. The separator is not included in the results; tokens are
   * trimmed unless they start or end with a marker string. A separator at the
   * start of a token yields an empty string.
   */
  private static String[] splitLines(String subject, String separator) {
    String[] retval = null;
    if (separator == null) {
      separator = StringTable.get(4131);
    }

    if (subject != null && subject.indexOf(separator) == -1) {
      retval = new String[] {subject};
    } else if (subject != null) {
      // Count the separators.
      int count = 1;
      int sp = 0;
      while (sp >= 0) {
        sp = subject.indexOf(separator, sp);
        if (sp != -1 && sp != subject.length() - 1) {
          sp++;
          count++;
        } else if (sp == subject.length() - 1) {
          // A trailing separator ends the count.
          sp = -1;
          count++;
        }
      }

      // Allocate the return array, then parse the string.
      retval = new String[count];
      sp = 0;
      for (int i = 0; i < retval.length; i++) {
        int ep;
        // Only the separator's first character is compared, so multi-character separators at a
        // token start yield an empty token and advance one character.
        if (sp < subject.length()
            && subject.charAt(sp) == separator.charAt(0)) {
          retval[i] = "";
          sp++;
        } else {
          // Find the next separator after the current position.
          ep = subject.indexOf(separator, sp + 1);
          // indexOf searches from sp + 1, so a separator exactly at sp is not found here; it is
          // handled by the branch above.
          if (ep > 0) {
            retval[i] = subject.substring(sp, ep);
          } else {
            retval[i] = subject.substring(sp);
          }
          if (retval[i] != null
              && !retval[i].startsWith(StringTable.get(3148))
              && !retval[i].endsWith(StringTable.get(3148))) {
            retval[i] = retval[i].trim();
          }
          // Advances past one character of the separator; when no separator follows, ep becomes 0
          // and the loop relies on the count to stop.
          ep++; // Skip over the separator.
          sp = ep;
        }
      }
    } else {
      retval = new String[0];
    }
    return retval;
  }

  /** Checks a system property to choose between the two dialog fonts. */
  private static boolean useAlternateFont() {
    try {
      // Any failure reading the property, such as a security exception, falls back to the default
      // font.
      if (StringTable.get(6211).equals(
          System.getProperty(StringTable.get(4617)))) {
        return true;
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }

  /** Handles events. */
  protected final void processEvent(AWTEvent event) {
    switch (event.getID()) {
      case WindowEvent.WINDOW_OPENED:
        // Packing again once the window opens picks up the real insets and font metrics, which may
        // be unknown before the peer exists.
        pack();
        this.okButton.requestFocus();
        Graphics g = this.buttonPanel.getGraphics();
        if (g != null) {
          // Forces the button row to draw immediately after opening.
          this.buttonPanel.update(g);
        }
        break;
      case WindowEvent.WINDOW_CLOSING:
        close();
        break;
      default:
        super.processEvent(event);
    }
  }

  /** Handles button pushes. */
  public final void actionPerformed(ActionEvent e) {
    if (e.getSource() == this.okButton) {
      close();
    }
  }
}
