package app.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.metrics.BaseEntry;
import app.metrics.MeterRegistry;
import app.probe.command.ProfileCommands;
import com.bridalix.probe.alarm.AlarmStore;
import com.bridalix.probe.net.IpFilter;
import com.bridalix.probe.net.MacFilter;
import com.bridalix.probe.net.ProtocolFilter;
import com.bridalix.probe.net.Range;
import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.ReplayTest;
import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.server.ServerProcess;
import com.bridalix.probe.server.ServerSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import session.AlarmException;
import session.SessionEvent;

/**
 * No request parameter is ever read (hidden separator), so each test drives the store a handler's
 * branch calls, as it calls it.
 */
public class StoresTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	static final Account ALICE = new Account("alice", null, "pw", 2);

	@BeforeClass
	public static void options() throws Exception {
		byte[] other = ReplayTest.udpFrame(18);
		other[29] = 3; // from 10.0.0.3
		File frames = ReplayTest.record(folder.newFile("frames"), new byte[][] { other, ReplayTest.udpFrame(18), other });
		new ServerOptions(new String[] { "-root", ServerProcess.newRoot(folder.newFolder("root")) + File.separator,
			"-mode", "2", "-file", frames.getPath(), "-meters", "s9658" });
	}

	/** The tab and archive stores write into the working directory. */
	@AfterClass
	public static void clean() throws Exception {
		for (File f : new File(".").listFiles()) {
			if (f.getName().matches("s21503.*|s21520|s115731000.*")) {
				Files.walk(f.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		}
	}

	/** Prints what a restarted server reads. */
	public static void main(String[] args) {
		new ServerOptions(new String[] { "-root", args[0] });
		System.out.println("=" + Scheduler.getInstance().getServerName() + "," + SettingsStore.getInstance().getValue("s9658"));
	}

	@Test(timeout = 60000)
	public void settingsReadBackButNotAfterARestart() throws Exception {
		// CommandHandler's saveServerSettings and saveSettings call these
		Scheduler.getInstance().setServerName("probe-7");
		SettingsStore.getInstance().setRange("s9658", 77, -1);
		assertEquals("probe-7", Scheduler.getInstance().getServerName());
		assertEquals(77, SettingsStore.getInstance().getValue("s9658"));
		// the file's line separator is a hidden property and its lines split on hidden delimiters
		Process next = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "@../../stubs/jvm.options",
			"-cp", System.getProperty("java.class.path"), StoresTest.class.getName(),
			ServerOptions.getInstance().getDocumentRootPath()).redirectErrorStream(true).start();
		String output = new Scanner(next.getInputStream()).useDelimiter("\\A").next();
		assertTrue(output, output.trim().endsWith("=,120"));
	}

	@Test(timeout = 60000)
	public void filtersOfEachKindKeepAFrameOutOfTheMeters() throws Exception {
		// FilterHandler's add and remove call these (its list stops at classes named by hidden strings)
		FilterManager filters = FilterManager.getInstance();
		Range[] added = { new IpFilter(0x0a000001L, 0x0a000001L, false), new MacFilter(7L, 7L, false),
			new ProtocolFilter("s8025", "53", "53", false) };
		for (int i = 0; i < added.length; i++) {
			assertSame(added[i], filters.addFilter(added[i]));
		}
		assertEquals(3, filters.getIpFilters().length + filters.getMacFilters().length + filters.getProtocolFilters().length);
		try {
			filters.addFilter(added[0]);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("s-27273", e.getMessage());
		}
		// CommandHandler's startServer and stopServer call these
		assertEquals(0, Scheduler.getInstance().start(1, true));
		BaseEntry total = null;
		while (total == null || total.getCounter(0) < 2) {
			Thread.sleep(50);
			total = MeterRegistry.getInstance().getItem(7).getEntry(1L, 0L, 0L);
		}
		assertEquals(2, total.getCounter(0)); // the frame from 10.0.0.1 was kept out
		Scheduler.getInstance().stopServer();
		assertFalse(Scheduler.getInstance().isServerRunning());
		for (int i = 0; i < added.length; i++) {
			assertTrue(filters.removeFilter(added[i]));
		}
		assertNull(filters.getIpFilters());
	}

	@Test
	public void smtpSettingsAreSavedAndShown() {
		// MailHandler's sendMail and sendReport call these
		AlarmManager mail = AlarmManager.getInstance();
		mail.configure("mail.example.org", "2525", "probe", "secret", "probe@example.org", "Admin");
		assertEquals("s15912mail.example.orgs15945s73802525s7387s7395probes7403s7412secrets7423"
			+ "s15959probe@example.orgs15973s11297Admins11308s15988", mail.describe());
		assertEquals("mail.example.org", ConfigStore.getInstance().getValue("s16013"));
		try {
			mail.configure("", null, null, null, null, null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("s16129", e.getMessage());
		}
	}

	@Test
	public void layoutIsSavedAndShown() throws Exception {
		// LayoutCommands' applyLayout and showLayout call these with the tab's path as id
		String id = new File(folder.getRoot(), "tab").getPath();
		FileStore.getInstance().writeFile("<layout/>", id);
		assertEquals("<layout/>", FileStore.getInstance().readFile(id));
		assertNull(FileStore.getInstance().readFile(id + "2")); // showLayout answers s24048
	}

	@Test
	public void tabsAreCreatedRenamedListedAndRemoved() throws Exception {
		// ProfileCommands' createTab, renameTab, dumpAllTabs and deleteTab call these
		ProjectStore store = ProjectStore.getInstance();
		store.store(new ArchiveEntry("alpha", "view", ALICE));
		store.rename(store.find("alpha", "view", ALICE), "beta");
		ArchiveEntry[] tabs = store.findAll("view", ALICE);
		assertEquals(1, tabs.length);
		assertEquals("beta", tabs[0].getIdentifier());
		store.remove("beta", "view", ALICE);
		assertNull(store.findAll("view", ALICE));
		try {
			new ArchiveEntry("a" + File.separator + "b", "view", ALICE);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("s23756", e.getMessage()); // createTab's error answer
		}
	}

	@Test
	public void aTrialSessionGetsTheOneDefaultTab() throws Exception {
		ProfileCommands.getInstance(); // listens to the session events
		ServerSession.getInstance().post(new SessionEvent(AlarmException.CREATED, "t1", ALICE));
		assertEquals("s22792", ProjectStore.getInstance().findInProfile("t1", "s22594").getIdentifier());
		assertNull(ProjectStore.getInstance().findInProfile("t1", "s23055"));
		ServerSession.getInstance().post(new SessionEvent(AlarmException.EXPIRED, "t1", ALICE));
		assertNull(ProjectStore.getInstance().findInProfile("t1", "s22594"));
	}

	@Test
	public void theLicenceShowsTheTrialAndRefusesAKey() {
		// CommandHandler's showLicense and saveLicenseKey ask these; a refused key answers s-25167
		TrialLicense licence = TrialLicense.getInstance();
		assertEquals("Trial", licence.getLabel());
		assertFalse(licence.hasValidKey() || licence.isPermanent());
		assertFalse(licence.removeKey("ABCD-1234-EFGH"));
	}

	@Test
	public void archiveSegmentsAreListedExportedAndPruned() throws Exception {
		// StatusHandler's writeIndex, exportSegment and updateRetention call these
		AlarmStore.getInstance().archiveTriggeredAlarms(1000, 5000);
		RecordArchive archive = RecordArchive.getInstance();
		assertEquals(1000, archive.getSegments()[0].getStart());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		archive.exportSegment(3000, out);
		assertArrayEquals(Files.readAllBytes(new File("s115731000s115855000s11587").toPath()), out.toByteArray());
		try {
			archive.exportSegment(9000, out);
			fail();
		} catch (ArchiveException e) {
			assertSame(ArchiveException.ERROR_ONE, e); // exportSegment answers s-21656 and its text
		}
		archive.setMaxAge(3);
		assertEquals(3, archive.getMaxAge());
		archive.pruneOlderThan(3);
		assertEquals(0, archive.getSegments().length);
	}
}
