package com.bridalix.probe.windows.systray.gui;

import strings.StringTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This ActionListener is invoked when the user activates the command button.
 * It has the log window start an external command.
 */
class RunCommandListener implements ActionListener {
    private final LogWindow window;

    // Constructor:

    RunCommandListener(LogWindow window) {
        this.window = window;
    }

    // Methods from ActionListener:

    public final void actionPerformed(ActionEvent e) {
        // The command string comes from the string table; LogWindow.runCommand prefixes it and
        // destroys any process started before.
        window.runCommand(StringTable.get(-15272));
    }
}
