package image.png;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The IndexedAlphaEncoder class is used to encode PNG files where the palette has a full
 * alpha channel.
 */
public class IndexedAlphaEncoder extends IndexedEncoder {
	/**
	 * The alpha values for the palette entries.
	 */
	protected ByteArrayOutputStream alphas = new ByteArrayOutputStream();
	/**
	 * Whether or not the writing of the image data has
	 * started.
	 */
	private boolean alphaStarted;

	/**
	 * The type value of 5 is only stored in the field. setDimensions below always writes colour
	 * type 3 to the header.
	 */
	IndexedAlphaEncoder(int level) {
		super(level);
		this.colorType = 5;
	}

	/**
	 * Encodes the image.
	 * @param source The image to encode
	 * @param target The output stream to write the encoded image data to.
	 * @throws IOException An I/O error occured during processing.
	 */
	final synchronized void encode(Image source, DataOutputStream target)
			throws IOException {
		// The alpha chunk buffer starts with its four-byte type tag, which writeChunk later
		// subtracts from the length.
		alphas.reset();
		alphas.write(ResourceStrings.StringTable.get(24722).getBytes());
		alphaStarted = false;
		super.encode(source, target);
	}

	/**
	 * Writes the necessary encoded image data chunks to the target output stream.
	 * @param target The output stream to write the encoded image data to.
	 * @throws IOException An I/O error occured during processing.
	 */
	protected final void writeChunks(DataOutputStream target)
			throws IOException {
		writeChunk(header, target);
		writeChunk(paletteData, target);
		// The alpha chunk must come after the palette and before the image data.
		writeChunk(alphas, target);
		writeChunk(body, target);
	}

	/**
	 * Called to notify the consumer of the encoding of the dimensions of the
	 * image to be converted.
	 * @param width The width of the image to convert.
	 * @param height The height of the image to convert.
	 */
	public final void setDimensions(int width, int height) {
		header.reset();
		try {
			DataOutputStream temp = new DataOutputStream(header);
			temp.write(ResourceStrings.StringTable.get(24490).getBytes());
			temp.writeInt(width);
			temp.writeInt(height);
			temp.write(8);
			temp.write(3); // Use indexed colors
			temp.write(0);
			temp.write(0);
			temp.write(0);
		} catch (IOException ignore) {
		}
	}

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
	public final void setPixels(int x, int y, int width, int height,
			ColorModel model, int[] pixels, int offset, int scansize) {
		if (model == null || pixels == null)
			return;
		int scan, i, j;
		if (paletteWritten == false) {
			buildPalette();
			paletteWritten = true;
		}
		if (alphaStarted == false) {
			// Palette entry 0 receives the only explicit alpha of zero, so transparent pixels
			// written as index 0 become invisible. Entries without an alpha byte stay opaque.
			alphas.write(0);
			alphaStarted = true;
		}
		int scans = pixels.length / scansize;
		int pixelStart = 0;
		for (i = 0; i < scans; i++) {
			// Each row is one filter byte followed by one palette index per pixel.
			if (row == null || row.length < (scansize + 1)) {
				row = new byte[scansize + 1];
			}
			// Set the filter type for this scan line
			row[0] = 0;
			for (scan = 1, j = 0; j < scansize; j++, pixelStart++) {
				// Fully transparent pixels use palette entry 0, the only
				// entry given a zero alpha value.
				if (model.getAlpha(pixels[pixelStart]) == 0) {
					row[scan] = 0;
				} else {
					// mapPixel writes to row[scan], because it adds 1 to its column argument.
					mapPixel(model, pixels[pixelStart], scan - 1);
				}
				scan++;
			}

			try {
				compressor.write(row, 0, scansize + 1);
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Writes the requested pixel data where the source color model uses
	 * indexed colors.
	 * @param x The X coordinate of the pixel block.
	 * @param y The Y coordinate of the pixel block.
	 * @param width The width of the pixel block.
	 * @param height The height of the pixel block.
	 * @param model The color model to use in conversion.
	 * @param pixels The source pixel data.
	 * @param offset An offset into the source data.
	 * @param scansize The scan lines to write during each pass.
	 */
	public final void setPixels(int x, int y, int width, int height,
			ColorModel model, byte[] pixels, int offset, int scansize) {
		if (model == null || pixels == null)
			return;
		// Byte pixels of any other color model are converted to RGB and mapped as int pixels.
		if (!(model instanceof IndexColorModel)) {
			super.setPixels(x, y, width, height, model, pixels, offset, scansize);
			return;
		}
		if (paletteWritten == false) {
			// This local array shadows the field of the same name, which is reached through
			// this.alphas.
			byte[] alphas = new byte[256];
			byte[] reds = new byte[256];
			byte[] greens = new byte[256];
			byte[] blues = new byte[256];

			((IndexColorModel) model).getAlphas(alphas);
			((IndexColorModel) model).getReds(reds);
			((IndexColorModel) model).getGreens(greens);
			((IndexColorModel) model).getBlues(blues);

			// All 256 entries are written even when the model has fewer. Arrays filled only partly
			// by the model leave zero entries at the end.
			for (int i = 0; i < 256; i++) {
				paletteData.write(reds[i]);
				paletteData.write(greens[i]);
				paletteData.write(blues[i]);

				this.alphas.write(alphas[i]);
			}
			paletteWritten = true;
		}

		try {
			// One filter byte is written before each row of the block.
			for (int r = 0; r < height; r++) {
				compressor.write(0);
				compressor.write(pixels, offset + r * scansize, width);
			}
		} catch (IOException ignore) {
		}
	}
}
