/*
 * Handles clicks on the service-mode button by stopping whichever server is active: the in-process
 * Probe server through the Scheduler, or the installed service through NativeDriver. It then
 * updates the window's buttons and its status entry.
 */
package com.bridalix.probe.windows.systray.gui;

import app.archive.Scheduler;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.NativeDriver;
import strings.StringTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServiceToggleListener implements ActionListener {
    private final LogWindow window;

    // Constructor:

    ServiceToggleListener(LogWindow window) {
        this.window = window;
    }

    // Methods from ActionListener:

    public final void actionPerformed(ActionEvent e) {
        // This branch is checked first, so a Probe object with no running service always stops the
        // in-process server.
        if (LogWindow.getProbe(window) != null && !NativeDriver.isServiceRunning()) {
            Scheduler.getInstance().stopServer();
            LogWindow.setWindowRunning(window, false);
            Logger.getInstance().info(StringTable.get(-13996));
        } else if (NativeDriver.isServiceRunning()) {
            boolean flag = NativeDriver.stopService();
            // flag is true when the service stopped, so the window stays active only if the stop
            // failed.
            LogWindow.setWindowRunning(window, !flag);
            Logger.getInstance().info(StringTable.get(2058)
                    + (flag ? StringTable.get(-13961) : StringTable.get(-13931)));
            // The choice box is rebuilt to hold a single status entry that matches the result.
            LogWindow.getLogChoice().removeAll();
            LogWindow.getLogChoice().insert(StringTable.get(-14879) +
                    (flag ? StringTable.get(-14924) : StringTable.get(-14989)), 0);
        } else if (LogWindow.getProbe(window) == null && !NativeDriver.isServiceInstalled()) {
            // Reached only with neither a Probe object nor an installed service.
            Logger.getInstance().info(StringTable.get(-13907));
        }
    }
}
