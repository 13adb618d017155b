package I;

import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * Same as the RGB writer but appends alpha after blue, four bytes per pixel.
 */
public class RgbaPngWriter extends RgbPngWriter {
	// Constructors
	
	RgbaPngWriter (int level) {
		super(level);
		this.colorType = PNG_COLORTYPE_RGB_ALPHA;
	}
	
	// Public Instance Methods
	
	public final void setPixels (int x, int y, int width, int height,
								 ColorModel model, int pixels[], int offset, int scanSize) {
		// Check arguments
		if (model == null || pixels == null)
			return;
		
		// Ensure data buffer is large enough
		if (rowBuffer == null || rowBuffer.length < (scanSize * 4) + 1)
			rowBuffer = new byte[(scanSize * 4) + 1];
		
		// Determine number of rows to process
		int rows = pixels.length / scanSize;
		
		// Process pixels
		for (int l=0, idx2=0; l < rows; l++) {
			// Filter byte
			int idx1 = 0;
			// Every row starts with a filter-type byte; rows here are scanSize*4+1 bytes, e.g. 41
			// for scanSize 10.
			rowBuffer[idx1] = PNG_FILTER_NONE;
			idx1++;
			
			// RGBA values
			for (int i=0; i < scanSize; i++) {
				rowBuffer[idx1] = (byte) ((pixels[idx2] >> 16) & 0xFF);
				rowBuffer[idx1+1] = (byte) ((pixels[idx2] >> 8) & 0xFF);
				rowBuffer[idx1+2] = (byte) ((pixels[idx2]) & 0xFF);
				// Alpha comes from the top byte of the packed int and is written last.
				rowBuffer[idx1+3] = (byte) ((pixels[idx2] >> 24) & 0xFF);
				idx1 += 4;
				idx2++;
			}
			
			// Encode the row
			try {
				deflaterOut.write (rowBuffer, 0, (scanSize * 4) + 1);
			} catch (IOException e) {}
		}
	}
}
