package I;

import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * Writes packed int pixels as three bytes per pixel in red, green, blue order.
 */
public class RgbPngWriter extends BasePngWriter {
	// Constructors
	
	RgbPngWriter (int level) { 
		super (level); 
		this.colorType = PNG_COLORTYPE_RGB;
	}
	
	// Public Instance Methods

	public void setPixels (int x, int y, int width, int height,
						   ColorModel model, int pixels[], int offset, int scanSize) {
		// Check arguments
		if (model == null || pixels == null)
			return;
		
		// Ensure data buffer is large enough
		if (rowBuffer == null || rowBuffer.length < (scanSize * 3) + 1)
			rowBuffer = new byte[(scanSize * 3) + 1];
		
		// Determine number of rows to process
		int rows = pixels.length / scanSize;
		
		// Process pixels
		for (int l=0, idx2=0; l < rows; l++) {
			// Filter byte
			int idx1 = 0;
			// Rows are a filter byte plus three bytes per pixel: scanSize 10 gives 31 bytes.
			rowBuffer[idx1] = PNG_FILTER_NONE;
			idx1++;
			
			// RGB values
			for (int i=0; i < scanSize; i++) {
				rowBuffer[idx1] = (byte) ((pixels[idx2] >> 16) & 0xFF);
				rowBuffer[idx1+1] = (byte) ((pixels[idx2] >> 8) & 0xFF);
				rowBuffer[idx1+2] = (byte) ((pixels[idx2]) & 0xFF);
				idx1 += 3;
				idx2++;
			}
			
			// Encode the row
			try {
				deflaterOut.write (rowBuffer, 0, (scanSize * 3) + 1);
			} catch (IOException e) {}
		}
	}
}
