/*
 * Keeps a registry of remote slave servers keyed by their four-part address, persists it as one
 * config block and mirrors each slave into a status report held in metrics item 8. Slaves come in
 * through addSlave or from the stored block, and both paths are gated by the license limit. A
 * daemon thread polls every slave in turn: it logs in for a session path, fetches the run mode and
 * alarms when needed, re-registers with the server session and copies the status reply into the
 * report. Mode changes also arrive as project events, and the methods that touch the map directly
 * are synchronized on the instance.
 */
package app.archive;

import app.util.XmlUtils;

import app.util.Preconditions;

import com.bridalix.probe.alarm.TriggeredAlarm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SlaveRegistry extends LicenseBase implements ResourceStrings.ProjectListener, Runnable
{
	/**
	 * Milliseconds the poll thread sleeps between rounds.
	 */
	private int pollInterval = 3000;
	/**
	 * Maps each slave's key, its address string, to its ServerConfig; it is a raw Hashtable, so
	 * entries are cast on read.
	 */
	private Hashtable slaves = new Hashtable();
	private Thread pollThread;
	/**
	 * Created eagerly, so loading the stored slaves and starting the poll thread happen when the
	 * class initialises.
	 */
	private static SlaveRegistry instance = new SlaveRegistry();

	private SlaveRegistry()
	{
		try {
			// Loading runs before the thread starts, so the first poll round already sees the
			// persisted slaves.
			loadSlaves();
			pollThread = new Thread(this);
			// As a daemon thread it does not keep the process alive on its own.
			pollThread.setDaemon(true);
			pollThread.start();
			com.bridalix.probe.server.ServerSession.getInstance().addListener(this);
		} catch (IOException ioe) {
			// An I/O failure during setup is logged only in verbose mode and is otherwise dropped.
			if (com.bridalix.probe.server.ServerOptions.getInstance().isVerbose()) {
				com.bridalix.probe.util.Logger.getInstance().info(ResourceStrings.StringTable.getString(14708) + ioe.getMessage());
			}
		}
	}

	public static final SlaveRegistry getInstance()
	{
		return instance;
	}

	public final boolean isPersistent()
	{
		return true;
	}

	public final boolean isShared()
	{
		return true;
	}

	protected final boolean isAsync()
	{
		return true;
    }

	/**
	 * Order matters: the license check runs before the map changes, so a refused add leaves the
	 * map untouched. The new set is then saved, the slave's report is created or relabelled, and
	 * the slave is registered for remote traffic. A slave whose key is already present replaces
	 * the old entry.
	 */
	public final synchronized void addSlave(ServerConfig slave)
	{
		Preconditions.checkNotNull(ResourceStrings.StringTable.getString(14793), slave);

		checkLicense();
		slaves.put(slave.getKey(), slave);
		saveSlaves();
		updateReport(slave);
		registerSlave(slave);
    }

	public final synchronized ServerConfig findSlave(String key)
	{
		// The key must be a valid four-part address or checkTrue rejects it; an unknown address
		// returns null.
		Preconditions.checkTrue(ResourceStrings.StringTable.getString(7559) + key, com.bridalix.probe.util.NetAddressUtil.isValidFourPartAddress(key));
		return (ServerConfig) slaves.get(key);
    }

	/**
	 * Returns a sorted snapshot and relies on ServerConfig being comparable; an empty map gives
	 * null rather than an empty array, so callers must check for null.
	 */
	public final synchronized ServerConfig[] getSlaves()
	{
		ArrayList al = new ArrayList();

		Enumeration e = slaves.elements();
		while (e.hasMoreElements()) {
			al.add((ServerConfig)e.nextElement());
		}
		Collections.sort(al);

		return al.size() > 0 ? (ServerConfig[])al.toArray(new ServerConfig[0]) : null;
	}

	public final synchronized void deleteSlave(String key)
	{
		// Unknown keys are ignored. For a known slave, the map entry, its report entry and its
		// triggered alarms are removed, the last two keyed by the address converted to a long, and
		// the reduced set is saved.
		Preconditions.checkTrue(ResourceStrings.StringTable.getString(14493) + key, com.bridalix.probe.util.NetAddressUtil.isValidFourPartAddress(key));

		ServerConfig slave = findSlave(key);
		if (slave != null)
		{
			slaves.remove(key);
			app.metrics.MeterRegistry.getInstance().getItem(8).removeEntry(com.bridalix.probe.util.NetAddressUtil.parseBytesToLong(slave.getKey()), 0L, 0L);
			clearAlarms(slave);
			saveSlaves();
		}
	}

	/**
	 * Empties the map, persists the empty set and clears every report in the status item.
	 */
	public final synchronized void clearSlaves() {
		slaves.clear();
		saveSlaves();
		clearReports();
	}

	public final synchronized int getPollInterval() {
		return pollInterval;
	}

	/**
	 * Builds the block from a fixed opening, each slave's query string in sorted order and a fixed
	 * closing, then stores it trimmed; with no slaves only the opening and closing are stored. An
	 * encoding failure is logged and the stored block is left as it was.
	 */
	public final void saveSlaves()
	{
		try {
			ServerConfig[] slaves = getSlaves();
			String blockValue = ResourceStrings.StringTable.getString(14538);
			for (int i=0; slaves!=null && i < slaves.length; i++) {
				blockValue += slaves[i].toQueryString();
			}

			blockValue += ResourceStrings.StringTable.getString(7302);

			com.bridalix.probe.server.ConfigStore.getInstance().setBlockValue(ResourceStrings.StringTable.getString(14603), blockValue.trim());
		} catch (UnsupportedEncodingException uee) {
			com.bridalix.probe.util.Logger.getInstance().info(ResourceStrings.StringTable.getString(14610));
		}
	}

	public final void loadSlaves()
	{
		// The map and reports are cleared first, so a blank stored block leaves an empty registry.
		slaves.clear();

		clearReports();

		String blockValue = com.bridalix.probe.server.ConfigStore.getInstance().getBlockValue(ResourceStrings.StringTable.getString(14603));
		if (Preconditions.isBlank(blockValue)) {
			return;
		}

		// Parsing re-adds each slave through addSlave, so license checks, saving, report creation
		// and registration all run again for loaded entries.
		parseSlaves(blockValue);
	}

	public final String getSessionKey(ServerConfig slave)
	{
		Preconditions.checkNotNull(ResourceStrings.StringTable.getString(14449), slave);

		// The host field caches the session path. A login happens only when no path is cached, and
		// never for a slave marked REJECTED, which keeps returning null until a host is set. A
		// failed login returns null and leaves the host empty, so the next call tries again.
		if (slave.getHost() == null && slave.getMode() != Mode.REJECTED) {
			String url = authenticate(slave);
			if (url == null) {
				return null;
			}

			slave.setHost(url);
		}

		return slave.getHost();
    }

	public final int getSlaveCount()
	{
		return slaves.size();
    }

	public final void resetSlave(ServerConfig slave)
	{
		Preconditions.checkNotNull(ResourceStrings.StringTable.getString(15388), slave);

		// The report is reset only if one exists for the slave.
		slave.reset();
		if (findReport(slave) != null) {
			findReport(slave).reset();
		}
	}

	public final void handleEvent(ResourceStrings.ProjectEvent event)
	{
		// Each server-mode event carries the target host as its payload; the default event applies
		// the license limit only if no earlier listener consumed it.
		if (com.bridalix.probe.server.ServerMode.PRIMARY.getValue().equals(event.getType())) {
			handleModeChange((String) event.getPayload(), Mode.PRIMARY);
		} else if (com.bridalix.probe.server.ServerMode.SECONDARY.getValue().equals(event.getType())) {
			handleModeChange((String) event.getPayload(), Mode.SECONDARY);
		} else if (com.bridalix.probe.server.ServerMode.TERTIARY.getValue().equals(event.getType())) {
			handleModeChange((String) event.getPayload(), Mode.TERTIARY);
		} else if (ServerEventType.DEFAULT_EVENT.getValue().equals(event.getType()) && !event.isConsumed()) {
			applyLicenseLimit();
		}
	}

	private void applyLicenseLimit()
	{
		// The duration serves as the slave limit, with -1 meaning no limit. A non-permanent
		// license removes every slave; otherwise only the excess is removed, e.g. a limit of 3
		// with 5 slaves deletes 2.
		int slaveLimit = TrialLicense.getInstance().getDuration();
		if (!TrialLicense.getInstance().isPermanent())
		{
			clearSlaves();
		}
		else if (slaveLimit != -1 && getSlaveCount() > slaveLimit)
		{
			removeSlaves(getSlaveCount() - TrialLicense.getInstance().getDuration());
		}
    }

	private void fetchRunMode(ServerConfig slave)
	{
		// A blank reply leaves the mode unchanged; otherwise the part after the marker is read as
		// run-mode XML.
		String alarmResult = sendCommand(ResourceStrings.StringTable.getString(14380) + getSessionKey(slave) + ResourceStrings.StringTable.getString(14325), slave);

		if (Preconditions.isBlank(alarmResult)) {
			return;
        }
		String body = com.bridalix.probe.util.NetAddressUtil.substringAfterMarker(alarmResult);

		applyRunMode(body, slave);
	}

	private void removeSlaves(int totalSlavesToRemove)
	{
		// Removes slaves in Hashtable enumeration order, which is unspecified, and stops early if
		// the keys run out.
		Enumeration keys = slaves.keys();

		for (int i=0; i < totalSlavesToRemove && keys.hasMoreElements(); i++) {
			String slaveKey = (String) keys.nextElement();
			deleteSlave(slaveKey);
		}
	}

	private void checkLicense()
	{
		// Adding is refused outright on a non-permanent license. With a limit set, adding fails
		// once the map already holds that many, e.g. a limit of 2 with 2 slaves throws; the
		// message gets an extra segment only when the limit exceeds 1.
		if (!TrialLicense.getInstance().isPermanent())
		{
			throw new IllegalArgumentException(ResourceStrings.StringTable.getString(14807));
        }
		int slaveLimit = TrialLicense.getInstance().getDuration();
		if (slaveLimit != -1 && slaves.size() >= slaveLimit) {
			String msg = ResourceStrings.StringTable.getString(14855) + slaveLimit + ResourceStrings.StringTable.getString(14861);
			if (slaveLimit > 1) {
				msg = msg + ResourceStrings.StringTable.getString(14868);
        }
			msg = msg + ResourceStrings.StringTable.getString(14870);
			throw new IllegalArgumentException(msg);
		}
	}

	private void clearReports()
	{
		((app.metrics.StatusItem)app.metrics.MeterRegistry.getInstance().getItem(8)).clear();
	}

	/**
	 * Each entry is added on its own, so an entry that fails its license or validation check is
	 * logged and skipped while the rest still load; parse and I/O failures are logged with one
	 * shared message.
	 */
	private synchronized void parseSlaves(String xml)
	{
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// The block is turned into bytes with the platform default charset before parsing.
			Document document = factory.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
			NodeList slaveList = document.getElementsByTagName(ResourceStrings.StringTable.getString(7199));
			for (int i=0; i < slaveList.getLength(); i++) {
				try {
					addSlave(new ServerConfig(slaveList.item(i)));
				} catch (IllegalArgumentException iae) {
					com.bridalix.probe.util.Logger.getInstance().info(iae.getMessage());
				}
			}
		} catch (IllegalArgumentException iae) {
			com.bridalix.probe.util.Logger.getInstance().info(ResourceStrings.StringTable.getString(14745));
		} catch (ParserConfigurationException pce) {
			com.bridalix.probe.util.Logger.getInstance().info(ResourceStrings.StringTable.getString(14771));
		} catch (SAXException se) {
			com.bridalix.probe.util.Logger.getInstance().info(ResourceStrings.StringTable.getString(14771));
		} catch (IOException ioe) {
			com.bridalix.probe.util.Logger.getInstance().info(ResourceStrings.StringTable.getString(14771));
		}
    }

	private void updateReport(ServerConfig slave)
	{
		// Reuses the slave's report if present, otherwise creates one keyed by the address as a
		// long and adds it, then copies the alias and label into it.
		app.metrics.Report report = findReport(slave);
		if (report == null) {
			app.metrics.StatusItem statusList = (app.metrics.StatusItem)app.metrics.MeterRegistry.getInstance().getItem(8);
			report = new app.metrics.Report(com.bridalix.probe.util.NetAddressUtil.parseBytesToLong(slave.getKey()));
			statusList.put(report);
		}
		report.setLabel(slave.getAlias());
		report.setReferer(slave.getLabel());
    }

	private void registerSlave(ServerConfig slave)
	{
		try {
			// Resolving the key as a host can fail as well as the registration; either IOException
			// is logged only in verbose mode.
			com.bridalix.probe.server.ServerSession.getInstance().registerRemote(this, InetAddress.getByName(slave.getKey()), slave.getPort());
		} catch (IOException ioe) {
			if (com.bridalix.probe.server.ServerOptions.getInstance().isVerbose()) {
				com.bridalix.probe.util.Logger.getInstance().info(ResourceStrings.StringTable.getString(14043) + ioe.getMessage());
			}
		}
	}

	private void handleModeChange(String host, Mode runMode)
	{
		// A blank or unknown host applies the mode to the status list's current entry instead of
		// to a slave.
		if (Preconditions.isBlank(host) || findSlave(host) == null) {
			app.metrics.StatusItem statusList = (app.metrics.StatusItem)app.metrics.MeterRegistry.getInstance().getItem(8);
			statusList.getCurrent().setType(runMode);
			return;
		}

		ServerConfig targetSlave = findSlave(host);
		setMode(targetSlave, runMode);
	}

	/**
	 * With a null config the status list's current entry gets the mode; otherwise both the config
	 * and its report, if there is one, are updated.
	 */
	private void setMode(ServerConfig config, Mode runMode)
	{
		app.metrics.Report report = null;

		if (config != null) {
			config.setMode(runMode);
			report = findReport(config);
		} else {
			report = ((app.metrics.StatusItem)app.metrics.MeterRegistry.getInstance().getItem(8)).getCurrent();
		}

		if (report != null) {
			report.setType(runMode);
        }
	}

	private void applyRunMode(String xml, ServerConfig slave)
	{
		if (Preconditions.isBlank(xml)) {
			return;
		}

		// Run modes map to Mode as follows: immediate gives SECONDARY, disabled gives PRIMARY and
		// scheduled gives TERTIARY; any other value, including a missing element, changes nothing.
		String s = XmlUtils.findElement(ResourceStrings.StringTable.getString(14442), xml);
		if (RunMode.immediate.toString().equals(s)) {
			setMode(slave, Mode.SECONDARY);
		} else if (RunMode.disabled.toString().equals(s)) {
			setMode(slave, Mode.PRIMARY);
		} else if (RunMode.scheduled.toString().equals(s)) {
			setMode(slave, Mode.TERTIARY);
		}
	}

	public final void run()
	{
		try {
			while (true) {
				// The snapshot is null when the registry is empty, so no slave is contacted in
				// that round.
				if (getInstance().getSlaves() != null) {
					pollSlaves();
				}
				Thread.sleep(getPollInterval());
			}
		} catch (IOException ioe) {
			com.bridalix.probe.util.Logger.getInstance().log(4, ResourceStrings.StringTable.getString(7601));
		} catch (InterruptedException ie) {
			return;
		}
	}

	private void pollSlaves() throws IOException
	{
		ServerConfig[] slaves = getInstance().getSlaves();
		for (int i=0; slaves != null && i<slaves.length; i++) {
			pollSlave(slaves[i]);
		}
	}

	private void pollSlave(ServerConfig slave) throws IOException
	{
		// Slaves without a session path are skipped this round; getSessionKey may have just tried
		// a login and set OFFLINE or REJECTED.
		if (getSessionKey(slave) == null) {
			return;
		}

		// The run mode is fetched only for slaves marked OFFLINE, and alarms only while the
		// enabled flag is false; fetchAlarms sets that flag to true, so later rounds skip alarms
		// until it is cleared.
		if (Mode.OFFLINE == slave.getMode()) {
			fetchRunMode(slave);
		}

		if (!slave.isEnabled()) {
			fetchAlarms(slave);
		}

		// Resolving the key as a host can throw here, and the exception propagates out of the
		// round.
		if (!com.bridalix.probe.server.ServerSession.getInstance().isRegistered(this, InetAddress.getByName(slave.getKey()), slave.getPort()))
		{
			registerSlave(slave);
		}

		updateStatus(slave);
	}

	private void updateStatus(ServerConfig slave)
	{
		// A blank status reply marks the slave OFFLINE.
		String gsByteArray = requestStatus(slave, getSessionKey(slave));

		if (Preconditions.isBlank(gsByteArray)) {
			setMode(slave, Mode.OFFLINE);
			return;
        }

		try {
			applyStatus(gsByteArray, slave);
		} catch (NumberFormatException nfe) {
			com.bridalix.probe.util.Logger.getInstance().info(nfe.getMessage());
		}
    }

	private void applyStatus(String status, ServerConfig slave)
	{
		// Status for a slave without a report is dropped. The alias and label go to both the slave
		// and its report, six numeric elements fill counters 0 to 5, and the port is set only when
		// its element is non-blank.
		app.metrics.Report report = findReport(slave);
		if (report == null) {
			return;
        }
		slave.setAlias(XmlUtils.findElement(ResourceStrings.StringTable.getString(7674), status));
		report.setLabel(XmlUtils.findElement(ResourceStrings.StringTable.getString(7674), status));
		report.setReferer(XmlUtils.findElement(ResourceStrings.StringTable.getString(7684), status));
		slave.setLabel(XmlUtils.findElement(ResourceStrings.StringTable.getString(7684), status));
		report.setCounter(0, Long.parseLong(XmlUtils.findElement(ResourceStrings.StringTable.getString(7701), status)));
		report.setCounter(1, Long.parseLong(XmlUtils.findElement(ResourceStrings.StringTable.getString(7715), status)));
		report.setCounter(2, Long.parseLong(XmlUtils.findElement(ResourceStrings.StringTable.getString(7725), status)));
		report.setCounter(3, Long.parseLong(XmlUtils.findElement(ResourceStrings.StringTable.getString(7743), status)));
		report.setCounter(4, Long.parseLong(XmlUtils.findElement(ResourceStrings.StringTable.getString(7753), status)));
		report.setCounter(5, Long.parseLong(XmlUtils.findElement(ResourceStrings.StringTable.getString(7765), status)));
		if (!Preconditions.isBlank(XmlUtils.findElement(ResourceStrings.StringTable.getString(7776), status))) {
			report.setPort(Integer.parseInt(XmlUtils.findElement(ResourceStrings.StringTable.getString(7776), status)));
        }
	}

	private String requestStatus(ServerConfig slave, String path)
	{
		// The first status command uses the cached session path.
		String gsByteArray = sendCommand(buildStatusCommand(path), slave);

		// A marker in the reply means the session expired: log in again and retry once
		if (Preconditions.isBlank(gsByteArray) || gsByteArray.indexOf(ResourceStrings.StringTable.getString(13452)) <= 0) {
			// Replies that are blank, lack the marker or begin with it are returned unchanged; a
			// reply beginning with the marker has indexOf 0 and is not retried.
			return gsByteArray;
        }

		String url = authenticate(slave);
		if (url == null) {
			return null;
        }

		// The new path is cached before the retry, so later rounds use it; the retry's result is
		// returned whatever it contains.
		slave.setHost(url);
		gsByteArray = sendCommand(buildStatusCommand(url), slave);

		return gsByteArray;
    }

	/**
	 * Sends a login built from the slave's description and note. No reply marks the slave OFFLINE
	 * and a reply containing the rejection marker marks it REJECTED, both returning null;
	 * otherwise the path is extracted from the reply, which is also null if no line matches.
	 */
	private String authenticate(ServerConfig slave)
	{
		String action_data = ResourceStrings.StringTable.getString(13487);
		String s = sendCommand(action_data + ResourceStrings.StringTable.getString(13507) + slave.getDescription() + ResourceStrings.StringTable.getString(13530) + slave.getNote() + ResourceStrings.StringTable.getString(6966), slave);
		if (s == null) {
			setMode(slave, Mode.OFFLINE);
			return null;
		}

		if (isRejected(s)) {
			setMode(slave, Mode.REJECTED);
			return null;
		}

		String url = extractPath(s);
		return url;
    }

	private boolean isRejected(String httpResponse)
	{
		if (httpResponse.indexOf(ResourceStrings.StringTable.getString(13590)) > -1) {
			return true;
        }

		return false;
    }

	// Takes the value from the first matching response line, without surrounding quotes and trailing separator
	private String extractPath(String httpResponse)
	{
		// Splits the reply on the separator named by a system property and trims each token.
		StringTokenizer st = new StringTokenizer(httpResponse, System.getProperty(ResourceStrings.StringTable.getString(5959)));
		while (st.hasMoreTokens())
		{
			String s = st.nextToken().trim();

			if (s.startsWith(ResourceStrings.StringTable.getString(13541)))
			{
				// Takes the text from after the marker to just before the last character, which is
				// always dropped, then removes at most one leading character and at most one of
				// each trailing character checked below.
				String url = s.substring(s.indexOf(ResourceStrings.StringTable.getString(13573)) + ResourceStrings.StringTable.getString(13581).length(), s.length() - 1);

				if (url.startsWith(ResourceStrings.StringTable.getString(13588))) {
					url = url.substring(1, url.length());
                }

				if (url.endsWith(ResourceStrings.StringTable.getString(6460))) {
					url = url.substring(0, url.length() - 1);
                }						

				if (url.endsWith(ResourceStrings.StringTable.getString(13588))) {
					url = url.substring(0, url.length() - 1);
                }

				return url.trim();
			}
		}
		
		return null;
    }

	/**
	 * Connects to the slave's address and port with a timeout argument of 3000 and copies the
	 * reply into a buffer, which is decoded with the platform default charset; an I/O failure
	 * returns null and is logged only in verbose mode.
	 */
	private String sendCommand(String command, ServerConfig slave)
	{
		try {
			ByteArrayOutputStream alarmResultBuffer = new ByteArrayOutputStream();
			com.bridalix.probe.util.NetAddressUtil.sendAndCopy(command, slave.getKey(), slave.getPort(), 3000, alarmResultBuffer);

			return alarmResultBuffer.toString();
		} catch (IOException ioe) {
			if (com.bridalix.probe.server.ServerOptions.getInstance().isVerbose()) {
				com.bridalix.probe.util.Logger.getInstance().info(ResourceStrings.StringTable.getString(13615) + ioe.getMessage());
			}
		}

		return null;
    }

	/**
	 * Places the session path between a fixed prefix and a fixed suffix.
	 */
	private String buildStatusCommand(String url)
	{
		String action_data = ResourceStrings.StringTable.getString(13851);
		String alarm_command_line = action_data + url + ResourceStrings.StringTable.getString(14031);

		return alarm_command_line;
    }

	private void clearAlarms(ServerConfig slave)
	{
        com.bridalix.probe.alarm.AlarmStore.getInstance().clearTriggeredAlarmsAt(com.bridalix.probe.util.NetAddressUtil.parseBytesToLong(slave.getKey()));
    }

	/**
	 * The enabled flag is set even when the reply is blank, but not when parsing fails, so a
	 * failed parse is retried on the next round.
	 */
	private void fetchAlarms(ServerConfig slave)
	{
		try {
			String alarmResult = sendCommand(ResourceStrings.StringTable.getString(14246) + getSessionKey(slave) + ResourceStrings.StringTable.getString(14325), slave);

			if (!Preconditions.isBlank(alarmResult))
			{
				String body = com.bridalix.probe.util.NetAddressUtil.substringAfterMarker(alarmResult);
				storeAlarms(body, slave);
			}

			slave.setEnabled(true);
		} catch (SAXException se) {
			com.bridalix.probe.util.Logger.getInstance().info(ResourceStrings.StringTable.getString(14338));
		} catch (IOException ioe) {
			com.bridalix.probe.util.Logger.getInstance().info(ResourceStrings.StringTable.getString(14338));
		} catch (ParserConfigurationException pce) {
			com.bridalix.probe.util.Logger.getInstance().info(ResourceStrings.StringTable.getString(14338));
        }
    }

	/**
	 * Each parsed alarm is tagged with the slave's address as a long and stored under that key; an
	 * alarm that fails construction is logged and skipped.
	 */
	private void storeAlarms(String xml, ServerConfig slave) throws IOException, ParserConfigurationException, SAXException
	{
		Document document = XmlUtils.parseXml(xml);
		NodeList slaveList = document.getElementsByTagName(ResourceStrings.StringTable.getString(10216));
		for (int i=0; i<slaveList.getLength(); i++) {
			try {
				TriggeredAlarm ta = new TriggeredAlarm(slaveList.item(i));
				ta.getDefinition().setSourceKey(com.bridalix.probe.util.NetAddressUtil.parseBytesToLong(slave.getKey()));
                com.bridalix.probe.alarm.AlarmStore.getInstance().storeTriggeredAlarm(ta, com.bridalix.probe.util.NetAddressUtil.parseBytesToLong(slave.getKey()));
			} catch (IllegalArgumentException iae) {
				com.bridalix.probe.util.Logger.getInstance().info(iae.getMessage());
			}
		}
	}

	/**
	 * Looks up the report keyed by the address as a long; a null slave gives null.
	 */
	private app.metrics.Report findReport(ServerConfig slave)
	{
		if (slave != null) {
			return (app.metrics.Report)((app.metrics.StatusItem)app.metrics.MeterRegistry.getInstance().getItem(8)).getEntry(com.bridalix.probe.util.NetAddressUtil.parseBytesToLong(slave.getKey()), 0L, 0L);
        }

		return null;
    }

}
