package com.bridalix.probe.client.gui.table;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Stand-in: the project's string table under this name. Every lookup hands on to {@link strings.Placeholder}.
 */
public class StringTable {
	/** The nested form of this string table. */
	public static class Lookup {
		public static String get(int key) {
			return strings.Placeholder.of(key);
		}

		public static String lookup(int key) {
			return strings.Placeholder.of(key);
		}
	}

	/**
	 * Not part of the stand-in: this is the project's own missing class, written from DataTable's
	 * use. DataTable names it as a class nested in this one, and a nested class must live in this
	 * file.
	 * <p>
	 * An input stream that a load reads through and another thread can abort: once
	 * {@link #abort()} is called every read fails with an InterruptedIOException.
	 */
	public static class MonitoredStream extends FilterInputStream {
		private volatile boolean aborted;

		public MonitoredStream(InputStream in) {
			super(in);
		}

		/** Makes every later read of this stream fail. */
		public void abort() {
			aborted = true;
		}

		public int read() throws IOException {
			checkAborted();
			return super.read();
		}

		public int read(byte[] b, int off, int len) throws IOException {
			checkAborted();
			return super.read(b, off, len);
		}

		private void checkAborted() throws InterruptedIOException {
			if (aborted)
				throw new InterruptedIOException();
		}
	}
}
