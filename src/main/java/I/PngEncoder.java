/*
 * Writes an AWT Image as a PNG stream. The constructor picks a writer subclass from the type code.
 * write then emits the fixed signature, lets that writer encode its chunks, and appends a fixed
 * end chunk. One writer is created per encoder and is reused by every synchronized write call.
 */
package I;

import java.awt.Image;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

public class PngEncoder {
	// Properties
	
	private static final byte[] PNG_SIGNATURE = { -119, 80, 78, 71, 13, 10, 26, 10 };
	private static final byte[] IEND_CHUNK = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	private int type, level;
	private BasePngWriter writer;
	
	// Constructors
	
	public PngEncoder() {
		this (BasePngWriter.TYPE_RGB);
	}
	
	public PngEncoder (int type) {
		// DEFAULT_COMPRESSION is -1, the one level outside 0 to 9 that the writer constructors
		// accept; any other out-of-range level throws IllegalArgumentException.
		this (type, Deflater.DEFAULT_COMPRESSION);
	}
	
	public PngEncoder(int type, int level) {
		this.level = level;
		createWriter (type, level);		
	}
	
	// Private Instance Methods
	
	private void createWriter (int type, int level) {
		this.type = type;
		switch (type) {
			case BasePngWriter.TYPE_RGB:
				this.writer = new RgbPngWriter (level);
				break;
				
			case BasePngWriter.TYPE_RGBA:
				this.writer = new RgbaPngWriter (level);
				break;
				
			case BasePngWriter.TYPE_GRAYSCALE:
				this.writer = new GrayscalePngWriter (level);
				break;
				
			case BasePngWriter.TYPE_GRAY_ALPHA:
				this.writer = new GrayAlphaPngWriter (level);
				break;
				
			case BasePngWriter.TYPE_PALETTE:
				this.writer = new PalettePngWriter (level);
				break;
				
			case BasePngWriter.TYPE_ALPHA_PALETTE:
				this.writer = new AlphaPalettePngWriter (level);
				break;
				
			// An unrecognized type code throws here, so no encoder is ever built without a writer.
			default:
				throw new IllegalArgumentException (Strings.decode (591));
		}
	}
	
	// Public Class Methods
	
	public static final String version() {
		return Strings.decode(587);
	}
	
	public static final void main(String args[]) {
		System.out.println(Strings.decode(530) + PngEncoder.version());
		System.out.println(Strings.decode(547));
	}
	
	// Public Instance Methods
	
	public final synchronized void write (Image image, OutputStream ostream) throws IOException {
		// Check arguments
		if (image == null || image.getSource() == null || ostream == null) 
			return;
		
		// Write the file signature
		ostream.write (PNG_SIGNATURE);
		
		// Write the image		
		writer.encode (image, new DataOutputStream (ostream));
		
		// Write the end chunk
		ostream.write (IEND_CHUNK);
	}
}
