package com.bridalix.probe.alarm;

import static org.junit.Assert.*;

import app.archive.Scheduler;
import app.metrics.BaseEntry;
import app.metrics.MeterRegistry;
import com.bridalix.probe.server.ReplayTest;
import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.server.ServerProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Defined and triggered alarms in the store, checked by the watchdog against replayed traffic.
 * The alarm files go to the working directory under their placeholder names.
 */
public class AlarmStoreTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	static final ByteArrayOutputStream log = new ByteArrayOutputStream();

	static AlarmStore store;

	@BeforeClass
	public static void options() throws Exception {
		byte[] f = ReplayTest.udpFrame(18);
		File frames = ReplayTest.record(folder.newFile("frames"), new byte[][] { f, f, f, f, f });
		new ServerOptions(new String[] { "-root", ServerProcess.newRoot(folder.newFolder("root")) + "/", "-mode", "2",
			"-file", frames.getPath(), "-meters", "s9658,s9482" });
		System.setOut(new PrintStream(log, true));
		store = AlarmStore.getInstance();
	}

	@After
	public void removeAlarms() throws Exception {
		for (DefinedAlarm[] d = store.getDefinedAlarms(); d != null; d = store.getDefinedAlarms()) {
			store.removeDefinedAlarm(d[0].getType());
		}
		store.deleteTriggeredAlarms();
	}

	@AfterClass
	public static void removeFiles() {
		new File("s11599").delete();
		new File("s115731s115852s11587").delete();
	}

	/** Defines an alarm as the create command does: saved, then given its settings, saved again. */
	static DefinedAlarm define(ProbeItemType type, long from, int counter, int mode, double limit,
			boolean enabled) throws Exception {
		DefinedAlarm alarm = store.saveDefinedAlarm(new DefinedAlarm(type, from, 0, 0, counter));
		alarm.setThresholdMode(mode);
		if (mode == 1) {
			alarm.setHighThreshold(limit);
		} else {
			alarm.setLowThreshold(limit);
		}
		alarm.setEnabled(enabled);
		return store.saveDefinedAlarm(alarm);
	}

	static int samples(DefinedAlarm alarm) {
		TriggeredAlarm t = store.getTriggeredAlarmById(alarm.getType());
		return t == null ? 0 : t.sampleCount();
	}

	@Test
	public void definesListsUpdatesCopiesAndDeletes() throws Exception {
		DefinedAlarm high = define(ProbeItemType.FILE, 1, 0, 1, 1000, false);
		DefinedAlarm low = define(ProbeItemType.MEMORY, 0x0A000009L, 1, 0, 2, false);
		assertEquals(2, store.getDefinedAlarms().length);
		high.setLevel(2);
		assertSame(high, store.saveDefinedAlarm(high));
		assertEquals(2, store.getDefinedAlarm(high.getType()).getLevel());
		DefinedAlarm copy = new DefinedAlarm(high.getTarget(), high.getFrom(), high.getTo(), high.getTimestamp(), high.getPort());
		copy.setThresholdMode(high.getThresholdMode());
		copy.setHighThreshold(high.getHighThreshold());
		assertTrue(store.saveDefinedAlarm(copy).getType() > low.getType());
		assertSame(copy, store.removeDefinedAlarm(copy.getType()));
		assertNull(store.getDefinedAlarm(copy.getType()));
		try {
			store.filterDefinedAlarms(store.getDefinedAlarms(), null, ProbeItemType.FILE);
			fail("the list's array class is a hidden name");
		} catch (NoClassDefFoundError e) {
			assertEquals("s10174", e.getCause().getMessage());
		}
		try {
			copy.setHighThreshold(0);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("s20983", e.getMessage());
		}
	}

	@Test(timeout = 60000)
	public void replayCrossingThresholdsTriggersAlarms() throws Exception {
		DefinedAlarm high = define(ProbeItemType.FILE, 1, 0, 1, 3, true);
		DefinedAlarm quiet = define(ProbeItemType.FILE, 1, 0, 1, 100, true);
		DefinedAlarm low = define(ProbeItemType.MEMORY, 0x0A000002L, 0, 0, 0, true);
		store.start();
		while (high.getLastValue() < 0) {
			Thread.sleep(100);
		}
		assertEquals(0, Scheduler.getInstance().start(1, true));
		while (samples(high) == 0 || samples(low) == 0) {
			Thread.sleep(100);
		}
		assertEquals(0, samples(quiet));
		assertEquals(2, store.getTriggeredAlarms().length);
		TriggeredAlarm fired = store.getTriggeredAlarmById(high.getType());
		assertTrue(fired.lastValue() >= 3);
		// acknowledging triggers the alarm again with the given value: a second sample
		assertSame(fired, store.triggerAlarm(store.getDefinedAlarm(high.getType()), 5));
		assertEquals(2, fired.sampleCount());
		assertSame(fired, store.deleteTriggeredAlarm(high.getType()));
		assertEquals(0, samples(high));
	}

	/** High fires at or over its limit; low at or under it, and again only once re-armed below it. */
	@Test
	public void thresholdsAndRearming() throws Exception {
		DefinedAlarm high = define(ProbeItemType.FILE, 11, 0, 1, 5, true);
		DefinedAlarm low = define(ProbeItemType.FILE, 11, 1, 0, 2, true);
		// counters 0 and 1, then the samples of the high and the low alarm
		int[][] steps = { { 0, 0, 0, 1 }, { 10, 2, 1, 2 }, { 12, 4, 1, 2 }, { 20, 5, 2, 2 }, { 20, 6, 2, 3 } };
		BaseEntry entry = MeterRegistry.getInstance().getItem(7).getEntry(11L, 0L, 0L);
		for (int i = 0; i < steps.length; i++) {
			entry.setCounter(0, steps[i][0]);
			entry.setCounter(1, steps[i][1]);
			store.checkAlarm(high);
			store.checkAlarm(low);
			assertEquals("step " + i, steps[i][2], samples(high));
			assertEquals("step " + i, steps[i][3], samples(low));
		}
		low.setHighThreshold(2.5);
		try {
			store.triggerAlarm(low, 3);
			fail("a low alarm's value can't be over its high limit");
		} catch (IllegalArgumentException e) {
			assertEquals("s17918", e.getMessage());
		}
	}

	/** A per-second alarm is re-armed on the value per second that it fires on. */
	@Test
	public void aRateAlarmRearmsOnItsValuePerSecond() throws Exception {
		DefinedAlarm low = define(ProbeItemType.FILE, 12, 0, 0, 5, true);
		low.setLowMode(MeasureUnit.COUNT_PER_SECOND);
		low.setIntervalSeconds(10);
		BaseEntry entry = MeterRegistry.getInstance().getItem(7).getEntry(12L, 0L, 0L);
		// 30 more in 10 s is 3 a second, under the limit of 5, so each step fires again
		for (int i = 0; i < 3; i++) {
			entry.setCounter(0, 30 * i);
			store.checkAlarm(low);
			assertEquals("step " + i, i + 1, samples(low));
		}
	}

	/** The files are written, but their text is placeholders, so reading them back stops. */
	@Test
	public void alarmFilesAreWrittenButNotReadBack() throws Exception {
		DefinedAlarm alarm = define(ProbeItemType.FILE, 1, 1, 1, 1000, false);
		store.triggerAlarm(alarm, 7);
		store.archiveTriggeredAlarms(1, 2);
		assertTrue(new String(Files.readAllBytes(new File("s11599").toPath())).contains(alarm.describe()));
		assertTrue(new String(Files.readAllBytes(new File("s115731s115852s11587").toPath()))
			.startsWith("s6250\ns19791s17217"));
		store.loadDefinedAlarms();
		assertNull(store.getDefinedAlarms());
		assertNull(store.loadTriggeredAlarmsBetween(1, 2));
		assertTrue(log.toString(), log.toString().contains("s7650s11683"));
		assertTrue(log.toString(), log.toString().contains("s7650s20371s115731s115852s11587"));
	}
}
