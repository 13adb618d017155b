/*
 * Hides and then disposes the window it listens to when a close is requested, so the frame's
 * resources are released.
 */
package app.ui2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {
    private final SearchPanel owner;

    WindowCloseHandler(SearchPanel owner) {
        this.owner = owner;
    }

    public final void windowClosing(WindowEvent windowEvent) {
        windowEvent.getWindow().setVisible(false);
        windowEvent.getWindow().dispose();
    }
}
