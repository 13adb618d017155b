package com.bridalix.probe.windows.systray.gui;

import settings.SettingsWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This ActionListener opens the settings window for the log window's base path.
 */
class OpenFolderListener implements ActionListener {
    private final LogWindow window;

    // Constructor:

    OpenFolderListener(LogWindow window) {
        this.window = window;
    }

    // Methods from ActionListener:

    public final void actionPerformed(ActionEvent e) {
        // Each click builds a new settings window from the current base path; it keeps no
        // reference, so repeated clicks open separate windows.
        new SettingsWindow(LogWindow.getBasePath(window));
    }
}
