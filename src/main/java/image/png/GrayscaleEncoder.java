package image.png;

import java.awt.image.ColorModel;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The GrayscaleEncoder class is used to encode original PNG
 * grayscale files.
 */
public class GrayscaleEncoder extends ImageEncoder {
	/**
	 * Colour type 0 is plain grayscale with no alpha.
	 */
	GrayscaleEncoder(int level) {
		super(level);
		this.colorType = 0;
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
			// The bit depth is 16, so each pixel takes two bytes.
			temp.write(16);
			temp.write(this.colorType);
			temp.write(0);
			temp.write(0);
			temp.write(0);
		} catch (IOException ignore) {
		}
	}

	public void setPixels(int x, int y, int width, int height,
			ColorModel model, int[] pixels, int offset, int scansize) {
		if (model == null || pixels == null)
			return;
		int scan, i, j;
		// Each row holds one filter byte plus two bytes per pixel.
		if (row == null || row.length < (scansize * 2 + 1)) {
			row = new byte[scansize * 2 + 1];
		}
		int scans = pixels.length / scansize;
		int pixelStart = 0;
		int luminance;
		for (i = 0; i < scans; i++) {
			// Set the filter type for this scan line
			row[0] = 0;
			for (scan = 1, j = 0; j < scansize; j++, pixelStart++) {
				int red = model.getRed(pixels[pixelStart]);
				int green = model.getGreen(pixels[pixelStart]);
				int blue = model.getBlue(pixels[pixelStart]);
				// Calculate the weighted average
				if (red == green && red == blue) {
					// Exact grays keep their value without rounding. Both branches store only the
					// high byte of the 16-bit sample.
					row[scan] = (byte) red;
				}
				else {
					// These are the standard luma weights. For example, (255,0,0) gives 76.
					luminance = (int) ((red * .3) + (green * .59) + (blue * .11));
					row[scan] = (byte) luminance;
				}
				// The low byte of each sample is never written, so it keeps the value of the
				// freshly allocated array, which is zero.
				scan += 2;
			}

			try {
				compressor.write(row, 0, scansize * 2 + 1);
			} catch (IOException ignore) {
			}
		}
	}
}
