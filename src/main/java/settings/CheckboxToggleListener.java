package settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * An item listener to visually disable/enable various components whenever the enable service checkbox
 * is toggled.
 */
class CheckboxToggleListener implements ItemListener {

	private final SettingsWindow settings;

	/**
	 * Instantiates a new listener for the given settings window.
	 */
	CheckboxToggleListener(SettingsWindow settings) {
		this.settings = settings;
	}

	/**
	 * The port choice and size field follow the checkbox state on every toggle.
	 */
	public final void itemStateChanged(ItemEvent event) {
		if (!SettingsWindow.getEnableCheckbox(settings).getState()) {

			// Disable the dependent controls
			SettingsWindow.getPortChoice(settings).setEnabled(false);
			SettingsWindow.getSizeField(settings).setEnabled(false);
		} else {

			// Enable the dependent controls
			SettingsWindow.getPortChoice(settings).setEnabled(true);
			SettingsWindow.getSizeField(settings).setEnabled(true);
		}
	}
}
