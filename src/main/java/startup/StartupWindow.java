package startup;

import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.ProbeEngine;
import com.bridalix.probe.util.ImageLoader;
import com.bridalix.probe.windows.systray.gui.LogWindow;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

/**
 * A window for entering and confirming a password and choosing a profile, prior to starting Probe.
 */
public class StartupWindow extends Frame {

	/**
	 * Fixed serial version so serialized forms stay compatible while the frame's fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private LogWindow       logWindow;
	/**
	 * These components are static, so a second StartupWindow replaces the ones the listeners read
	 * through the static getters; only one instance should exist at a time.
	 */
	private static TextField passwordField;
	private static TextField confirmPasswordField;
	private static Choice   profileChoice;
	private static Label    statusLabel;


	/**
	 * Creates a new window prompting the user for a password, prior to starting Probe.
	 *
	 * @param logWindow The logging window
	 */
	public StartupWindow(LogWindow logWindow){
		// The frame title comes from the string table, as do all user-visible texts below.
		super(I.I_2.I(-12413));

		this.logWindow = logWindow;

		this.setLayout(new BorderLayout());

		//----------------------------------------------------------------------
		// Window icon
		//----------------------------------------------------------------------
		this.setIconImage(ImageLoader.getInstance().loadImage(I.I_2.I(2158)));

		//----------------------------------------------------------------------
		// Top panel, depending on sub-panels for layout
		//----------------------------------------------------------------------
		// Labels
		Label headerLabel   = new Label(I.I_2.I(-12385));
		Label profileLabel  = new Label(I.I_2.I(-12320));
		// The status label sits in the bottom panel and is reused by ConfirmListener to show
		// validation errors in red.
		statusLabel         = new Label(I.I_2.I(-12256));
		statusLabel.setAlignment(Label.RIGHT);

		Panel topPanel 			 = new Panel(new FlowLayout());
		Panel userNamePanel 	 = new Panel(new GridLayout(1, 1));
		Panel passwordPanel 	 = new Panel(new GridLayout(2, 2));
		Panel profileChoicePanel = new Panel(new GridLayout(1, 1));
		Panel statusPanel        = new Panel(new GridLayout(1, 1));

		Panel bottomPanel = new Panel(new FlowLayout(FlowLayout.RIGHT));


		// Buttons to confirm operation and/or quit the application; one listener handles both
		ActionListener buttonListener = new ConfirmListener(this);
		Button okButton = new Button(I.I_2.I(-14544));
		okButton.addActionListener(buttonListener);
		Button quitButton = new Button(I.I_2.I(-14541));
		quitButton.addActionListener(buttonListener);


		// Password fields and profile choice
		passwordField = new TextField();
		confirmPasswordField = new TextField();
		profileChoice = new Choice();
		// Under a GridLayout this size is overridden when the panel lays out its children.
		passwordField.setSize(2,1);
		confirmPasswordField.setSize(2,1);
		passwordField.setEchoChar('*');
		confirmPasswordField.setEchoChar('*');

		// Populate profile choice menu
		int numInterfaces = ProbeEngine.getInstance().getStatus();
		// The engine's status count is used as the number of interfaces; a zero or negative value
		// leaves the profile choice empty and getSelectedIndex then returns -1.
		for (int i = 0; i < numInterfaces; i++) {

			String ifName = ProbeEngine.getInstance().getInterfaceName(i);

			// Truncate overly long interface names
			if (ifName.length() > 80) {
				ifName = ifName.substring(0, 80);
			}

			// Entry i maps to interface i; the selected profile is later stored as index + 1.
			profileChoice.insert(ifName, i);
		}

		// Labels for the password fields
		Label passwordLabel			  = new Label(I.I_2.I(-12182));
		Label confirmPasswordLabel    = new Label(I.I_2.I(-12172));

		// Lay out panels
		userNamePanel.add(headerLabel);
		passwordPanel.setSize(300,100);
		passwordPanel.add(passwordLabel);
		passwordPanel.add(passwordField);
		passwordPanel.add(confirmPasswordLabel);
		passwordPanel.add(confirmPasswordField);
		profileChoicePanel.add(profileLabel);
		statusPanel.add(profileChoice);
		bottomPanel.add(statusLabel);
		bottomPanel.add(okButton);
		bottomPanel.add(quitButton);

		topPanel.add(userNamePanel);
		topPanel.add(passwordPanel);
		topPanel.add(profileChoicePanel);
		topPanel.add(statusPanel);

		this.add(topPanel, I.I_2.I(-15036));
		this.add(bottomPanel, I.I_2.I(-15024));

		//----------------------------------------------------------------------
		// Frame setup and placement
		//----------------------------------------------------------------------
		this.setSize(400, 200);
		this.setBackground(Color.lightGray);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the 400x200 frame: on a 1920x1080 screen the top-left corner is (760, 440).
		this.setLocation(d.width / 2 - 200, d.height / 2 - 100);
		this.setResizable(true);

		// Closing the window ends the whole application, not just this frame.
		WindowListener windowListener = new ExitOnCloseListener(this);
		addWindowListener(windowListener);
	}


	/**
	 * Stores the given value in the configuration.
	 *
	 * @param message The value to store
	 */
	public static final void logMessage(String message) {

		ConfigStore.getInstance().setValueWithComment(I.I_2.I(-23609),
		                                   message,
		                                   I.I_2.I(-14120));
	}


	//----------------------------------------------------------------------
	// Getters, Setters
	//----------------------------------------------------------------------
	static final TextField getPassword(){
		return passwordField;
	}


	static final TextField getConfirmPassword(){
		return confirmPasswordField;
	}

	static final Label getStatusLabel(){
		return statusLabel;
	}

	static final Choice getProfileChoice(){
		return profileChoice;
	}

	/**
	 * Static accessor to the instance's log window so package classes can reach it without a field
	 * getter; the result may be null.
	 */
	static final LogWindow getLogWindow(StartupWindow startupWindow) {
		return startupWindow.logWindow;
	}
}
