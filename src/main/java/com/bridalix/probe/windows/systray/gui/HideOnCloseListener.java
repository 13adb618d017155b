package com.bridalix.probe.windows.systray.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This WindowListener is invoked when the user requests the window to be closed.
 * The window is only made invisible, not disposed.
 */
class HideOnCloseListener extends WindowAdapter {
    private final LogWindow window;

    // Constructor:

    HideOnCloseListener(LogWindow window) {
        this.window = window;
    }

    // Methods from WindowAdapter:

    public final void windowClosing(WindowEvent e) {
        // Only hidden, so the UDP thread, socket and static components stay live and the window
        // can be shown again.
        window.setVisible(false);
    }
}
