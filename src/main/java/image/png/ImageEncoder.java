package image.png;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * The base encoder class for all encoder types.
 * @see image.png.RgbaEncoder
 * @see image.png.IndexedEncoder
 * @see image.png.IndexedAlphaEncoder
 */
abstract class ImageEncoder implements ImageConsumer {
	/**
	 * The image producer providing the image being encoded.
	 */
	private ImageProducer producer;
	/**
	 * Work stream used to hold the header data.
	 */
	protected ByteArrayOutputStream header;
	/**
	 * Work stream used to hold encoded image data.
	 */
	protected ByteArrayOutputStream body;
	/**
	 * The compressor used to compress buffered data.
	 */
	protected DeflaterOutputStream compressor;
	/**
	 * The deflater used (by the compressor) to compress data.
	 */
	protected Deflater deflater;
	/**
	 * The CRC32 calculator used to determine the trailing checksum
	 * for each chunk in the encoded stream.
	 */
	private CRC32 crc;
	/**
	 * The type of encoder.
	 */
	protected int colorType;
	/**
	 * Row filter buffer.
	 */
	protected byte[] row;
	/**
	 * Whether or not we are still consuming image data.
	 */
	private boolean producing;

	/**
	 * Initializes this encoder with the specified compression level.
	 * @param level The compression level to use.
	 */
	ImageEncoder(int level) {
		// Verify that the compression level is valid
		if (level < Deflater.DEFAULT_COMPRESSION || level > Deflater.BEST_COMPRESSION) {
			// The level must lie between -1 and 9, as accepted by Deflater.
			throw new IllegalArgumentException(
					ResourceStrings.StringTable.get(24700) + level);
		}
		header = new ByteArrayOutputStream();
		body = new ByteArrayOutputStream();
		deflater = new Deflater(level);
		crc = new CRC32();
	}

	/**
	 * Encodes the image.
	 * @param source The image to encode
	 * @param target The output stream to write the encoded image data to.
	 * @throws IOException An I/O error occured during processing.
	 */
	synchronized void encode(Image source, DataOutputStream target)
			throws IOException {
		if (source == null || target == null)
			return;
		body.reset();
		// The body buffer starts with its four-byte chunk type, followed by the compressed data.
		body.write(ResourceStrings.StringTable.get(24485).getBytes());
		deflater.reset();
		// The compressor is rebuilt on each encode because earlier calls finish the previous one.
		compressor = new DeflaterOutputStream(body, deflater);
		producing = true;
		// Retrieve the producer source associated with the image to encode
		producer = source.getSource();
		producer.startProduction(this);
		// This blocks until imageComplete clears producing and calls notifyAll. The wait() call
		// releases this lock so the producer can deliver pixels.
		while (producing == true) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt is logged and the wait goes on, so encoding cannot be cancelled
				// this way.
				e.printStackTrace();
			}
		}
		// The compressor must finish and flush all deflated bytes into body before the chunks are
		// written.
		compressor.finish();
		writeChunks(target);
	}

	/**
	 * Called to notify the consumer of the encoding of the dimensions of the
	 * image to be converted.
	 * @param width The width of the image to convert.
	 * @param height The height of the image to convert.
	 */
	public void setDimensions(int width, int height) {
		header.reset();
		try {
			DataOutputStream temp = new DataOutputStream(header);
			// The header layout after the tag is width, height, bit depth 8, colour type, then
			// compression, filter and interlace, all set to 0.
			temp.write(ResourceStrings.StringTable.get(24490).getBytes());
			temp.writeInt(width);
			temp.writeInt(height);
			temp.write(8);
			temp.write(this.colorType);
			temp.write(0);
			temp.write(0);
			temp.write(0);
		} catch (IOException ignore) {
		}
	}

	/**
	 * This member is provided to comply with the ImageConsumer interface.
	 */
	public final void setColorModel(ColorModel model) {}

	/**
	 * Writes the requested pixel data to this instance's internal
	 * buffers.
	 * @param x The X coordinate of the beginning of the pixel data.
	 * @param y The Y coordinate of the beginning of the pixel data.
	 * @param width The width of the pixel block.
	 * @param height The height of the pixel block.
	 * @param model The color model to use in conversion.
	 * @param pixels The source pixel data.
	 * @param offset An offset into the source data.
	 * @param scansize The scan lines to write during each pass.
	 */
	public abstract void setPixels(int x, int y, int width, int height,
			ColorModel model, int[] pixels, int offset, int scansize);

	/**
	 * Writes the requested pixel data where the ColorModel used to
	 * define the pixels uses indexed color data.
	 * @param x The X coordinate of the pixel data.
	 * @param y The Y coordinate of the pixel data.
	 * @param width The width of the pixel block.
	 * @param height The height of the pixel block.
	 * @param model The source model.
	 * @param pixels The pixels to write.
	 * @param offset An offset into the pixel block.
	 * @param scansize The number of pixels to write into a single scan.
	 */
	public void setPixels(int x, int y, int width, int height,
			ColorModel model, byte[] pixels, int offset, int scansize) {
		if (model == null || pixels == null)
			return;
		// Bytes are widened without sign extension, for example (byte)0xff becomes 255. These
		// values are palette indices, looked up in the model to give ARGB values.
		int[] temp = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++)
			temp[i] = model.getRGB(pixels[i] & 0xff);

		setPixels(x, y, width, height, ColorModel.getRGBdefault(), temp, offset, scansize);
	}

	/**
	 * This member is provided to comply with the ImageConsumer interface.
	 */
	public final void setHints(int hintflags) {}

	/**
	 * This member is provided to comply with the ImageConsumer interface.
	 */
	public final void setProperties(Hashtable props) {}

	/**
	 * Called when the image has been delivered; detaches from the
	 * producer and wakes the waiting encoder.
	 */
	public final synchronized void imageComplete(int status) {
		// This detaches from the producer before waking encode, so no further callbacks arrive for
		// this image.
		producer.removeConsumer(this);
		producing = false;
		notifyAll();
	}

	/**
	 * Writes the necessary encoded image data chunks to the target output stream.
	 * @param target The output stream to write the encoded image data to.
	 * @throws IOException An I/O error occured during processing.
	 */
	protected void writeChunks(DataOutputStream target) throws IOException {
		writeChunk(header, target);
		writeChunk(body, target);
	}

	/**
	 * Writes the specified buffer as a chunk in the target stream.
	 * @param buffer The buffer to write to the output stream.
	 * @param target The output stream to write to.
	 * @throws IOException An error occured writing to the target stream.
	 */
	protected final void writeChunk(ByteArrayOutputStream buffer,
			DataOutputStream target) throws IOException {
		if (buffer == null || target == null)
			return;
		// The size of the buffer is written, not including the
		// chunk type information
		target.writeInt(buffer.size() - 4);
		byte[] data = buffer.toByteArray();
		target.write(data);
		// Reset the CRC calculator
		crc.reset();
		// Checksum the data and append the value
		crc.update(data);
		target.writeInt((int) crc.getValue());
	}
}
