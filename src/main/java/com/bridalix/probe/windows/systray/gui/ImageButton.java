package com.bridalix.probe.windows.systray.gui;

import strings.StringTable;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.util.Vector;

/**
 * <p>The ImageButton class implements a custom GUI button that notifies its
 * action listeners like the normal Java Button class.</p>
 *
 * <p>In addition to the Button look-and-feel, ImageButton has the following differences:
 * <ul>
 * <li>Borders are only drawn when visible, or when a toggle button is pressed</li>
 * <li>Allows two state change images to be drawn (ON and OFF)</li>
 * </ul>
 */
public class ImageButton extends Component {
    private static final long serialVersionUID = 1L;

    private Vector listeners;
    private int horizontalAlign;
    private int verticalAlign;
    private Image icon;
    private Image disabledIcon;
    private String text;
    private String actionCommand;
    private boolean pressed;
    private boolean toggle;
    private boolean armed;
    private boolean borderVisible;
    private boolean hasText;
    private boolean hasIcon;
    private Rectangle iconBounds;
    private Image onIcon;
    private Image offIcon;
    private MediaTracker tracker;

    // Constructors

    /**
     * Creates an ImageButton.
     *
     * @param on_image
     *          the image to use when in ON state
     * @param off_image
     *          the image to use when in OFF state
     */
    public ImageButton(Image on_image, Image off_image) {
        this(on_image, off_image, null, null);
    }

    /**
     * Creates an ImageButton with the specified icon, text and action command.
     *
     * @param on_image
     *          the image to use when in ON state
     * @param off_image
     *          the image to use when in OFF state
     * @param text
     *          the button text, or <code>null</code>
     * @param action
     *          the button action command, or <code>null</code>.
     */
    public ImageButton(Image on_image, Image off_image, String text, String action) {
        // Both images must be non-null to be waited for; the wait blocks so the sizes read in
        // setIcon are known. An interrupt is ignored and sizes may then be -1.
        if (on_image != null && off_image != null) {
            tracker = new MediaTracker(this);
            tracker.addImage(on_image, 0);
            tracker.addImage(off_image, 0);
            try {
                tracker.waitForID(0);
            } catch (InterruptedException ie) {
            }
        }
        this.onIcon = on_image;
        this.offIcon = off_image;
        setFont(new Font(StringTable.get(26506), Font.PLAIN, 12));
        setBackground(SystemColor.control);
        setForeground(SystemColor.controlText);
        iconBounds = new Rectangle();
        this.text = text;
        this.actionCommand = action;
        this.borderVisible = true;
        this.hasIcon = true;
        this.hasText = true;
        // Horizontal: 0 left, 1 center, 2 right; vertical: 1 center, 3 top, 4 bottom
        this.horizontalAlign = 1;
        if (on_image != null) {
            verticalAlign = 4;
        } else {
            verticalAlign = 1;
        }
        // The second call wins, so a new button starts showing the off image unless off_image is
        // null.
        setIcon(on_image);
        setIcon(off_image);
        listeners = new Vector();
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Adds a selection listener. The listener will be notified when the button is selected.
     *
     * @param l
     *          the listener
     */
    public final void addListener(ActionListener l) {
        listeners.addElement(l);
    }

    /**
     * Toggles between the ON and OFF states (by their associated images).
     *
     * @param status
     *          <code>true</code> if the button should be ON, <code>false</code> otherwise.
     */
    public final void showImage(boolean status) {
        if (status) {
            setIcon(onIcon);
        } else {
            setIcon(offIcon);
        }
    }

    /**
     * Sets the button's icon.
     */
    public final void setIcon(Image icon) {
        if (icon != null) {
            this.icon = icon;
            TransparencyFilter filter = new TransparencyFilter(this);
            this.disabledIcon = createImage(new FilteredImageSource(this.icon.getSource(), filter));
            // These sizes may be -1 if the image is not yet loaded, which then shrinks the
            // preferred size.
            iconBounds.width = icon.getWidth(this);
            iconBounds.height = icon.getHeight(this);
            invalidate();
            repaint();
        } else {
            // A null icon keeps the previous image in icon but zeroes its bounds.
            iconBounds.width = 0;
            iconBounds.height = 0;
        }
    }

    /**
     * Makes the button border visible.
     *
     * @param visible
     *          <code>true</code> to make the button visible.
     */
    public final void setBorderVisible(boolean visible) {
        borderVisible = visible;
        repaint();
    }

    /**
     * <p>Sets the pressed state of the button and repaints it.</p>
     *
     * @param b
     *          <code>true</code> to programmatically press the button, <code>false</code>
     *          otherwise.
     * @return the new pressed state
     */
    public final boolean setPressed(boolean b) {
        pressed = b;
        repaint(1L);
        return b;
    }

    /**
     * <p>Returns <code>true</code> if the button is pressed, <code>false</code>
     * otherwise.<p>
     */
    public final boolean isPressed() {
        return pressed;
    }

    /**
     * <p>Returns the button's preferred size.</p>
     */
    public final Dimension getPreferredSize() {
        // 10 pixels of padding around icon and text; e.g. a 16x16 icon with no text gives 26x26.
        Dimension d = new Dimension(10, 10);
        if (hasIcon && icon != null) {
            d.width += iconBounds.width;
            d.height += iconBounds.height;
        }
        if (hasText && text != null) {
            FontMetrics fm = getFontMetrics(getFont());
            int sw = fm.stringWidth(text);
            int sh = fm.getHeight();
            // Centered text may overlap the icon, so width is the wider of the two; side text adds
            // its width plus a 5 pixel gap.
            if (horizontalAlign == 1) {
                d.width = Math.max(d.width, sw + 10);
            } else {
                d.width += sw + 5;
            }
            if (verticalAlign == 1) {
                d.height = Math.max(d.height, sh + 10);
            } else {
                d.height += sh;
            }
        }
        return d;
    }

    /**
     * <p>Paints the icon, the optional text and the button's border (if visible).</p>
     */
    public final void paint(Graphics g) {
        if (hasIcon && icon != null) {
            drawIcon(g);
        }
        if (hasText && text != null) {
            drawText(g);
        }
        // Toggle buttons show a sunken border while pressed even when borders are hidden.
        if (borderVisible || (toggle && pressed)) {
            Dimension dim = getSize();
            g.setColor(getBackground());
            g.draw3DRect(0, 0, dim.width - 1, dim.height - 1, !pressed);
        }
    }

    /**
     * Draws the image icon located at the button's coordinates on the screen.
     */
    private void drawIcon(Graphics g) {
        if (icon == null || disabledIcon == null) {
            return;
        }
        layoutIcon();
        // Content shifts by one pixel while pressed to look pushed in.
        int offset = pressed ? 1 : 0;
        if (isEnabled()) {
            g.drawImage(icon, iconBounds.x + offset, iconBounds.y + offset, this);
        } else {
            g.drawImage(disabledIcon, iconBounds.x + offset, iconBounds.y + offset, this);
        }
    }

    /**
     * Renders the button text.
     */
    private void drawText(Graphics g) {
        if (text == null) {
            return;
        }
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        if (fm == null) {
            return;
        }
        Dimension d = getSize();
        int sw = fm.stringWidth(text);
        int sh = fm.getHeight();
        int sd = fm.getDescent();
        int textCenterX = d.width / 2 - sw / 2;
        int textCenterY = d.height / 2 + sh / 2 - sd / 2;
        if (!hasIcon || icon == null) {
            ;
        } else {
            layoutIcon();
            switch (horizontalAlign) {
                case 0:
                    textCenterX = iconBounds.x - sw - 3;
                    break;
                case 1:
                    textCenterX = d.width / 2 - sw / 2;
                    break;
                case 2:
                    textCenterX = iconBounds.x + iconBounds.width + 1;
                    break;
            }
            switch (verticalAlign) {
                case 3:
                    textCenterY = iconBounds.y - sd;
                    break;
                case 1:
                    textCenterY = d.height / 2 + sh / 2 - sd / 2;
                    break;
                case 4:
                    textCenterY = iconBounds.y + iconBounds.height + sh - sd + 2;
                    break;
            }
        }
        if (pressed) {
            textCenterX++;
            textCenterY++;
        }
        // The gray set here is overwritten by the foreground colour below; only the white shadow
        // line differs when disabled.
        if (!isEnabled()) {
            g.setColor(Color.white);
            g.drawString(text, textCenterX + 1, textCenterY + 1);
            g.setColor(Color.gray);
        }
        g.setColor(getForeground());
        g.drawString(text, textCenterX, textCenterY);
    }

    /**
     * Centers the icon, shifted to leave room for the text.
     */
    private void layoutIcon() {
        Dimension d = getSize();
        // Icon is centered, then moved half the text size away from the text side so both fit
        // together.
        iconBounds.x = d.width / 2 - iconBounds.width / 2;
        iconBounds.y = d.height / 2 - iconBounds.height / 2;
        if (hasText && text != null) {
            FontMetrics fm = getFontMetrics(getFont());
            if (fm == null) {
                return;
            }
            int sw = fm.stringWidth(text);
            int sh = fm.getHeight();
            switch (horizontalAlign) {
                case 0:
                    iconBounds.x += sw / 2;
                    break;
                case 1:
                    break;
                case 2:
                    iconBounds.x -= sw / 2;
                    break;
            }
            switch (verticalAlign) {
                case 3:
                    iconBounds.y += sh / 2;
                    break;
                case 1:
                    break;
                case 4:
                    iconBounds.y -= sh / 2;
                    break;
            }
        }
    }

    /**
     * Handles mouse presses and releases on the button.
     */
    protected final void processEvent(AWTEvent e) {
        // Disabled buttons swallow events without passing them on to the superclass.
        if (!isEnabled()) {
            return;
        }
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                // A plain button fires only if released inside its bounds; a toggle fires on every
                // release.
                if (!toggle) {
                    setPressed(true);
                } else {
                    // For a toggle, the first press latches it; a press on an already pressed
                    // button arms it so the next release unlatches.
                    if (!isPressed()) {
                        setPressed(true);
                        armed = false;
                    } else {
                        armed = true;
                    }
                }
                break;
            case MouseEvent.MOUSE_RELEASED:
                if (!toggle) {
                    setPressed(false);
                    int x = ((MouseEvent) e).getX(), y = ((MouseEvent) e).getY();
                    Dimension d = getSize();
                    if (x >= 0 && x < d.width && y >= 0 && y < d.height) {
                        fireActionEvent();
                    }
                } else {
                    if (armed) {
                        setPressed(false);
                    }
                    fireActionEvent();
                }
                break;
        }
        super.processEvent(e);
    }

    /**
     * Notifies all registered listeners.
     */
    private void fireActionEvent() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
        // Listeners are notified synchronously on the event thread in registration order.
        for (int i = 0, n = listeners.size(); i < n; i++) {
            ActionListener l = (ActionListener) listeners.elementAt(i);
            l.actionPerformed(e);
        }
    }
}
