package app.ui;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter {

  private final TabbedPanel owner;

  ResizeListener(TabbedPanel owner) {
    this.owner = owner;
  }

  public final void componentResized(ComponentEvent e) {
    // A resize of the overflow strip triggers a fresh layout of the owner.
    if (e != null && e.getSource() == TabbedPanel.getOverflowStripOf(owner)) {
      owner.doLayout();
    } else if (e != null && e.getSource() == owner) {
      Dimension dims = owner.getSize();
      // The first sized event paints the tab strip and marks the window as
      // shown; later sized events just repaint.
      if (!TabbedPanel.isWindowShownOf(owner) && dims.width > 0
          && dims.height > 0) {
        owner.paintPanel(TabbedPanel.getTabStripOf(owner).getGraphics(),
            TabbedPanel.getTabStripOf(owner));
        TabbedPanel.setWindowShownOf(owner, true);
      } else if (dims.width > 0 && dims.height > 0) {
        owner.repaint();
      }
    }
  }
}
