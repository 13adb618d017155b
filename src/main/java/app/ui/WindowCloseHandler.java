/*
 * Reattaches tabs when their windows close. Closing the frame returned by getTabFrameOf reattaches
 * all tabs, while closing any other Frame reattaches the tab whose name equals that frame's title.
 */
package app.ui;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {

  private final TabbedPanel owner;

  WindowCloseHandler(TabbedPanel owner) {
    this.owner = owner;
  }

  /** Implements WindowListener. */
  public final void windowClosing(WindowEvent e) {
    if (e != null && e.getID() == WindowEvent.WINDOW_CLOSING) {
      Window win = e.getWindow();
      if (win == TabbedPanel.getTabFrameOf(owner)) {
        owner.attachAll();
      } else if (win instanceof Frame) {
        owner.attachTab(((Frame) win).getTitle());
      }
    }
  }

}
