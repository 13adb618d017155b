package I;

import java.awt.image.ColorModel;
import java.io.DataOutputStream;
import java.io.IOException;

public class GrayscalePngWriter extends BasePngWriter {
	// Constructors
	
	GrayscalePngWriter (int level) {
		super (level);
		this.colorType = PNG_COLORTYPE_GRAYSCALE;
	}
	
	// Public Instance Methods
	
	public final void setDimensions (int width, int height) {
		// Determine depth
		int bitDepth = 16;
		
		// Write the header chunk
		header.reset();
		try {
			DataOutputStream dos = new DataOutputStream (header);
			// Header bytes: 4 decoded leading bytes, then 4+4 for the sizes and 5 single bytes;
			// writeChunk treats the first 4 bytes as outside the length.
			dos.write (Strings.decode(525).getBytes());
			dos.writeInt (width);					// Image width
			dos.writeInt (height);					// Image height
			dos.write (bitDepth);					// Bit depth
			dos.write (this.colorType);				// Color type
			dos.write (0);							// Compression method
			dos.write (0);							// Filter method
			dos.write (0);							// Interlace method
		} catch (IOException e) {}
	}

	/**
	 * Each row is a filter byte followed by two bytes per pixel, so the row length is
	 * width*2+1; for width 10 that is 21 bytes.
	 */
	public void setPixels (int x, int y, int width, int height,
						   ColorModel model, int pixels[], int offset, int scanSize) {
		// Check arguments
		if (model == null || pixels == null)
			return;
		
		// Ensure data buffer is large enough
		if (rowBuffer == null || rowBuffer.length < (width * 2) + 1)
			rowBuffer = new byte[(width * 2) + 1];
		
		// Determine number of rows to process
		int rows = height;
		
		// Process pixels
		for (int l=0, idx2=offset; l < rows; l++, idx2 += scanSize - width) {	
			// Filter byte
			int idx1 = 0;
			rowBuffer[idx1] = PNG_FILTER_NONE;
			idx1++;
			
			// RGB values
			for (int i=0; i < width; i++) {
				// Alpha in the top byte is ignored here.
				int r = (pixels[idx2] >> 16) & 0xFF;
				int g = (pixels[idx2] >> 8) & 0xFF;
				int b = (pixels[idx2] & 0xFF);
				
				// Equal channels are copied as-is so pure grays do not drift from rounding the
				// weighted sum.
				if (r == g && r == b) 
					rowBuffer[idx1] = (byte) r;
				else 
					rowBuffer[idx1] = (byte) ((r * 0.3) + (g * 0.59) + (b * 0.11));
				
				// Only the first byte of each two-byte slot is set; the second keeps whatever the
				// buffer held.
				idx1 += 2;
				idx2++;
			}
			
			// Encode the row
			try {
				deflaterOut.write (rowBuffer, 0, (width * 2) + 1);
			} catch (IOException e) {}
		}
	}
}
