package app.archive;

import static org.junit.Assert.*;

import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.server.ServerProcess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The report schedule: hours of the day, the watcher that waits for the next one, and the report
 * it runs then, mailed through the mail settings.
 */
public class SchedulerTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	static final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@BeforeClass
	public static void options() throws Exception {
		new ServerOptions(new String[] { "-root", ServerProcess.newRoot(folder.getRoot()) + "/" });
		System.setOut(new PrintStream(log, true));
	}

	@Test
	public void nextRunIsTheFirstScheduledHourAfterNow() {
		Scheduler scheduler = Scheduler.getInstance();
		scheduler.setSchedule(Priority.UNKNOWN, 0, 0);
		assertEquals(Long.MAX_VALUE, scheduler.computeNextRun());
		Calendar next = Calendar.getInstance();
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		scheduler.setSchedule(Priority.LOW, next.get(Calendar.HOUR_OF_DAY), 0);
		next.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(next.getTimeInMillis(), scheduler.computeNextRun());
		scheduler.setSchedule(Priority.LOW, 0, 1);
		next.add(Calendar.DAY_OF_MONTH, -1);
		next.add(Calendar.HOUR_OF_DAY, 1);
		assertEquals(next.getTimeInMillis(), scheduler.computeNextRun());
		scheduler.startWorkers();
		assertTrue(Scheduler.getRefresher(scheduler).isAlive());
	}

	/** The address pattern is a hidden string, and so is the mail transport's protocol name. */
	@Test
	public void reportNotesItsTimeAndIsMailedUpToWhereMailStops() {
		AlarmManager.getInstance().configure("127.0.0.1", "2525", "", "", "s16509", "");
		Scheduler.getInstance().setAdminEmail("s16509");
		long before = System.currentTimeMillis();
		Scheduler.getInstance().sendReport(null);
		Scheduler.getInstance().sendReport("admin@localhost");
		assertTrue(Scheduler.getInstance().getLastRunTime() >= before);
		assertTrue(log.toString(), log.toString().contains("s7650Report for s16509 not sent: No provider for s17795"));
		assertTrue(log.toString(), log.toString().contains("s7650Report for admin@localhost not sent: s19678admin@localhost"));
	}
}
