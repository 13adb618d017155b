package com.bridalix.probe.server;

import static org.junit.Assert.assertEquals;

import app.archive.Scheduler;
import app.metrics.MeterRegistry;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dump mode: the sender thread writes the frames it takes to the packet file, then ends the
 * program. Live capture has no traffic here, so mode 3 replays the packet file first.
 */
public class DumpTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * What Scheduler.start does in mode 3, waiting for the replay to end before the dump opens
	 * the same file.
	 */
	public static void main(String[] args) throws Exception {
		new ServerOptions(args);
		ProbeEngine.getInstance().start(1, true);
		ProbeEngine.getWatchdog(ProbeEngine.getInstance()).join();
		ProbeController.getInstance().start();
	}

	@Test(timeout = 60000)
	public void dumpedFramesReplayAsTheyCame() throws Exception {
		File root = ServerProcess.newRoot(folder.newFolder("root"));
		File file = ReplayTest.record(folder.newFile("frames"), new byte[][] { ReplayTest.udpFrame(400),
			Frames.arp(1, 2), ReplayTest.udpFrame(18) });
		Process dump = ServerProcess.start(DumpTest.class.getName(), root, "-mode", "3", "-file", file.getPath(),
			"-count", "2");
		ServerProcess.output(dump);
		assertEquals(0, dump.waitFor());
		assertEquals(12 + 442 + 12 + 60, file.length());

		new ServerOptions(new String[] { "-root", root.getPath() + File.separator, "-mode", "2",
			"-file", file.getPath(), "-meters", "s9658" });
		assertEquals(0, Scheduler.getInstance().start(1, true));
		while (MeterRegistry.getInstance().getItem(7).getEntry(1L, 0L, 0L).getCounter(0) < 2) {
			Thread.sleep(50);
		}
		ReplayTest.assertCounts(7, 1, 0, 0, 2, 446 + 64);
		ReplayTest.assertCounts(7, 12, 0, 0, 1, 64);
	}
}
