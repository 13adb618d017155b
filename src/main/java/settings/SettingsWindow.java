package settings;

import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.ProbeEngine;
import com.bridalix.probe.server.ServerState;
import com.bridalix.probe.util.ImageLoader;
import com.bridalix.probe.util.NativeDriver;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;

public class SettingsWindow extends Frame{

	private static final long serialVersionUID = 1L;

	private Choice portChoice;
	private Checkbox enableCheckbox;
	private String libraryPath;
	private TextField sizeField;

	
	/**
	 * With no server state, the given library path is used as the base directory.
	 */
	public SettingsWindow(String libraryPath){
		this(null,libraryPath);
	}

	
	public SettingsWindow(ServerState p,String libraryPath){
		super(I.I_2.I(-14867));

		if (p != null) {
			this.libraryPath = p.getBaseDir();
		} else {
			this.libraryPath = libraryPath;
		}

		this.setLayout(new BorderLayout());

		//----------------------------------------------------------------------
		// Window icon
		//----------------------------------------------------------------------
		this.setIconImage(ImageLoader.getInstance().loadImage(I.I_2.I(2158)));

		//----------------------------------------------------------------------
		// Construct labels
		//----------------------------------------------------------------------
		Label statusLabel = new Label(I.I_2.I(-14831));
		statusLabel.setAlignment(Label.RIGHT);

		Label headerLabel = new Label(I.I_2.I(-14749));
		headerLabel.setFont(new Font(I.I_2.I(25755), Font.PLAIN, 10));

		enableCheckbox = new Checkbox(I.I_2.I(-14667));

		Label choiceLabel = new Label(I.I_2.I(-14627));

		Panel topPanel = new Panel(new FlowLayout());

		Panel userNamePanel = new Panel(new GridLayout(1, 1));

		Panel passwordPanel = new Panel(new GridLayout(2, 2));
		Panel profileChoicePanel = new Panel(new GridLayout(1, 1));
		Panel statusPanel = new Panel(new GridLayout(1, 1));
		Panel bottomPanel = new Panel(new FlowLayout(FlowLayout.RIGHT));

		// Construct buttons
		sizeField = new TextField(ConfigStore.getInstance().getInt(I.I_2.I(-14561), 512) + "", 3);

		ActionListener applyListener = new ApplyListener(this, this);
		ActionListener cancelListener = new CancelListener(this, this);

		Button okButton = new Button(I.I_2.I(-14544));
		okButton.addActionListener(applyListener);
		Button quitButton = new Button(I.I_2.I(-14541));
		quitButton.addActionListener(cancelListener);

		// Unused text field
		TextField textField = new TextField();
		textField.setSize(2, 1);
		portChoice = new Choice();

		// Load the native code
		try {
			// The native library must load before NativeDriver and the interface list are used;
			// both failure kinds are rethrown as UnsatisfiedLinkError so callers handle one type.
			System.load(libraryPath + I.I_2.I(1976));
		} catch (UnsatisfiedLinkError e) {
			throw new UnsatisfiedLinkError(I.I_2.I(-14534) + e.getMessage());
		} catch (SecurityException e) {
			throw new UnsatisfiedLinkError(I.I_2.I(-14534) + e.getMessage());
		}

		int numInterfaces = ProbeEngine.getInstance().getStatus();
		for (int i = 0; i < numInterfaces; i++) {

			String ifName = ProbeEngine.getInstance().getInterfaceName(i);

			// Truncate overly long interface names
			if (ifName.length() > 50) {
				ifName = ifName.substring(0, 50);
			}

			portChoice.insert(ifName, i);
		}

		// Establish the previous settings
		portChoice.select(readSavedPort() - 1);

		// Check the system properties the service depends on
		String requiredProperty = System.getProperty(I.I_2.I(-14487));
		String prefixProperty = System.getProperty(I.I_2.I(28468));
		// The controls are disabled when the prefix property begins with the given three
		// characters, or when the required property is missing; a prefix shorter than 3 skips the
		// check.
		if (prefixProperty.length() >= 3 && (prefixProperty.substring(0, 3).equals(I.I_2.I(28481)) || requiredProperty == null)) {

			// Disable the controls
			statusLabel.setText(I.I_2.I(-14471));
			statusLabel.setForeground(Color.red);
			enableCheckbox.setEnabled(false);
			okButton.setEnabled(false);
			portChoice.setEnabled(false);
			sizeField.setEnabled(false);
		}

		// Reflect an installed service in the dialog
		if (NativeDriver.isServiceInstalled() && requiredProperty != null) {
			enableCheckbox.setState(true);
			portChoice.setEnabled(true);
			sizeField.setEnabled(true);
		} else {

			// Visually disabled the UI elements
			portChoice.setEnabled(false);
			sizeField.setEnabled(false);
		}

		enableCheckbox.addItemListener(new CheckboxToggleListener(this));
		userNamePanel.add(headerLabel);
		passwordPanel.setSize(300, 100);
		passwordPanel.add(enableCheckbox);
		profileChoicePanel.add(choiceLabel);
		statusPanel.add(portChoice);
		bottomPanel.add(statusLabel);
		bottomPanel.add(okButton);
		bottomPanel.add(quitButton);

		WindowAdapter adapter = new WindowCloseListener(this);
		addWindowListener(adapter);

		topPanel.add(userNamePanel);
		topPanel.add(passwordPanel);
		topPanel.add(new Label(I.I_2.I(-14433)));
		topPanel.add(sizeField);
		topPanel.add(profileChoicePanel);
		topPanel.add(statusPanel);
		add(topPanel, I.I_2.I(-15036));
		add(bottomPanel, I.I_2.I(-15024));

		// Window's colours, position, size and visibility
		setBackground(Color.lightGray);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Place the frame nicely on the screen
		this.setBounds(d.width - 450, d.height - 283, 450, 250);

		// Misc window properties
		this.setResizable(true);
		this.setVisible(true);
		show();
	}


	/**
	 * Reads the currently saved settings.
	 */
	private int readSavedPort() {
		return ConfigStore.getInstance().getInt(I.I_2.I(-23609), 1);
	}

	/**
	 * Build the command to execute.
	 */
	private String[] buildCommand() {
		// Remove the trailing file separator if the base directory ends with one
		String path = this.libraryPath;
		// path loses the trailing separator, while sep adds one only when it is missing, so both
		// forms join to the same file paths.
		if (path.endsWith(System.getProperty(I.I_2.I(3337)))) {
			path = path.substring(0, path.length() - 1);
		}

		String sep;
		if (!this.libraryPath.endsWith(System.getProperty(I.I_2.I(3337)))) {
			sep =  System.getProperty(I.I_2.I(3337));
		} else {
			sep = "";
		}
		// The command takes the 1-based profile, matching the value stored by logMessage.
		int choice = portChoice.getSelectedIndex() + 1;
		int limit = parseLimit();
		return new String[]{
		           this.libraryPath + sep + I.I_2.I(-14062),
		           I.I_2.I(-14049),
		           I.I_2.I(2058),
		           I.I_2.I(-14046) + limit + I.I_2.I(-14041),
		           I.I_2.I(-14039) + this.libraryPath + sep + I.I_2.I(-14020),
		           I.I_2.I(-14010),
		           String.valueOf(choice), I.I_2.I(-14004) + path
		};
	}

	/**
	 * Parses the limit from the textfield.
	 */
	private int parseLimit() {
		int limit;

		try {
			// Negative or non-numeric input falls back to 512 and resets the field; zero is
			// accepted.
			limit = Integer.parseInt(sizeField.getText());
			if (limit < 0) {
				limit = 512;
				sizeField.setText(I.I_2.I(-14066));
			}
		} catch (NumberFormatException e) {
			sizeField.setText(I.I_2.I(-14066));
			limit = 512;
		}
		return limit;
	}


	//----------------------------------------------------------------------
	// Getters, Setters
	//----------------------------------------------------------------------
	static final Checkbox getEnableCheckbox(SettingsWindow settings) {
		return settings.enableCheckbox;
	}

	static final Choice getPortChoice(SettingsWindow settings) {
		return settings.portChoice;
	}

	static final TextField getSizeField(SettingsWindow settings) {
		return settings.sizeField;
	}

	static final String getLibraryPath(SettingsWindow settings) {
		return settings.libraryPath;
	}

	static final String[] getCommand(SettingsWindow settings) {
		return settings.buildCommand();
	}

	static final int getLimit(SettingsWindow settings) {
		return settings.parseLimit();
	}
}
