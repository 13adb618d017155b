package app.metrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.server.Frames;
import com.bridalix.probe.server.ServerOptions;

import java.util.BitSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the meters rest on: the flush worker's intervals and the expiry of idle entries.
 */
public class CacheTest {

	@BeforeClass
	public static void options() {
		new ServerOptions(new String[0]);
	}

	/** Counts a 60-byte frame from host src to host dst, as the sender thread parses it. */
	private static void count(Cache cache, int src, int dst, int times) {
		MacFrame frame = new MacFrame(new BitSet(), null);
		byte[] data = Frames.frame(src, dst, 0x800, new byte[46]);
		for (int i = 0; i < times; i++) {
			frame.parse(data, 0, data.length + 4);
			cache.recordPacket(frame);
		}
	}

	@Test(timeout = 30000)
	public void workerSnapshotsAtItsStartThenRollsEachPeriodIntoTheHistory() throws Exception {
		EntryRegistry sizes = new EntryRegistry(1, 1); // one minute of one-second slots
		sizes.setEnabled(true);
		count(sizes, 1, 2, 2);
		sizes.startWorker(0);
		long[] slots = sizes.getStore().getTimestamps();
		while (slots[slots.length - 1] == 0) {
			Thread.sleep(20);
		}
		count(sizes, 1, 2, 3);
		while (slots[slots.length - 2] == 0) {
			Thread.sleep(20);
		}
		assertArrayEquals(new long[] { 0, 3 }, sizes.getStore().fetchValues(sizes, 1, 0));
	}

	@Test
	public void expiryRollsCountersOverAndDropsEntriesIdleForAWholeInterval() throws Exception {
		NetMeter pairs = new NetMeter(1, 1);
		count(pairs, 1, 2, 1);
		count(pairs, 1, 3, 1);
		long idle = pairs.getEntry(0x1b21000001L, 0x1b21000003L, 0).getLastSeen();
		pairs.flush();
		pairs.expire();
		assertEquals(2, pairs.size());
		assertEquals(0, pairs.getEntry(0x1b21000001L, 0x1b21000002L, 0).getCounter(0));

		count(pairs, 1, 2, 1);
		pairs.expire();
		assertEquals(1, pairs.size());
		assertNull(pairs.getEntry(0x1b21000001L, 0x1b21000003L, 0));
		assertNull(pairs.getStore().fetchValues(pairs, idle, 0));
	}
}
