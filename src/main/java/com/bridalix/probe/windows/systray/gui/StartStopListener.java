/*
 * Handles clicks on the start/stop button. It starts the installed service if there is one;
 * otherwise it starts the in-process server on the interface chosen in the window's choice box.
 * The outcome is reported through the Logger and the window's button state.
 */
package com.bridalix.probe.windows.systray.gui;

import app.archive.Scheduler;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.NativeDriver;
import startup.StartupWindow;
import strings.StringTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StartStopListener implements ActionListener {
    private final LogWindow window;

    // Constructors:

    StartStopListener(LogWindow window) {
        this.window = window;
    }

    // Methods from ActionListener:

    public final void actionPerformed(ActionEvent e) {
        if (NativeDriver.isServiceInstalled()) {
            // The choice box is cleared before the start and afterwards holds one status entry
            // that reflects whether startService returned true.
            LogWindow.getLogChoice().removeAll();
            boolean flag = NativeDriver.startService();
            Logger.getInstance().info(StringTable.get(2058)
                    + (flag ? StringTable.get(-13855) : StringTable.get(-13825)));
            LogWindow.setWindowRunning(window, flag);
            LogWindow.getLogChoice().insert(StringTable.get(-14879) +
                    (flag ? StringTable.get(-14989) : StringTable.get(-14924)), 0);
        } else if (LogWindow.getProbe(window) != null) {
            // getSelectedIndex is zero-based while the Scheduler takes a one-based index, so the
            // first entry (0) is passed as 1. The second argument is true only when the Scheduler
            // is not already running.
            int ret = Scheduler.getInstance().start(LogWindow.getLogChoice().getSelectedIndex() + 1, Scheduler.getInstance().isRunning() ? false : true);
            if (ret == -1) {
                // -1 leaves the window state unchanged.
                Logger.getInstance().info(StringTable.get(-13800));
            } else {
                if (ret == -2) {
                    // -2 logs an extra message but is still treated as a successful start.
                    Logger.getInstance().info(StringTable.get(-13770));
                }
                Logger.getInstance().info(StringTable.get(-13709));
                LogWindow.setWindowRunning(window, true);
                StartupWindow.logMessage(Scheduler.getInstance().getConnectionCount() + "");
            }
        } else {
            if (!NativeDriver.isServiceInstalled()) {
                Logger.getInstance().info(StringTable.get(-13674));
            }
        }
    }
}
