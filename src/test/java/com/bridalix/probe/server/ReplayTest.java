package com.bridalix.probe.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.archive.Scheduler;
import app.metrics.BaseEntry;
import app.metrics.Cache;
import app.metrics.MeterRegistry;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Replay mode: the packet-record file is read and every frame is handed to the controller,
 * which dispatches it to the running meters. A frame counts as its length plus the four bytes
 * the sender thread passes on; an IPv4 frame as its IP total length plus 18.
 */
public class ReplayTest {

	static final long TCP_80 = 0x1080000060050L, UDP_53 = 0x1080000110035L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** An Ethernet frame carrying IPv4 and UDP, 10.0.0.1:1234 to 10.0.0.2:5678. */
	public static byte[] udpFrame(int payload) {
		byte[] f = new byte[42 + payload];
		int[] header = { 0, 0x1b, 0x21, 0, 0, 2, 0, 0x1b, 0x21, 0, 0, 1, 0x08, 0x00,
			0x45, 0, (28 + payload) >> 8, 28 + payload, 0, 1, 0, 0, 64, 17, 0, 0, 10, 0, 0, 1, 10, 0, 0, 2,
			0x04, 0xd2, 0x16, 0x2e, (8 + payload) >> 8, 8 + payload, 0, 0 };
		for (int i = 0; i < header.length; i++) {
			f[i] = (byte) header[i];
		}
		return f;
	}

	/** Writes frames in the program's own record format: time, length, bytes. */
	public static File record(File file, byte[][] frames) throws Exception {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		for (int i = 0; i < frames.length; i++) {
			out.writeLong(1000L * i);
			out.writeInt(frames[i].length);
			out.write(frames[i]);
		}
		out.close();
		return file;
	}

	/** Asserts the first counters of the entry keyed (src, dst, address) of meter item. */
	static void assertCounts(int item, long src, long dst, long address, long... counters) {
		BaseEntry entry = MeterRegistry.getInstance().getItem(item).getEntry(src, dst, address);
		for (int i = 0; i < counters.length; i++) {
			assertEquals(item + ":" + i, counters[i], entry.getCounter(i));
		}
	}

	static long mac(int host) {
		return 0x1b21000000L | host;
	}

	@Test(timeout = 60000)
	public void everyMeterCountsWhatTheRecordedFramesCarried() throws Exception {
		File root = ServerProcess.newRoot(folder.newFolder("root"));
		byte[] answer = Frames.udp(3, 1, 53, 5353, 40);
		answer[44] = (byte) 0x80; // the DNS response flag
		File frames = record(folder.newFile("frames"), new byte[][] { Frames.tcp(1, 2, 40000, 80, 2, 0),
			Frames.tcp(2, 1, 80, 40000, 0x12, 0), Frames.tcp(1, 2, 40000, 80, 0x18, 400),
			Frames.udp(1, 3, 5353, 53, 20), answer, Frames.arp(1, 3) });
		// Naming all eight meters hands over to a hidden stored selection, so item 7 starts apart.
		new ServerOptions(new String[] { "-root", root.getPath() + File.separator, "-mode", "2",
			"-file", frames.getPath(), "-meters", "s9578,s9651,s9482,s9553,s9562,s9569,s9453" });
		Cache sizes = MeterRegistry.getInstance().getItem(7);
		sizes.setRunning(true);

		assertEquals(0, Scheduler.getInstance().start(1, true));
		while (sizes.getEntry(1L, 0L, 0L).getCounter(0) < 6) {
			Thread.sleep(50);
		}
		assertCounts(0, mac(1), 0, 0, 4, 2, 58 + 458 + 66 + 64, 58 + 86);
		assertCounts(1, mac(1), mac(2), 0, 2, 58 + 458);
		assertCounts(2, Frames.ip(1), 0, 0, 2, 4, 58 + 86, 58 + 458 + 66 + 64);
		assertCounts(3, Frames.ip(1), Frames.ip(2), 0, 2, 516);
		assertCounts(4, Frames.ip(2), 0, TCP_80, 2, 1, 516, 58);
		assertCounts(5, Frames.ip(2), Frames.ip(1), TCP_80, 1, 58);
		assertCounts(6, 0, 0, UDP_53, 2, 66 + 86);
		assertCounts(7, 1, 0, 0, 6, 790);
		assertCounts(7, 12, 0, 0, 1, 64);

		Cache hosts = MeterRegistry.getInstance().getItem(0);
		hosts.flush();
		long id = hosts.getEntry(mac(1), 0, 0).getLastSeen();
		assertArrayEquals(new long[] { 646 }, hosts.getStore().fetchValues(hosts, id, 2));
	}
}
