package image.png;

import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * The RgbEncoder is used to save TrueColor images without an alpha channel.
 */
public class RgbEncoder extends ImageEncoder {
	/**
	 * Colour type 2 means 8-bit RGB with no alpha.
	 */
	RgbEncoder(int level) {
		super(level);
		this.colorType = 2;
	}

	/**
	 * Writes the specified block of pixels to the compressor stream.
	 * @param x The X coordinate to start saving pixel data from.
	 * @param y The Y coordinate to start saving pixel data from.
	 * @param width The width of the block of pixels.
	 * @param height The height of the block of pixels.
	 * @param model The source model to use in conversion.
	 * @param pixels The pixel data. The first element of the array indicates
	 *               the upper-leftmost pixel.
	 * @param offset An offset in the buffer, if necessary.
	 * @param scansize The size of the scan.
	 */
	public void setPixels(int x, int y, int width, int height,
			ColorModel model, int[] pixels, int offset, int scansize) {
		if (model == null || pixels == null)
			return;
		int scan, i, j;
		// Each row is one filter byte followed by three bytes per pixel.
		if (row == null || row.length < (scansize * 3 + 1)) {
			row = new byte[scansize * 3 + 1];
		}
		int scans = pixels.length / scansize;
		int pixelStart = 0;
		for (i = 0; i < scans; i++) {
			// Set the filter type for this scan line
			row[0] = 0;
			for (scan = 1, j = 0; j < scansize; j++, pixelStart++) {
				// The bytes are unpacked from the model's RGB value in the order R, G, B, and alpha is
				// dropped.
				int argb = model.getRGB(pixels[pixelStart]);
				row[scan++] = (byte) ((argb >> 16) & 0xff);
				row[scan++] = (byte) ((argb >> 8) & 0xff);
				row[scan++] = (byte) (argb & 0xff);
			}

			try {
				compressor.write(row, 0, scansize * 3 + 1);
			} catch (IOException ignore) {
			}
		}
	}
}
