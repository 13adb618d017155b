package com.bridalix.probe.server;

import static org.junit.Assert.assertEquals;

import app.archive.Scheduler;
import app.metrics.BaseEntry;
import app.metrics.MeterRegistry;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Replay mode: the packet-record file is read and every frame is handed to the controller,
 * which dispatches it to the running meters.
 */
public class ReplayTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** An Ethernet frame carrying IPv4 and UDP, 10.0.0.1:1234 to 10.0.0.2:5678. */
	public static byte[] udpFrame(int payload) {
		byte[] f = new byte[42 + payload];
		int[] header = { 0, 0x1b, 0x21, 0, 0, 2, 0, 0x1b, 0x21, 0, 0, 1, 0x08, 0x00,
			0x45, 0, 0, 28 + payload, 0, 1, 0, 0, 64, 17, 0, 0, 10, 0, 0, 1, 10, 0, 0, 2,
			0x04, 0xd2, 0x16, 0x2e, 0, 8 + payload, 0, 0 };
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

	@Test(timeout = 60000)
	public void everyRecordedFrameReachesTheMeters() throws Exception {
		File root = ServerProcess.newRoot(folder.newFolder("root"));
		File frames = record(folder.newFile("frames"), new byte[][] { udpFrame(18), udpFrame(100), udpFrame(400) });
		new ServerOptions(new String[] { "-root", root.getPath() + File.separator, "-mode", "2",
			"-file", frames.getPath(), "-meters", "s9658" });

		assertEquals(0, Scheduler.getInstance().start(1, true));

		BaseEntry total = null;
		while (total == null || total.getCounter(0) < 3) {
			Thread.sleep(50);
			total = MeterRegistry.getInstance().getItem(7).getEntry(1L, 0L, 0L);
		}
		assertEquals(3, total.getCounter(0));
	}
}
