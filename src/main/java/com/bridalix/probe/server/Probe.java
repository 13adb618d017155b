package com.bridalix.probe.server;

import app.archive.AlarmManager;
import app.archive.Connection;
import app.archive.PluginStore;
import app.archive.CredentialStore;
import app.archive.Scheduler;
import app.archive.SlaveRegistry;
import app.archive.TrialLicense;
import app.util.Preconditions;
import app.metrics.EntryCache;
import app.metrics.MeterRegistry;
import startup.StartupWindow;
import text.StringTable;

import com.bridalix.probe.alarm.AlarmStore;
import com.bridalix.probe.util.ConsoleReader;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.StringUtil;
import com.bridalix.probe.util.SystemInfo;
import com.bridalix.probe.windows.systray.TrayException;
import com.bridalix.probe.windows.systray.TrayHandler;
import com.bridalix.probe.windows.systray.WindowsTrayIcon;
import com.bridalix.probe.windows.systray.gui.LogWindow;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The Probe server startup class.
 *
 */
public class Probe
{
	/**
	 * The log window.
	 */
	private LogWindow logWindow;
	
	
	/**
	 * Class constructor.
	 */
	private Probe(ServerOptions options) throws IOException
	{
		// Logged before the log window exists, so this message only reaches the logger's own
		// output.
		Logger.getInstance().info(StringTable.getString(-11923)); // $NON-NLS-1$
		
		// Create the log window and tray icon.
		logWindow = createLogWindow(options);
		
		// Initialize the entry cache.
		EntryCache.getInstance();
		// In silent mode the cache is always enabled and the stored state is neither read nor
		// written.
		if (!options.isSilent())
		{
			// Get the entry cache state.
			String entryCacheState =
				ConfigStore.getInstance().getValue(StringTable.getString(-23306));// $NON-NLS-1$
			// A blank or missing state is written back as the -26206 value, so later starts find a
			// stored value.
			if (Preconditions.isBlank(entryCacheState))
			{
				ConfigStore.getInstance().setValue(StringTable.getString(-23306),
					StringTable.getString(-26206)); // $NON-NLS-1$
				entryCacheState = StringTable.getString(-26206); // $NON-NLS-1$
			}
			
			// Enable the entry cache according to the entry cache state.
			EntryCache.getInstance().setEnabled(
				!StringTable.getString(-26206).equalsIgnoreCase(
					entryCacheState));
		}
		else
		{
			// Enable the entry cache.
			EntryCache.getInstance().setEnabled(true);
		}
		
		// Only logged here; the polling check itself happens in start(String, int, boolean).
		if (options.isPollingDisabled())
		{
			Logger.getInstance().info(StringTable.getString(-11894)); // $NON-NLS-1$
		}
		
		// The archive is loaded before the request handler and scheduler start, so both begin with
		// loaded data.
		PluginStore.getSingleton().load();
		
		// Start the request handler.
		RequestHandler.getInstance().start();
		
		SlaveRegistry.getInstance();
		ServerSession.getInstance();
		
		// Start the scheduler workers.
		Scheduler.getInstance().startWorkers();
		
		// Meters are enabled before intervals are applied, and both happen after the scheduler
		// workers are running.
		MeterRegistry.getInstance().enableAll();
		MeterRegistry.getInstance().applyIntervals();
		
		// Clear the entry cache.
		EntryCache.getInstance().reset();
		// Its worker starts after the reset, which replaces the task queue the worker waits on.
		EntryCache.getInstance().startWorker();
		
		// Start the alarm store.
		AlarmStore.getInstance().start();
		
		TrialLicense.getInstance();
		
		AlarmManager.getInstance();
	}
	
	
	/**
	 * Start the polling tasks.
	 */
	public static final void start()
	{
		// A configured home dir starts the scheduler by path with id 0; otherwise id -2 is passed
		// with no path.
		if (!Preconditions.isBlank(ServerOptions.getInstance().getHomeDir()))
		{
			start(ServerOptions.getInstance().getHomeDir(), 0, getLocateMode());
		}
		else
		{
			start(null, -2, getLocateMode());
		}
	}
	
	
	/**
	 * Start polling task
	 *
	 * @param connectionId
	 *        the connection id
	 * @param locate
	 *        the polling mode
	 */
	public static final void start(int connectionId, boolean locate)
	{
		start(null, connectionId, locate);
	}
	
	
	/**
	 * Start polling task
	 *
	 * @param path
	 *        the path passed to the scheduler
	 * @param connectionId
	 *        the connection id
	 * @param locate
	 *        the polling mode
	 */
	public static final void start(String path, int connectionId,
		boolean locate)
	{
		// Do not start polling when it is disabled.
		if (ServerOptions.getInstance().isPollingDisabled()) { return; }
		
		// Scheduler results: -1 and -2 are handled specially, and any other value counts as
		// started.
		int valueStart = 0;
		if (Preconditions.isBlank(path))
		{
			valueStart = Scheduler.getInstance().start(connectionId, locate);
		}
		else
		{
			valueStart = Scheduler.getInstance().start(path, locate);
		}
		
		switch (valueStart)
		{
			case -1:
				// On OS types 1 and 8, with an id other than -1, three lines are logged instead of
				// the single one.
				if ((SystemInfo.getOsType() == 1 || SystemInfo
					.getOsType() == 8)
					&& connectionId != -1)
				{
					Logger.getInstance().info(StringTable.getString(-13365)); // $NON-NLS-1$
					Logger.getInstance().info(StringTable.getString(-13327)); // $NON-NLS-1$
					Logger.getInstance().info(StringTable.getString(-13254)); // $NON-NLS-1$
				}
				else
				{
					Logger.getInstance().info(StringTable.getString(-13176)); // $NON-NLS-1$
				}
				break;
			
			// Falls through on purpose, so -2 logs its note and then the server address as well.
			case -2:
				Logger.getInstance().info(StringTable.getString(-13770)); // $NON-NLS-1$
				// fall through
			
			default:
				logServerAddress();
				break;
		}
	}
	
	
	/**
	 * Launch the local client.
	 */
	public static final void launchViewer()
	{
		// Only OS types 1 and 8 launch the viewer; on any other OS this does nothing.
		if (SystemInfo.getOsType() == 1
			|| SystemInfo.getOsType() == 8)
		{
			try
			{
				String command =
					StringTable.getString(-10492)
						+ ServerOptions.getInstance().getMaxLength()
						+ StringTable.getString(8310); // $NON-NLS-1$
				// Failures are only logged; the server keeps running whether or not the viewer
				// starts.
				Runtime.getRuntime().exec(command);
			}
			catch (IOException e)
			{
				Logger.getInstance().info(
					StringTable.getString(-10437) + e.getMessage());
			}
			catch (SecurityException e)
			{
				Logger.getInstance().info(
					StringTable.getString(-10408) + e.getMessage());
			}
		}
	}
	
	
	/**
	 * Check if the server port is in use.
	 *
	 * @param options
	 *        the server options
	 *
	 * @return true if already running otherwise false
	 */
	public static final boolean isPortInUse(ServerOptions options)
	{
		try
		{
			// Binding the port and closing it again tests whether the port is free, and it is not
			// held afterwards.
			@SuppressWarnings("resource")
			ServerSocket socket =
				new ServerSocket(options.getMaxLength());
			socket.close();
			socket = null;
			return false;
		}
		catch (IOException e)
		{
			// Any bind failure counts as in use, including a bad port or a denied permission, not
			// only another server.
			return true;
		}
	}
	
	
	/**
	 * Extract the resources once and mark them as extracted in the
	 * configuration.
	 */
	private static void extractResources()
	{
		try
		{
			// The flag is set only after launch() returns without error, so a failed extraction is
			// tried again on the next start.
			String extracted =
				ConfigStore.getInstance().getValue(StringTable.getString(-11105)); // $NON-NLS-1$
			if (!StringTable.getString(26).equals(extracted)) // $NON-NLS-1$
			{
				// Extract.
				FileProcessor extractor = new FileProcessor();
				extractor.rewriteConfig();
				extractor.processSubdirectories();
				
				// Mark as extracted.
				ConfigStore.getInstance().setValue(StringTable.getString(-11105), StringTable.getString(26)); // $NON-NLS-1$
			}
		}
		catch (IOException e)
		{
			// Extraction errors are swallowed, and they are reported only when verbose is on.
			if (ServerOptions.getInstance().isVerbose())
			{
				Logger.getInstance().info(
					StringTable.getString(-11090) + e.getMessage());
			}
		}
	}
	
	
	/**
	 * Logs the local host name and the server port.
	 */
	private static void logServerAddress()
	{
		try
		{
			Logger.getInstance().info(StringTable.getString(-25370)); // $NON-NLS-1$
			String hostName =
				InetAddress.getLocalHost().getHostName().toLowerCase();
			Logger
				.getInstance()
				.info(
					StringTable.getString(-13039) // $NON-NLS-1$
						+ hostName.toString()
						+ StringTable.getString(7463) // $NON-NLS-1$
						+ ServerOptions.getInstance().getMaxLength()
						+ StringTable.getString(8310) // $NON-NLS-1$
						+ StringTable.getString(-13019)); // $NON-NLS-1$
		}
		catch (Throwable e)
		{
			Logger.getInstance().info(
				StringTable.getString(-12997) // $NON-NLS-1$
					+ ServerOptions.getInstance().getMaxLength()
					+ StringTable.getString(8310) // $NON-NLS-1$
					+ StringTable.getString(-12967)); // $NON-NLS-1$
		}
	}
	
	
	/**
	 * Creates the log window and the tray icon.
	 *
	 * @param options
	 *        the server options
	 *
	 * @return the log window associated with the tray icon, or
	 *         <code>null</code> if not running on Windows, if the options
	 *         do not ask for it, or if the native library could not be
	 *         linked
	 */
	private LogWindow createLogWindow(ServerOptions options)
	{
		try
		{
			// The window and tray are made only on OS types 1 and 8, and only when the tray or log
			// window option is on.
			if ((SystemInfo.getOsType() == 1 || SystemInfo
				.getOsType() == 8)
				&& (options.isTrayEnabled() || options.isShowLogWindow()))
			{
				// Create log window.
				LogWindow window = new LogWindow(this);
				
				// Create tray icon.
				createTrayIcon(options, window);
				
				return window;
			}
			else
			{
				// No tray icon.
				return null;
			}
		}
		catch (UnsatisfiedLinkError e)
		{
			// The native tray library could not be linked; the server goes on without a window.
			Logger
				.getInstance()
				.info(StringTable.getString(-11186)); // $NON-NLS-1$
			
			// Tray icon is not supported.
			return null;
		}
	}
	
	
	/**
	 * Creates the WindowsTrayIcon.
	 *
	 * @param options
	 *        the server options
	 *
	 * @param window
	 *        the main window
	 */
	private static void createTrayIcon(ServerOptions options, LogWindow window)
	{
		// Load the systray library.
		WindowsTrayIcon.loadSystrayLibrary(options.getDocumentRootPath());
		
		// Create tray icon if not already running.
		if (!WindowsTrayIcon.isRunning(StringTable.getString(2058))) // $NON-NLS-1$
		{
			try
			{
				// Initialize the tray icon.
				WindowsTrayIcon.initTrayIcon(StringTable.getString(2058)); // $NON-NLS-1$
				
				// Start the handler for the tray icon events.
				new TrayHandler(window);
			}
			catch (TrayException e)
			{
				Logger.getInstance().info(
					StringTable.getString(-11132)); // $NON-NLS-1$
				Logger.getInstance().info(e.getMessage());
			}
			catch (InterruptedException e)
			{
				Logger.getInstance().info(
					StringTable.getString(-11132)); // $NON-NLS-1$
				Logger.getInstance().info(e.getMessage());
			}
		}
	}
	
	
	/**
	 * If a password is set, returns true.
	 *
	 * @return true If a password is set, otherwise false.
	 */
	private static boolean isPasswordSet()
	{
		// No stored credential counts as set, so this returns true and no password prompt is
		// forced.
		if (CredentialStore.getSingleton().find(
			StringTable.getString(6875)) != null)// $NON-NLS-1$
		{
			String pwdHash =
				CredentialStore.getSingleton().find(
					StringTable.getString(6875)).getValue();// $NON-NLS-1$
			
			String initialHash =
				CredentialStore.hash(StringTable.getString(6875)); // $NON-NLS-1$
			String emptyHash = CredentialStore.hash(""); // $NON-NLS-1$
			// A hash of the default value or of an empty string counts as not set.
			if (pwdHash.equals(initialHash) || pwdHash.equals(emptyHash))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Prompts on the console for a new password.
	 * <p>
	 * This method does not return until two matching entries have been
	 * given that are accepted, and then saves the password.
	 */
	private static void promptNewPassword()
	{
		System.out.println(StringTable.getString(-12918)); // $NON-NLS-1$
		System.out.println(StringTable.getString(-12868)); // $NON-NLS-1$
		System.out.println(StringTable.getString(-12825)); // $NON-NLS-1$
		
		// Initialize the password prompt loop.
		System.out.print(StringTable.getString(-12798)); // $NON-NLS-1$
		System.out.flush();
		
		// Loop until the user passes the password check.
		for (;;)
		{
			// Each readPassword() call returns only non-empty input made of allowed characters.
			String password = readPassword();
			
			System.out.print(StringTable.getString(-12773)); // $NON-NLS-1$
			System.out.flush();
			
			String verifiedPassword = readPassword();
			if (!password.equals(verifiedPassword))
			{
				System.out.println(StringTable.getString(-12745)); // $NON-NLS-1$
				System.out.print(StringTable.getString(-12715));// $NON-NLS-1$
				System.out.flush();
			}
			else
			{
				// A password equal to the default value, ignoring case, is refused because it
				// would read as unset.
				if (password.equalsIgnoreCase(StringTable.getString(6875)))// $NON-NLS-1$
				{
					System.out.println(StringTable.getString(-12682)); // $NON-NLS-1$
					System.out.print(StringTable.getString(-12798)); // $NON-NLS-1$
					System.out.flush();
				}
				else
				{
					savePassword(password);
					break;
				}
			}
		}
	}
	
	
	/**
	 * Reads a validated password from the console.
	 *
	 * @return the password.
	 */
	private static String readPassword()
	{
		String passStrEntered = null;
		do
		{
			// Read a password from the user.
			ConsoleReader console = new ConsoleReader();
			passStrEntered = console.readLine();
			// Empty input, or null when the stream has ended, prompts again; at end of input this
			// loops without stopping.
			if (passStrEntered == null || passStrEntered.length() <= 0)
			{
				System.out.println(StringTable.getString(-12550)); // $NON-NLS-1$
				System.out.println(StringTable.getString(-12531)); // $NON-NLS-1$
				System.out.print(StringTable.getString(-12798)); // $NON-NLS-1$
				System.out.flush();
			}
			else if (!console.isAllowedChars(passStrEntered))
			{
				System.out.println(StringTable.getString(-12493)); // $NON-NLS-1$
				System.out.println(StringTable.getString(-12531)); // $NON-NLS-1$
				System.out.print(StringTable.getString(-12798)); // $NON-NLS-1$
				System.out.flush();
				passStrEntered = null;
			}
		}
		while (passStrEntered == null);
		
		// Line separators are replaced before the value is returned.
		passStrEntered =
			StringUtil.replaceFixed(passStrEntered,
				StringTable.getString(-12461)); // $NON-NLS-1$
		
		return passStrEntered;
	}
	
	
	/**
	 * Stores the hash of the given password.
	 */
	private static void savePassword(String password)
	{
		Preconditions
			.checkTrue(
				StringTable.getString(-12650), (password != null || !password.equalsIgnoreCase(StringTable.getString(6875)))); // $NON-NLS-1$
		
		try
		{
			// The hash is stored only if the credential already exists; otherwise save() runs with
			// nothing changed.
			if (CredentialStore.getSingleton().find(
				StringTable.getString(6875)) != null)// $NON-NLS-1$
			{
				CredentialStore
					.getSingleton()
					.find(
						StringTable.getString(6875)).setValue(CredentialStore.hash(password));// $NON-NLS-1$
			}
			CredentialStore.getSingleton().save();
		}
		catch (IOException e)
		{
			Logger
				.getInstance()
				.info(StringTable.getString(-12624)); // $NON-NLS-1$
			Logger
				.getInstance()
				.info(StringTable.getString(-12590)); // $NON-NLS-1$
		}
	}
	
	
	/**
	 * Returns the stored connection id, or 1 if it exceeds the engine's
	 * limit.
	 */
	private static int getStoredConnectionId()
	{
		// Defaults to 1 when the key is missing, and also when the value is above the engine
		// status.
		int hostName = 1;
		String strHostName =
			ConfigStore.getInstance().getValue(StringTable.getString(-23609));
		
		if (strHostName != null)
		{
			try
			{
				hostName = Integer.parseInt(strHostName.trim());
				if (hostName > ProbeEngine.getInstance().getStatus()) { return 1; }
			}
			catch (NumberFormatException m)
			{
				// Text that is not a number keeps the default of 1, since the parse failed before
				// anything was assigned.
				return hostName;
			}
		}
		
		return hostName;
	}
	
	
	/**
	 * Locate is on when the stored value equals the -26206 value exactly, or when the command-line
	 * option asks for it.
	 */
	private static boolean getLocateMode()
	{
		boolean ret = false;
		String locateMode =
			ConfigStore.getInstance()
				.getValue(StringTable.getString(-25111)); // $NON-NLS-1$
		if (!Preconditions.isBlank(locateMode)
			&& StringTable.getString(-26206).equals(locateMode)) // $NON-NLS-1$
		{
			ret = true;
		}
		if (ServerOptions.getInstance().isLocate())
		{
			ret = true;
		}
		return ret;
	}
	
	
	private static void processStateFile(String path)
	{
		try
		{
			FileProcessor launcher = new FileProcessor();
			launcher.processDirectory(path);
		}
		catch (FileNotFoundException e)
		{
			System.out.println(e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			System.out.println(e.getMessage());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The server's main method.
	 *
	 * @param args
	 *        the command line arguments.
	 */
	public static final void main(String[] args)
	{
		try
		{
			// Set first, before any other code runs.
			System.setProperty(StringTable.getString(1), StringTable.getString(26)); // $NON-NLS-1$ //$NON-NLS-2$
			
			// Parse the command line arguments.
			ServerOptions options = new ServerOptions(args);
			
			ProbeEngine.getInstance();
			
			// Exits when start-all is asked for without a valid key.
			if (!TrialLicense.getInstance().hasValidKey()
				&& options.isStartAll()) // $NON-NLS-1$
			{
				Logger.getInstance().info(StringTable.getString(31)); // $NON-NLS-1$
				System.exit(0);
			}
			
			// check if port is in use.
			if (isPortInUse(options))
			{
				// Another server already holds the port, so only the viewer is launched.
				Logger.getInstance().info(StringTable.getString(97)); // $NON-NLS-1$
				launchViewer();
			}
			else
			{
				// check for state file mode.
				if (options.isStateFileMode())
				{
					processStateFile(options.getStateFile());
					// State-file mode processes the file and exits without starting the server.
					System.exit(0);
				}
				
				extractResources();
				
				Probe probe = new Probe(options);
				
				// On Windows, show the startup window unless a password is
				// set and no new one was requested; elsewhere prompt for a
				// password on the console when needed.
				StartupWindow startupWindow = null;
				
				// Console prompting happens on any OS other than 1 and 8, and also there when a
				// password is set and no new one was asked for.
				if ((SystemInfo.getOsType() != 1 && SystemInfo
					.getOsType() != 8)
					|| (isPasswordSet() && !options.isSetPassword()))
				{
					// Prompts when no password is set and there is no tray, or when a new password
					// was explicitly asked for.
					if ((!isPasswordSet() && !options.isTrayEnabled())
						|| options.isSetPassword())
					{
						promptNewPassword();
					}
				}
				else
				{
					Logger.getInstance().info(StringTable.getString(144)); // $NON-NLS-1$
					startupWindow = new StartupWindow(probe.logWindow);
					startupWindow.show();
				}
				
				// When the startup window is shown, none of the polling, log-window or viewer
				// steps below run here.
				if (startupWindow == null)
				{
					// Outside Windows, start all connections if requested.
					if (SystemInfo.getOsType() != 1
						&& SystemInfo.getOsType() != 8
						&& options.isStartAll()) // $NON-NLS-1$
					{
						// Start the polling task(s).
						start();
					}
					else
					{
						// Start the polling task(s).
						int key = -1;
						// With exactly one connection its id is used; otherwise the thread count
						// option, then the stored id, and -1 when none of these apply.
						Connection[] connections =
							Scheduler.getInstance().getConnections();
						
						// if there is a single connection, use it.
						if (connections != null && connections.length == 1)
						{
							key = connections[0].getId();
						}
						else
						{
							if (options.getThreadCount() != -1)
							{
								key = options.getThreadCount();
							}
							else
							{
								if (options.isTrayEnabled()
									|| options.isShowLogWindow())
								{
									key = getStoredConnectionId();
								}
							}
						}
						// boolean to locate host
						boolean locate = getLocateMode();
						
						// start for key
						start(key, locate);
						
						// Update the log window with the started connection.
						if (probe.logWindow != null)
						{
							probe.logWindow.refreshList(key);
						}
					}
					
					// Show the log window.
					if (probe.logWindow != null && options.isShowLogWindow())
					{
						probe.logWindow.show();
					}
					
					if (options.isLaunchViewer())
					{
						// Launch the local client.
						launchViewer();
					}
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			System.out.println(e.getMessage());
			System.out.println(StringTable.getString(190)); // $NON-NLS-1$
			System.out.println(ServerOptions.getDefaultBasePath());
		}
		catch (IOException e)
		{
			// Report.
			Logger.getInstance().info(StringTable.getString(203)); // $NON-NLS-1$
			Logger.getInstance().info(e.getMessage());
		}
		catch (UnsatisfiedLinkError e)
		{
			Logger.getInstance().info(e.getMessage());
		}
	}
	
}
