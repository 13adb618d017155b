/*
 * Turns mouse presses, releases and movement on a tabbed panel's DiagramPanel surfaces into
 * changes of that panel's state, reading and writing it only through TabbedPanel's static
 * accessors. A press records which control area it hit (left or right scroll arrow, close area,
 * dropdown area) or selects or detaches the tab under the pointer. The matching release then acts
 * on the area it lands in, changing scrollOffset or detaching tabs, and clears the pressed flags.
 * Motion and exit events only track whether the pointer is over the dropdown area, and repaint
 * only when that state changes.
 */
package app.ui;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class CanvasMouseHandler extends MouseAdapter implements MouseMotionListener {

  private final TabbedPanel owner;

  CanvasMouseHandler(TabbedPanel owner) {
    this.owner = owner;
  }

  /** Implements MouseListener. */
  public final void mousePressed(MouseEvent e) {
    // Ignore presses while tab painting is off.
    if (!TabbedPanel.isPaintTabsOf(owner)) {
      return;
    }

    // If the coordinates of the event are such that a tab is there,
    // select that tab, and fire an event.
    if (e != null && e.getSource() instanceof DiagramPanel) {
      DiagramPanel panel = (DiagramPanel) e.getSource();
      if (panel == TabbedPanel.getTabStripOf(owner)
          && TabbedPanel.isDetachedOf(owner)) {
        // Ignore the tab strip while detached.
        return;
      } else {
        int x = e.getX();
        int y = e.getY();

        // The arrow areas count only when needsScrollOf reports that this panel's tabs overflow,
        // and the else-if order gives the arrows priority over the close area, the dropdown area
        // and the tabs.
        if (TabbedPanel.needsScrollOf(owner, panel)
            && TabbedPanel.getLeftArrowBoundsOf(owner).contains(x, y)) {
          TabbedPanel.setLeftPressedOf(owner, true);
        } else if (TabbedPanel.needsScrollOf(owner, panel)
            && TabbedPanel.getRightArrowBoundsOf(owner).contains(x, y)) {
          TabbedPanel.setRightPressedOf(owner, true);
        } else if (!TabbedPanel.isDetachedOf(owner) && TabbedPanel.isClosableOf(owner)
            && TabbedPanel.getCloseBoundsOf(owner).contains(x, y)) {
          TabbedPanel.setScrollLeftHoveredOf(owner, true);
        } else if (TabbedPanel.getDropdownBoundsOf(owner).contains(x, y)) {
          TabbedPanel.setClosePressedOf(owner, true);
        } else if (TabbedPanel.tabAtOf(owner, panel, x, y) != null) {
          String tabName = TabbedPanel.tabAtOf(owner, panel, x, y);
          // With Meta or Alt held, a click on the tab that is already selected detaches it while
          // the panel is open; any other tab click just selects the tab.
          boolean forceDetach = (e.getModifiers() & InputEvent.META_MASK) == InputEvent.META_MASK;
          forceDetach |= (e.getModifiers() & InputEvent.ALT_MASK) == InputEvent.ALT_MASK;
          if (TabbedPanel.getSelectedKeyOf(owner) != null
              && TabbedPanel.getSelectedKeyOf(owner).equals(tabName)
              && forceDetach && TabbedPanel.isOpenOf(owner)) {
            owner.detachTab(tabName);
          } else {
            owner.selectTab(tabName);
          }
        }
      }
      // This repaint follows every press on a DiagramPanel except the detached tab strip, whether
      // or not anything was hit.
      owner.repaint();
    }
  }

  /** Implements MouseListener. */
  public final void mouseReleased(MouseEvent e) {
    if (e != null && e.getSource() instanceof DiagramPanel) {
      DiagramPanel panel = (DiagramPanel) e.getSource();
      if (panel == TabbedPanel.getTabStripOf(owner)
          && TabbedPanel.isDetachedOf(owner)) {
        // Ignore the tab strip while detached.
        return;
      } else {
        int x = e.getX();
        int y = e.getY();
        if (panel != null
            && TabbedPanel.needsScrollOf(owner, panel)
            && TabbedPanel.getLeftArrowBoundsOf(owner).contains(x, y)) {
          // A left-arrow release scrolls back 20 pixels, clamped at zero: an offset of 15 becomes
          // -5 and then 0.
          panel.scrollOffset -= 20;
          panel.scrollOffset = Math.max(panel.scrollOffset, 0);
          TabbedPanel.setLeftPressedOf(owner, false);
        } else if (panel != null
            && TabbedPanel.needsScrollOf(owner, panel)
            && TabbedPanel.getRightArrowBoundsOf(owner).contains(x, y)) {
          // hitRects is indexed by tab position, so the last tab's rectangle sits at tabCount - 1,
          // and with no tabs the offset is left unchanged.
          int tabCount = TabbedPanel.getTabComponentsOf(owner).size();
          if (tabCount > 0) {
            Rectangle lastKnownTabRect = panel.hitRects[tabCount - 1];
            if (lastKnownTabRect != null
                && lastKnownTabRect.x + lastKnownTabRect.width > TabbedPanel.getLeftArrowBoundsOf(owner).x) {
              // Scroll further only while the last tab still ends past the arrow.
              panel.scrollOffset += 20;
            }
          }
          TabbedPanel.setRightPressedOf(owner, false);
        } else if (TabbedPanel.getDropdownBoundsOf(owner).contains(x, y)
            && TabbedPanel.isCloseHoveredOf(owner)) {
          TabbedPanel.setCloseHoveredOf(owner, false);
          owner.detachTab(TabbedPanel.getSelectedKeyOf(owner));
        }
        // This check stands apart from the chain above, so a release inside the close area calls
        // detachAll even if an earlier branch also ran.
        if (!TabbedPanel.isDetachedOf(owner) && TabbedPanel.isClosableOf(owner)
            && TabbedPanel.getCloseBoundsOf(owner).contains(x, y)) {
          owner.detachAll();
        }
        TabbedPanel.setScrollLeftHoveredOf(owner, false);
      }
      // The close-pressed flag is cleared on every release except on the detached tab strip, which
      // returns early.
      TabbedPanel.setClosePressedOf(owner, false);
      owner.repaint();
    }
  }

  // implements MouseMotionListener
  public final void mouseDragged(MouseEvent e) {
    // A drag is handled like a move, so hover tracking goes on while a button is held.
    mouseMoved(e);
  }

  // implements MouseMotionListener
  public final void mouseMoved(MouseEvent e) {
    if (e != null) {
      boolean changed;
      changed = TabbedPanel.isCloseHoveredOf(owner);
      TabbedPanel.setCloseHoveredOf(owner,
          TabbedPanel.getDropdownBoundsOf(owner)
              .contains(e.getX(), e.getY()));
      // changed is true only when the hover flag flipped, such as false to true on entering the
      // dropdown area; moves that keep the same state skip the repaint.
      changed = TabbedPanel.isCloseHoveredOf(owner) != changed;
      if (changed) {
        owner.repaint();
      }
    }
  }

  // implements MouseListener
  public final void mouseExited(MouseEvent e) {
    if (e != null) {
      boolean changed;
      changed = TabbedPanel.isCloseHoveredOf(owner);
      // Leaving the surface clears the hover flag, and it repaints only if the flag was set.
      TabbedPanel.setCloseHoveredOf(owner, false);
      changed = TabbedPanel.isCloseHoveredOf(owner) != changed;
      if (changed) {
        owner.repaint();
      }
    }
  }
}
