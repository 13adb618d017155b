package settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window listener that disposes the Settings window when it is closed.
 */
class WindowCloseListener extends WindowAdapter {

	private final SettingsWindow settings;

	WindowCloseListener(SettingsWindow settings) {
		super();
		this.settings = settings;
	}

	/**
	 * Only this window is disposed; the application keeps running.
	 */
	public final void windowClosing(WindowEvent event) {
		settings.dispose();
	}
}
