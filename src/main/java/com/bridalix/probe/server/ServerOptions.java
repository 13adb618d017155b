package com.bridalix.probe.server;

import com.bridalix.probe.net.Ipv4Packet;
import com.bridalix.probe.util.NameFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The server's command-line options.
 * <p>
 * Switches (options without a value) are kept as the flags of {@link NameFilter}; every other
 * option takes the argument that follows it. An unknown option or a bad value throws
 * <code>IllegalArgumentException</code>, on which <code>Probe.main</code> prints the usage.
 * The parsed options are registered as the singleton before anything reads them; this class
 * does not log, because the logger itself reads the options.
 */
public class ServerOptions extends NameFilter {

	/** The HTTP port used when none is given. */
	public static final int DEFAULT_PORT = 8080;

	/** Options that take no value. */
	private static final String[] SWITCHES = { "-all", "-debug", "-locate", "-logerrors",
		"-logio", "-loop", "-nopoll", "-password", "-silent", "-tray", "-verbose", "-viewer",
		"-window", "-fixedsizes" };

	/** The singleton instance, set once the options are parsed. */
	private static ServerOptions instance;

	private int port = DEFAULT_PORT;
	private String documentRoot = getDefaultBasePath();
	private String configFile;
	private int runMode;
	private String packetFile;
	private int packetCount = -1;
	private int interfaceIndex = -1;
	private String deviceName;
	private String stateFile;
	private byte[] forwardHost = new byte[4];
	private int[] forwardPath;
	private int forwardMode;
	private String[] meters;

	/**
	 * Parses the command line and registers the result as the singleton.
	 *
	 * @param args the command-line arguments
	 * @throws IllegalArgumentException for an unknown option, a missing or bad value
	 */
	public ServerOptions(String[] args) {
		setAllowedNames(SWITCHES);
		ArrayList switches = new ArrayList();
		for (int i = 0; i < args.length; i++) {
			String name = args[i];
			if (isAllowedName(name)) {
				switches.add(name);
				continue;
			}
			if (i + 1 >= args.length) {
				throw new IllegalArgumentException("Unknown option or missing value: " + name);
			}
			String value = args[++i];
			if (name.equals("-port")) {
				port = toInt(name, value);
			} else if (name.equals("-root")) {
				documentRoot = value.endsWith(File.separator) ? value : value + File.separator;
			} else if (name.equals("-config")) {
				configFile = value;
			} else if (name.equals("-mode")) {
				runMode = toInt(name, value);
			} else if (name.equals("-file")) {
				packetFile = value;
			} else if (name.equals("-count")) {
				packetCount = toInt(name, value);
			} else if (name.equals("-interface")) {
				interfaceIndex = toInt(name, value);
			} else if (name.equals("-device")) {
				deviceName = value;
			} else if (name.equals("-state")) {
				stateFile = value;
			} else if (name.equals("-host")) {
				long address = Ipv4Packet.ipToLong(value);
				for (int b = 0; b < 4; b++) {
					forwardHost[b] = (byte) (address >> (24 - 8 * b));
				}
			} else if (name.equals("-path")) {
				String[] ids = split(value);
				forwardPath = new int[ids.length];
				for (int p = 0; p < ids.length; p++) {
					forwardPath[p] = toInt(name, ids[p]);
				}
			} else if (name.equals("-depth")) {
				forwardMode = toInt(name, value);
			} else if (name.equals("-meters")) {
				meters = split(value);
			} else {
				throw new IllegalArgumentException("Unknown option: " + name);
			}
		}
		setValues((String[]) switches.toArray(new String[switches.size()]));
		instance = this;
	}

	/**
	 * Returns the parsed options.
	 *
	 * @return the options, or <code>null</code> before they are parsed
	 */
	public static final ServerOptions getInstance() {
		return instance;
	}

	/**
	 * Returns the directory the server runs from when no <code>-root</code> is given.
	 *
	 * @return the working directory, ending with the file separator
	 */
	public static final String getDefaultBasePath() {
		return System.getProperty("user.dir") + File.separator;
	}

	private static int toInt(String name, String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Bad number for " + name + ": " + value);
		}
	}

	private static String[] split(String list) {
		StringTokenizer st = new StringTokenizer(list, ",");
		String[] parts = new String[st.countTokens()];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = st.nextToken().trim();
		}
		return parts;
	}

	/** @return the base directory, ending with the file separator (<code>-root</code>) */
	public final String getDocumentRootPath() {
		return documentRoot;
	}

	/** @return the HTTP port (<code>-port</code>) */
	public final int getMaxLength() {
		return port;
	}

	/** @return true if the stored entry-cache state is neither read nor written (<code>-silent</code>) */
	public final boolean isSilent() {
		return getFlag("-silent");
	}

	/** @return true if capture is never started (<code>-nopoll</code>) */
	public final boolean isPollingDisabled() {
		return getFlag("-nopoll");
	}

	/** @return the capture device to start by name (<code>-device</code>), or null */
	public final String getHomeDir() {
		return deviceName;
	}

	/** @return true for verbose logging (<code>-verbose</code>) */
	public final boolean isVerbose() {
		return getFlag("-verbose");
	}

	/** @return true for debugging (<code>-debug</code>) */
	public final boolean isDebug() {
		return getFlag("-debug");
	}

	/** @return true if request and meter errors are logged (<code>-logerrors</code>) */
	public final boolean isLogErrors() {
		return getFlag("-logerrors");
	}

	/** @return true if input and output errors are logged (<code>-logio</code>) */
	public final boolean isLoggingEnabled() {
		return getFlag("-logio");
	}

	/** @return true for the tray icon (<code>-tray</code>) */
	public final boolean isTrayEnabled() {
		return getFlag("-tray");
	}

	/** @return true for the log window (<code>-window</code>) */
	public final boolean isShowLogWindow() {
		return getFlag("-window");
	}

	/** @return true for the log window (<code>-window</code>) */
	public final boolean showWindow() {
		return isShowLogWindow();
	}

	/** @return true if capture starts on the device given by name, or on all (<code>-all</code>) */
	public final boolean isStartAll() {
		return getFlag("-all");
	}

	/** @return true if a data directory is converted and the program ends (<code>-state</code>) */
	public final boolean isStateFileMode() {
		return stateFile != null;
	}

	/** @return the data directory to convert (<code>-state</code>) */
	public final String getStateFile() {
		return stateFile;
	}

	/** @return true if the password is asked for again (<code>-password</code>) */
	public final boolean isSetPassword() {
		return getFlag("-password");
	}

	/** @return the capture interface index (<code>-interface</code>), or -1 */
	public final int getThreadCount() {
		return interfaceIndex;
	}

	/** @return true if the local viewer is started (<code>-viewer</code>) */
	public final boolean isLaunchViewer() {
		return getFlag("-viewer");
	}

	/** @return true if the trial licence is agreed to at start (<code>-locate</code>) */
	public final boolean isLocate() {
		return getFlag("-locate");
	}

	/**
	 * Returns the run mode (<code>-mode</code>): 0 captures live and meters, 1 captures live and
	 * dumps to the packet file, 2 replays the packet file and meters, any other replays and dumps.
	 *
	 * @return the run mode, 0 by default
	 */
	public final int getAuthMode() {
		return runMode;
	}

	/** @return the packet file, replayed or written (<code>-file</code>) */
	public final String getBindAddress() {
		return packetFile;
	}

	/** @return true if the packet file is replayed in a loop (<code>-loop</code>) */
	public final boolean hasWatchdogFlag() {
		return getFlag("-loop");
	}

	/** @return the number of packets to dump (<code>-count</code>), or -1 */
	public final int getPacketCount() {
		return packetCount;
	}

	/**
	 * @param name a switch
	 * @return true if the switch was given
	 */
	public final boolean isFlagSet(String name) {
		return getFlag(name);
	}

	/** @return the host whose frames are forwarded for debugging (<code>-host</code>), 4 bytes */
	public final byte[] getForwardHost() {
		return forwardHost;
	}

	/** @return the protocol path of the frames forwarded for debugging (<code>-path</code>) */
	public final int[] getForwardPath() {
		return forwardPath;
	}

	/** @return how the forwarding path compares: 0 exact, below 0 lower, above 0 higher (<code>-depth</code>) */
	public final int getForwardMode() {
		return forwardMode;
	}

	/** @return true if a configuration file is given (<code>-config</code>) */
	public final boolean hasConfigFile() {
		return configFile != null;
	}

	/** @return the configuration file (<code>-config</code>) */
	public final String getConfigFile() {
		return configFile;
	}

	/** @return true unless the meters' history sizes are fixed (<code>-fixedsizes</code>) */
	public final boolean isHistorySizeConfigurable() {
		return !getFlag("-fixedsizes");
	}

	/**
	 * Tells whether a meter runs: every meter runs unless <code>-meters</code> names some.
	 *
	 * @param meter the meter's name
	 * @return true if the meter runs
	 */
	public final boolean runsMeter(String meter) {
		if (meters == null) {
			return true;
		}
		for (int i = 0; i < meters.length; i++) {
			if (meters[i].equalsIgnoreCase(meter)) {
				return true;
			}
		}
		return false;
	}
}
