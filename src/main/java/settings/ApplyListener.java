package settings;

import com.bridalix.probe.util.NativeDriver;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.server.ConfigStore;
import startup.StartupWindow;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener class for the settings apply button listeners.
 */
class ApplyListener implements ActionListener {

	Frame      frame;
	private final SettingsWindow settings;

	public ApplyListener(SettingsWindow settings, Frame frame) {
		this.settings = settings;
		this.frame = frame;
	}

	/**
	 * Handles the settings apply buttons.
	 */
	public final void actionPerformed(ActionEvent event) {
		// Profile is computed before any service change and saved at the end either way, as
		// 1-based index.
		String profile = String.valueOf(SettingsWindow.getPortChoice(settings).getSelectedIndex() + 1);

		// Check if we're enable or disabled service
		if (SettingsWindow.getEnableCheckbox(settings).getState()) {

			// Install the service if it's not already installed
			if (!NativeDriver.isServiceInstalled()) {

				// Remove the trailing file separator if the base directory ends with one
				String path = SettingsWindow.getLibraryPath(settings);
				if (path.endsWith(System.getProperty(I.I_2.I(3337)))) {
					path = path.substring(0, path.length() - 1);
				}

				String [] command = SettingsWindow.getCommand(settings);
				// The limit is saved before the command runs, so the setting is kept even if exec
				// fails.
				ConfigStore.getInstance().setValueWithComment(I.I_2.I(-14561),
				                                   SettingsWindow.getLimit(settings) + "",
				                                   I.I_2.I(-14362));

				try {
					// exec returns at once; the install's outcome is not awaited, and the success
					// message is logged whatever it turns out to be.
					Runtime.getRuntime().exec(command);
					Logger.getInstance().info( I.I_2.I(-14321));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Install the systray icon
				NativeDriver.installSystray(path, I.I_2.I(-14261));

			}
		} else {

			// The checkbox is cleared - delete the service if it is installed
			if (NativeDriver.isServiceInstalled()) {

				// First shut down the service if running
				if (NativeDriver.isServiceRunning()) {
					NativeDriver.stopService();
				}

				// Delete the service
				NativeDriver.deleteService();

				// Uninstall the system tray icon
				NativeDriver.removeSystray();
				Logger.getInstance().info( I.I_2.I(-14208));
			}
		}

		StartupWindow.logMessage(profile);
		// The frame is closed before the message box so the box is not shown over it.
		frame.dispose();

		// Show a popup message
		NativeDriver.showMessageBox(I.I_2.I(-14178));
	}
}
