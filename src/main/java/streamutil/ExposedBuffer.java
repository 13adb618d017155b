package streamutil;

import java.io.ByteArrayOutputStream;

/**
 * A buffer that exposes its internal buffer to clients of
 * its enclosing instance.
 */
class ExposedBuffer extends ByteArrayOutputStream {
	/**
	 * This field is set in the constructor and never read within this class.
	 */
	private final BufferedGzipStream owner;
	public ExposedBuffer(BufferedGzipStream gzip, int size) {
		super( size );
		owner = gzip;
	}
	/**
	 * This returns the live backing array, not a copy. Only the first size() bytes are valid, and
	 * the array can change after the next write or reset.
	 */
	public final byte[] data() {
		return buf;
	}
}
