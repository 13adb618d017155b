package com.bridalix.probe.windows.systray;

/**
 * Stand-in for the Windows tray icon library (a native DLL that cannot be had here). It keeps
 * the one state the program asks about: which applications have a tray icon in this JVM. It
 * shows no icon.
 */
public class WindowsTrayIcon {

	private static final java.util.HashSet running = new java.util.HashSet();

	/**
	 * Loads the native library; there is none to load here.
	 *
	 * @param basePath the directory the library would be loaded from
	 */
	public static void loadSystrayLibrary(String basePath) {
	}

	/**
	 * @param appName the application's tray name
	 * @return true if the application's tray icon was initialised and not cleaned up
	 */
	public static synchronized boolean isRunning(String appName) {
		return running.contains(appName);
	}

	/**
	 * Initialises the application's tray icon.
	 *
	 * @param appName the application's tray name
	 * @throws TrayException never here
	 * @throws InterruptedException never here
	 */
	public static synchronized void initTrayIcon(String appName) throws TrayException, InterruptedException {
		running.add(appName);
	}

	/**
	 * Removes every tray icon of this JVM.
	 */
	public static synchronized void cleanUp() {
		running.clear();
	}
}
