package settings;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener class for the settings cancel button listener.
 */
class CancelListener implements ActionListener {

	Frame      frame;
	private final SettingsWindow settings;

	public CancelListener(SettingsWindow settings, Frame frame) {
		this.settings = settings;
		this.frame    = frame;
	}

	/**
	 * Handles the settings cancel button.
	 */
	public final void actionPerformed(ActionEvent event) {
		frame.dispose();
	}
}
