package com.bridalix.probe.windows.systray;

import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.windows.systray.gui.LogWindow;

/**
 * Stand-in for the Windows tray icon library's event handler. Without a native tray no tray
 * event arrives, so it only keeps the window the events would be for.
 */
public class TrayHandler {

	private final LogWindow window;

	public TrayHandler(LogWindow window) {
		this.window = window;
	}

	public TrayHandler(LogWindow window, ServerOptions options) {
		this(window);
	}
}
