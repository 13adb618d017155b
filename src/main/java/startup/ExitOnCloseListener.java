package startup;

import com.bridalix.probe.util.Logger;
import com.bridalix.probe.windows.systray.WindowsTrayIcon;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window listener that ends the application if a window is closed.
 */
class ExitOnCloseListener extends WindowAdapter {

	private final StartupWindow window;

	ExitOnCloseListener(StartupWindow window) {
		this.window = window;
	}

	public final void windowClosing(WindowEvent event) {
		// The tray icon is removed first so no stale icon remains after the process exits.
		try {
			WindowsTrayIcon.cleanUp();
		} catch (UnsatisfiedLinkError e) {
			// If (for some reason) we cannot remove the icon, not much
			// we can do - let's just exit
			Logger.getInstance().info( I.I_2.I(-12151)+e.getMessage());
		}
		System.exit(0);
	}
}
