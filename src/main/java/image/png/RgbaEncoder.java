package image.png;

import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * The RGBA class is used to encode true-color PNG files with
 * an alpha channel.
 */
public class RgbaEncoder extends RgbEncoder {
	/**
	 * Initializes the encoder with the number of channels necessary
	 * for transparency support.
	 * @param level The compression level to use.
	 */
	RgbaEncoder(int level) {
		// Colour type 6 makes the header describe 8-bit RGBA samples.
		super(level);
		this.colorType = 6;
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
	public final void setPixels( int x, int y, int width, int height,
		ColorModel model, int[] pixels, int offset, int scansize ) {
		if ( model == null || pixels == null )
			return;
		int scan, i, j;
		// Each scan line holds one filter byte followed by four bytes per pixel, for example 10
		// pixels take 41 bytes.
		if ( row == null || row.length < ( scansize*4 + 1 ) ) {
			row = new byte[ scansize*4 + 1 ];
		}
		// The whole array is treated as packed rows that start at index 0. The offset, x and y
		// arguments are ignored, and any trailing partial row is dropped.
		int scans = pixels.length/scansize;
		int pixelStart = 0;
		for ( i = 0; i < scans; i++ ) {
			// Set the filter type for this scan line
			row[0] = 0;
			for ( scan = 1, j = 0; j < scansize; j++, pixelStart++ ) {
				// The samples are written as R, G, B, then alpha, taken from the model's ARGB value.
				int argb = model.getRGB( pixels[pixelStart] );
				row[scan++] = (byte) ( ( argb >> 16 ) & 0xff );
				row[scan++] = (byte) ( ( argb >> 8 ) & 0xff );
				row[scan++] = (byte) ( argb & 0xff );
				row[scan++] = (byte) ( ( argb >> 24 ) & 0xff );
			}

			// Write errors are swallowed because ImageConsumer callbacks cannot throw IOException.
			try {
				compressor.write(row, 0, scansize*4 + 1 );
			} catch ( IOException ignore ) {}
		}
	}
}
