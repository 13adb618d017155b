package app.archive;

import app.metrics.MeterRegistry;
import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.ProbeController;
import com.bridalix.probe.server.ProbeEngine;
import com.bridalix.probe.util.Logger;
import mail.message.MailMessage;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Starts and stops capture (the engine with its controller), keeps the server's name, the
 * administrator's address and the report schedule in the configuration, and runs the scheduled
 * work: the report timer ({@link ExpiryWatcher}) and the label refresh ({@link RefreshWorker}).
 */
public class Scheduler {

	private static final String SERVER_NAME = "scheduler.servername";
	private static final String ADMIN_EMAIL = "scheduler.adminemail";
	private static final String LOGGING = "scheduler.logging";
	private static final String FREQUENCY = "scheduler.frequency";
	private static final String START_HOUR = "scheduler.starthour";
	private static final String INTERVAL = "scheduler.interval";
	private static final String LAST_RUN = "scheduler.lastrun";

	private static final Scheduler instance = new Scheduler();

	/** The 1-based index of the interface capture was last started on. */
	private int connection = -1;

	private String label = "";

	private ExpiryWatcher refresher;

	private RefreshWorker labelWorker;

	private Scheduler() {
	}

	/**
	 * @return the scheduler
	 */
	public static final Scheduler getInstance() {
		return instance;
	}

	/**
	 * Starts capture on an interface.
	 *
	 * @param id the 1-based interface index, 0 or below for the engine's default
	 * @param agreed true if the trial licence is agreed to
	 * @return the engine's result: -1 failed, -3 trial licence not agreed, else started
	 */
	public final synchronized int start(int id, boolean agreed) {
		int result = ProbeEngine.getInstance().start(id, agreed);
		if (result != -1) {
			this.connection = id;
		}
		return startController(result);
	}

	/**
	 * Starts capture on an interface given by name.
	 *
	 * @param device the interface's name
	 * @param agreed true if the trial licence is agreed to
	 * @return the engine's result: -1 failed, -3 trial licence not agreed, else started
	 */
	public final synchronized int start(String device, boolean agreed) {
		return startController(ProbeEngine.getInstance().start(device, agreed));
	}

	private int startController(int result) {
		if (result != -1 && !ProbeController.getInstance().isStarted()) {
			ProbeController.getInstance().start();
		}
		return result;
	}

	/**
	 * Stops capture.
	 */
	public final synchronized void stopServer() {
		if (ProbeController.getInstance().isStarted()) {
			ProbeController.getInstance().stop();
		}
		if (ProbeEngine.getInstance().isRunning()) {
			ProbeEngine.getInstance().stop();
		}
	}

	/** @return true if frames are dispatched to the meters */
	public final boolean isRunning() {
		return ProbeController.getInstance().isStarted();
	}

	/** @return true if the engine captures or replays */
	public final boolean isServerRunning() {
		return ProbeEngine.getInstance().isRunning();
	}

	/**
	 * @return the interfaces capture can start on, numbered from 1
	 */
	public final Connection[] getConnections() {
		Connection[] connections = new Connection[ProbeEngine.getInstance().getStatus()];
		for (int i = 0; i < connections.length; i++) {
			connections[i] = new Connection(i + 1, ProbeEngine.getInstance().getInterfaceName(i));
		}
		return connections;
	}

	/** @return the 1-based index of the interface capture was last started on, or -1 */
	public final int getConnectionCount() {
		return this.connection;
	}

	/** @return the number of interfaces capture can start on */
	public final int getConnectionLimit() {
		return ProbeEngine.getInstance().getStatus();
	}

	/**
	 * Starts the scheduled work: the report timer and the label refresh.
	 */
	public final synchronized void startWorkers() {
		if (this.refresher == null) {
			this.refresher = new ExpiryWatcher(this);
			this.refresher.start();
			this.labelWorker = new RefreshWorker(this);
			this.labelWorker.start();
		}
	}

	static final ExpiryWatcher getRefresher(Scheduler owner) {
		return owner.refresher;
	}

	/**
	 * @return the local host's address, the label the refresh worker keeps
	 */
	static final String fetchAddress(Scheduler owner) {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/** @return the label shown with the server settings */
	public final String getLabel() {
		return this.label;
	}

	/** @param label the label shown with the server settings */
	public final void setLabel(String label) {
		this.label = label;
	}

	/** @return the server's name */
	public final String getServerName() {
		String name = ConfigStore.getInstance().getValue(SERVER_NAME);
		return name != null ? name : "";
	}

	/** @param name the server's name */
	public final void setServerName(String name) {
		ConfigStore.getInstance().setValue(SERVER_NAME, name);
	}

	/** @return the administrator's e-mail address */
	public final String getAdminEmail() {
		String email = ConfigStore.getInstance().getValue(ADMIN_EMAIL);
		return email != null ? email : "";
	}

	/** @param email the administrator's e-mail address */
	public final void setAdminEmail(String email) {
		ConfigStore.getInstance().setValue(ADMIN_EMAIL, email);
	}

	/** @return true if the server logs */
	public final boolean isLogging() {
		return Boolean.valueOf(ConfigStore.getInstance().getValue(LOGGING)).booleanValue();
	}

	/** @param logging true if the server logs */
	public final void setLogging(boolean logging) {
		ConfigStore.getInstance().setValue(LOGGING, String.valueOf(logging));
	}

	/**
	 * Sets the report schedule.
	 *
	 * @param frequency how often; {@link Priority#UNKNOWN} for no scheduled report
	 * @param hour the hour of the day of the first report, 0 to 23
	 * @param interval the hours between two reports of a day, 0 for one report a day
	 * @throws IllegalArgumentException for an hour or interval out of range
	 */
	public final synchronized void setSchedule(Priority frequency, int hour, int interval) {
		if (hour < 0 || hour > 23 || interval < 0 || interval > 24) {
			throw new IllegalArgumentException(hour + " " + interval);
		}
		ConfigStore.getInstance().setValue(FREQUENCY, String.valueOf(frequency.getLevel()));
		ConfigStore.getInstance().setValue(START_HOUR, String.valueOf(hour));
		ConfigStore.getInstance().setValue(INTERVAL, String.valueOf(interval));
	}

	/** @return how often the report runs */
	public final Priority getFrequency() {
		return Priority.fromLevel(ConfigStore.getInstance().getInt(FREQUENCY, Priority.UNKNOWN.getLevel()));
	}

	/** @return the hour of the day of the first report */
	public final int getStartHour() {
		return ConfigStore.getInstance().getInt(START_HOUR, 0);
	}

	/** @return the hours between two reports of a day, 0 for one a day */
	public final int getIntervalHours() {
		return ConfigStore.getInstance().getInt(INTERVAL, 0);
	}

	/** @return when the last report ran, in milliseconds, 0 if never */
	public final long getLastRunTime() {
		String last = ConfigStore.getInstance().getValue(LAST_RUN);
		return last != null ? Long.parseLong(last.trim()) : 0L;
	}

	/**
	 * Computes when the next report runs: at the start hour and every interval after it in a
	 * day, the first such time after the last run and after now.
	 *
	 * @return the next run in milliseconds, or Long.MAX_VALUE when no report is scheduled
	 */
	public final long computeNextRun() {
		Priority frequency = getFrequency();
		if (frequency == Priority.UNKNOWN || frequency == Priority.NONE) {
			return Long.MAX_VALUE;
		}
		long after = Math.max(getLastRunTime(), System.currentTimeMillis());
		int step = getIntervalHours() > 0 ? getIntervalHours() : 24;
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(after);
		next.set(Calendar.HOUR_OF_DAY, getStartHour());
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		while (next.getTimeInMillis() <= after) {
			if (next.get(Calendar.HOUR_OF_DAY) + step < 24) {
				next.add(Calendar.HOUR_OF_DAY, step);
			} else {
				next.add(Calendar.DAY_OF_MONTH, 1);
				next.set(Calendar.HOUR_OF_DAY, getStartHour());
			}
		}
		return next.getTimeInMillis();
	}

	/**
	 * Runs the report now and notes the time: this probe's status report is mailed through the
	 * mail settings, with the server's name as subject. A report that can't be sent is logged.
	 *
	 * @param address where the report goes, or null for the administrator's address
	 */
	public final synchronized void sendReport(String address) {
		ConfigStore.getInstance().setValue(LAST_RUN, String.valueOf(System.currentTimeMillis()));
		ArrayList recipients = new ArrayList();
		recipients.add(address != null ? address : getAdminEmail());
		try {
			AlarmManager.getInstance().send(new MailMessage(AlarmManager.getInstance().getFrom(), recipients,
					getServerName(), MeterRegistry.getInstance().getDisplayInfo().toString()));
		} catch (Exception e) {
			Logger.getInstance().info("Report for " + recipients.get(0) + " not sent: " + e.getMessage());
		}
	}
}
