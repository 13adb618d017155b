package com.bridalix.probe.windows.systray;

/**
 * Stand-in for the Windows tray icon library's exception.
 */
public class TrayException extends Exception {
	public TrayException(String message) {
		super(message);
	}
}
