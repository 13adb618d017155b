package I;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Maps each pixel to a fixed built-in palette, or copies the palette of an IndexColorModel when
 * given byte pixels.
 */
public class PalettePngWriter extends BasePngWriter {
	// Properties
	
	private ColorHashTable colorMap = new ColorHashTable (this);
	protected ByteArrayOutputStream palette = new ByteArrayOutputStream();
	protected boolean paletteWritten;
	
	// Constructors
	
	PalettePngWriter (int level) {
		super (level);
		this.colorType = PNG_COLORTYPE_PALETTE;
	}
	
	// Package Methods
	
	synchronized void encode (Image image, DataOutputStream ostream) throws IOException {
		this.palette.reset();
		palette.write (Strings.decode(762).getBytes());
		// Reset per image so the palette is rebuilt or recopied for every encode.
		paletteWritten = false;
		super.encode (image, ostream);
	}
	
	// Protected Instance Methods
	
	protected void writeChunks (DataOutputStream dos) throws IOException {
		// Header, palette, image data
		this.writeChunk (header, dos);
		// The palette chunk must sit between the header and the image data.
		this.writeChunk (palette, dos);
		this.writeChunk (imageData, dos);
	}
	
	/**
	 * Palette layout: 3 white entries, then non-gray colors, then a gray ramp; writePixel looks
	 * colors up by the same packed values.
	 */
	protected final void buildPalette() {
		// Begin the palette with three white entries
		
		int val = 16777215, idx = 0;
		for (; idx < 3; idx++) {
			palette.write(255);
			palette.write(255);
			palette.write(255);
			// All three white entries use one key, so the map keeps only the last index, 2.
			this.colorMap.put(val, idx);
		}
		
		// Add the non-gray colors whose components step by 41 from 50 to 255
		
		for (int r=50; r <= 255; r += (205 / 5)) {
			for (int g=50; g <= 255; g += (205 / 5)) {
				for (int b=50; b <= 255; b += (205 / 5)) {
					// Bypass grays
					if (r == g && r == b) continue;
					
					val = (r << 16) | (g << 8) | b;
					palette.write((byte) r);
					palette.write((byte) g);
					palette.write((byte) b);
					this.colorMap.put(val, idx);
					idx++;
				}
			}
		}
		
		// Fill the rest with a ramp of grays
		
		for (int i=0; i < 256; i += 6) {
			val = (i << 16) | (i << 8) | i;
			palette.write(i);
			palette.write(i);
			palette.write(i);
			this.colorMap.put(val, idx);
			idx++;
		}
	}
	
	// Public Instance Methods
	
	public void setPixels (int x, int y, int width, int height,
						   ColorModel model, int pixels[], int offset, int scanSize) {
		// Check arguments
		if (model == null || pixels == null)
			return;
		
		// Build palette if necessary
		if (!paletteWritten) {
			buildPalette();
			paletteWritten = true;
		}
		
		// Initialize the data buffer
		if (rowBuffer == null || rowBuffer.length < (scanSize + 1))
			rowBuffer = new byte[scanSize + 1];
		
		// Determine number of rows to process
		int rows = pixels.length / scanSize;
		
		// Process pixels
		for (int l=0, idx=0; l < rows; l++) {	
			// Filter byte
			rowBuffer[0] = PNG_FILTER_NONE;	
			
			// Write pixels (column by column)
			for (int i=0; i < scanSize; i++) {
				// Fills rowBuffer[i+1] with the palette index for this pixel.
				this.writePixel (model, pixels[idx], i);
				idx++;
			}
			
			// Encode the row
			try {
				deflaterOut.write (rowBuffer, 0, scanSize + 1);
			} catch (IOException e) {}
		}
	}
	
	/**
	 * A pixel counts as a bright color if two channels differ by at least 24 and one channel is at
	 * least 50; otherwise it is treated as gray.
	 */
	protected final void writePixel (ColorModel model, int rgb, int pos) {
		// Determine whether the tuple represents a bright (definitely non-gray) color 
		// or another type of color
		
		int r=(rgb >> 16) & 0xFF, g=(rgb >> 8) & 0xFF, b=(rgb & 0xFF), _r, _g, _b, val;
		if (Math.max (Math.max ((float)Math.abs (r-g), (float)Math.abs (r-b)), 
						 		   Math.abs (b-g)) >= 24.0f && (r >= 50 || g >= 50 || b >= 50)) {
			// Bright, non-gray color
			_r = (int) (Math.round  ((double)(r-50) / (double)(205 / 5)) * (205 / 5)) + 50;
			_g = (int) (Math.round ((double)(g-50) / (double)(205 / 5)) * (205 / 5)) + 50;
			_b = (int) (Math.round ((double)(b-50) / (double)(205 / 5)) * (205 / 5)) + 50;
			// Channels below 50 would round under the grid, so they are clamped to 50.
			_r = Math.max (_r, 50);
			_g = Math.max (_g, 50);
			_b = Math.max (_b, 50);
			val = (_r << 16) | (_g << 8) | _b;
		} else {
			// Gray to light gray color
			b = (int) ((r * 0.3) + (g * 0.59) + (b * 0.11)); 
			// Rounds to the nearest multiple of 6 and clamps to 6 to 252, so 0 maps to 6; e.g. 100
			// becomes 102.
			_b = (int) (Math.round ((double)b / 6.0) * 6);
			_b = Math.min (Math.max (_b, 6), 252);
			val = (_b << 8) | (_b << 16) | _b;
		}
		
		 // Assign the pixel to the palette color
		int index = this.colorMap.get(val);
		// Only the cube's grays are missing from the map; a color that rounds to one of them takes
		// the nearest entry of the gray ramp.
		if (index >= 0) {
			rowBuffer[pos+1] = (byte) index;
		} else {
			_b = Math.min ((int) Math.round (_r / 6.0) * 6, 252);
			rowBuffer[pos+1] = (byte) this.colorMap.get ((_b << 16) | (_b << 8) | _b);
		}
	}
	
	public void setPixels (int x, int y, int width, int height,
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
			byte rgb[][] = new byte[3][256];
			((IndexColorModel)model).getReds (rgb[0]);
			((IndexColorModel)model).getGreens (rgb[1]);
			((IndexColorModel)model).getBlues (rgb[2]);
			
			// Always copies 256 entries, whatever the model's map size.
			for (int i=0; i < 256; i++) {
				palette.write (rgb[0][i]);
				palette.write (rgb[1][i]);
				palette.write (rgb[2][i]);
			}
			
			paletteWritten = true;
		}
		
		// Encode the data
		try {
			// A filter byte precedes each row of this block; the bytes are written unchanged as
			// palette indices.
			for (int r = 0; r < height; r++) {
				deflaterOut.write(0);
				deflaterOut.write(pixels, offset + r * scanSize, width);
			}
		} catch (IOException e) {}
	}
}
