package com.bridalix.probe.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.archive.FilterManager;
import app.archive.Scheduler;
import app.metrics.MeterRegistry;

import com.bridalix.probe.net.IpFilter;
import com.bridalix.probe.net.MacFilter;
import com.bridalix.probe.net.ProtocolFilter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Capture filters: a disabled (ignoring) range keeps matching frames out of the meters.
 */
public class FilterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 60000)
	public void ipMacAndProtocolRangesKeepTheirFramesOutOfTheMeters() throws Exception {
		File root = ServerProcess.newRoot(folder.newFolder("root"));
		File frames = ReplayTest.record(folder.newFile("frames"), new byte[][] { Frames.udp(4, 2, 5000, 6000, 10),
			Frames.udp(5, 2, 5000, 6000, 10), Frames.tcp(1, 2, 40000, 80, 2, 0), Frames.udp(1, 2, 5000, 6000, 10) });
		new ServerOptions(new String[] { "-root", root.getPath() + File.separator, "-mode", "2",
			"-file", frames.getPath(), "-meters", "s9578,s9482,s9453,s9658" });
		FilterManager filters = FilterManager.getInstance();
		filters.addFilter(new IpFilter(Frames.ip(4), Frames.ip(4), false));
		filters.addFilter(new MacFilter(ReplayTest.mac(5), ReplayTest.mac(5), false));
		filters.addFilter(new ProtocolFilter(0x108000006L, 0x108000006L, false)); // IPv4, TCP

		assertEquals(0, Scheduler.getInstance().start(1, true));
		while (MeterRegistry.getInstance().getItem(7).getEntry(1L, 0L, 0L).getCounter(0) < 1) {
			Thread.sleep(50);
		}
		ReplayTest.assertCounts(7, 1, 0, 0, 1, 52 + 4);
		ReplayTest.assertCounts(0, ReplayTest.mac(2), 0, 0, 0, 1);
		assertNull(MeterRegistry.getInstance().getItem(2).getEntry(Frames.ip(4), 0, 0));
		assertNull(MeterRegistry.getInstance().getItem(0).getEntry(ReplayTest.mac(5), 0, 0));
		assertNull(MeterRegistry.getInstance().getItem(6).getEntry(0, 0, ReplayTest.TCP_80));
	}
}
