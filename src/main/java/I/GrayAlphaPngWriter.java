package I;

import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * Reuses the grayscale header code but with the gray-plus-alpha color type and four bytes per
 * pixel.
 */
public class GrayAlphaPngWriter extends GrayscalePngWriter {
	// Constructors
	
	GrayAlphaPngWriter (int level) {
		super(level);
		this.colorType = PNG_COLORTYPE_GRAYSCALE_ALPHA;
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
			rowBuffer[idx1] = PNG_FILTER_NONE;
			idx1++;
			
			// RGBA values
			for (int i=0; i < scanSize; i++) {
				// Alpha is 0 to 255, so a % 256 is the alpha itself and a / 256 is always 0.
				int a = (pixels[idx2] >> 24) & 0xFF;
				int r = (pixels[idx2] >> 16) & 0xFF;
				int g = (pixels[idx2] >> 8) & 0xFF;
				int b = (pixels[idx2] & 0xFF);
				
				if (r == g && r == b) 
					rowBuffer[idx1] = (byte) r;
				else 
					rowBuffer[idx1] = (byte) ((r * 0.3) + (g * 0.59) + (b * 0.11));
				
				// Byte idx1+1 is never written in this loop.
				rowBuffer[idx1+2] = (byte) (a % 256);
				rowBuffer[idx1+3] = (byte) (a / 256);
				idx1 += 4;
				idx2++;
			}
			
			// Encode the row
			try {
				// Rows are a filter byte plus four bytes per pixel: scanSize 10 gives 41 bytes.
				deflaterOut.write (rowBuffer, 0, (scanSize * 4) + 1);
			} catch (IOException e) {}
		}
	}
}
