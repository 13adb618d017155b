package I;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Palette writer that also emits a per-entry alpha table as an extra chunk between the palette and
 * the image data.
 */
public class AlphaPalettePngWriter extends PalettePngWriter {
	// Properties
	
	protected ByteArrayOutputStream alphas = new ByteArrayOutputStream();
	private boolean alphaWritten;
	
	// Constructors
	
	AlphaPalettePngWriter (int level) {
		super (level);
		this.colorType = PNG_COLORTYPE_PALETTE_ALPHA;
	}
	
	// Package Methods
	
	final synchronized void encode (Image image, DataOutputStream ostream) throws IOException {
		// The alpha chunk buffer is cleared and re-prefixed before each image so alphas from an
		// earlier image are not carried over.
		this.alphas.reset();
		alphas.write (Strings.decode(757).getBytes());
		// Cleared before super.encode so the first setPixels call of this image sets up the alpha
		// table again.
		alphaWritten = false;
		super.encode (image, ostream);
	}
	
	// Protected Instance Methods
	
	protected final void writeChunks (DataOutputStream dos) throws IOException {
		// Header, palette, alphas, image data
		this.writeChunk (header, dos);
		this.writeChunk (palette, dos);
		// Chunk order is fixed: header, palette, alphas, then image data.
		this.writeChunk (alphas, dos);
		this.writeChunk (imageData, dos);
	}
	
	// Public Instance Methods
	
	public final void setDimensions (int width, int height) {
		// Determine color type and depth
		int colorType = PNG_COLORTYPE_PALETTE;
		// One byte per pixel holds a palette index, so the depth stays at 8.
		int bitDepth = 8;
		
		// Write the header chunk
		header.reset();
		try {
			DataOutputStream dos = new DataOutputStream (header);
			dos.write (Strings.decode(525).getBytes());
			dos.writeInt (width);					// Image width
			dos.writeInt (height);					// Image height
			dos.write (bitDepth);					// Bit depth
			dos.write (colorType);					// Color type
			dos.write (0);							// Compression method
			dos.write (0);							// Filter method
			dos.write (0);							// Interlace method
		} catch (IOException e) {}
	}
	
	public final void setPixels (int x, int y, int width, int height,
						   ColorModel model, int pixels[], int offset, int scanSize) {
		// Check arguments
		if (model == null || pixels == null)
			return;
		
		// Build the palette if necessary
		if (!paletteWritten) {
			// The built-in palette is used for int pixels, so it is built once per image on the
			// first call.
			buildPalette();
			paletteWritten = true;
		}
		
		// Initialize the alpha table
		if (!alphaWritten) {
			// Only one alpha entry is written, for index 0, so index 0 is the entry that fully
			// transparent pixels map to below.
			alphas.write(0);
			alphaWritten = true;
		}
		
		// Determine number of rows to process
		int rows = pixels.length / scanSize;
		
		// Process pixels
		for (int idx1=0, l=0; l < rows; l++) {	
			// Ensure data buffer is large enough
			if (rowBuffer == null || rowBuffer.length < (scanSize + 1))
				rowBuffer = new byte[scanSize + 1];
			
			// Filter byte
			rowBuffer[0] = PNG_FILTER_NONE;
			
			// Process the columns
			for (int i=0; i < scanSize; i++) {
				// Fully transparent pixels go to index 0 whatever their color; others are matched
				// to the built palette.
				if (model.getAlpha (pixels[idx1]) == 0) 
					rowBuffer[i+1] = 0;
				else 
					writePixel (model, pixels[idx1], i);
				
				idx1++;
			}
			
			// Encode the row
			try {
				deflaterOut.write (rowBuffer, 0, scanSize + 1);
			} catch (IOException e) {}
		}
	}
	
	public final void setPixels (int x, int y, int width, int height,
								 ColorModel model, byte pixels[], int offset, int scanSize) {
		// Check arguments
		if (model == null || pixels == null)
			return;
		
		// Byte pixels of any other color model are converted to RGB and mapped as int pixels
		if (!(model instanceof IndexColorModel)) {
			super.setPixels (x, y, width, height, model, pixels, offset, scanSize);
			return;
		}
		
		// Build palette if necessary
		if (!paletteWritten) {
			// The model's full 256-entry tables are copied, so the palette always has 256 entries
			// here.
			byte reds[] = new byte [256],
			greens[] = new byte [256],
			blues[] = new byte [256],
			alphaVals[] = new byte [256];
			
			((IndexColorModel)model).getAlphas (alphaVals);
			((IndexColorModel)model).getReds (greens);
			((IndexColorModel)model).getGreens (blues);
			((IndexColorModel)model).getBlues (reds);
			
			// Each palette entry is three bytes plus one alpha byte, written in index order so the
			// two tables line up.
			for (int i=0; i < 256; i++) {
				palette.write (greens[i]);
				palette.write (blues[i]);
				palette.write (reds[i]);
				this.alphas.write (alphaVals[i]);
			}
			
			paletteWritten = true;
		}
		
		// Encode the data
		try {
			// A filter byte precedes each row of this block; the bytes are written
			// unchanged as palette indices.
			for (int r = 0; r < height; r++) {
				deflaterOut.write(0);
				deflaterOut.write(pixels, offset + r * scanSize, width);
			}
		} catch (IOException e) {}
	}
}
