package streamutil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Small writes are gathered in memory and passed to the GZIP deflater in large blocks.
 */
public class BufferedGzipStream extends GZIPOutputStream {
	/**
	 * The internal buffer used in this class.
	 */
	private ExposedBuffer buffer;
	/**
	 * The maximum size the buffer can be before we have to flush
	 * our contents.
	 */
	private int flushSize;

	public BufferedGzipStream(OutputStream stream, int bufferSize) throws IOException {
		super(stream);
		// Allocate the necessary buffers
		buffer = new ExposedBuffer(this, bufferSize);
		flushSize = bufferSize;
	}

	/* (non-Javadoc)
         * @see java.io.OutputStream#write(byte[])
         */
	public final void write(byte[] bytes) throws IOException {
		if (bytes != null )
			write( bytes, 0, bytes.length );
	}
	/* (non-Javadoc)
         * @see java.io.OutputStream#write(byte[], int, int)
         */
	public final void write(byte[] bytes, int off, int len)
			throws IOException {
		if (bytes != null) {
			// The buffer is drained once it reaches 15/16 of the requested size, for example 960
			// bytes of a 1024-byte buffer. Because the new data is appended after the check, one
			// large write can still grow the buffer beyond that size.
			if (buffer.size() >= (flushSize-(flushSize >> 4))) {
				// flush the contents of the buffer into the target stream
				super.write( buffer.data(), 0, buffer.size() );
				buffer.reset();
			}
			buffer.write(bytes, off, len);
		}
	}
	/* (non-Javadoc)
         * @see java.io.OutputStream#write(int)
         */
	public final void write(int b) throws IOException {
		if (buffer.size() >= (flushSize-(flushSize >> 4)) ) {
			// flush the contents of the buffer into the target stream
			super.write( buffer.data(), 0, buffer.size() );
			buffer.reset();
		}
		buffer.write(b);
	}

	/**
	 * Buffered bytes must reach the deflater before super.finish() writes the GZIP trailer, or
	 * they would be lost.
	 */
	public final void finish() throws IOException {
		// flush the remaining data
		super.write( buffer.data(), 0, buffer.size() );
		buffer.reset();
		super.finish();
	}
}
