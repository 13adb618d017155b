package I;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * ImageConsumer that gathers pixels into a deflated image-data buffer and writes header and data
 * as length-prefixed chunks with a CRC.
 */
abstract class BasePngWriter implements ImageConsumer {
	// Writer types
	
	static final int TYPE_GRAYSCALE = 0, TYPE_RGB = 2, TYPE_PALETTE = 3,
			TYPE_GRAY_ALPHA = 4, TYPE_ALPHA_PALETTE = 5, TYPE_RGBA = 6;
	
	// Color types
	
	protected static final int PNG_COLORTYPE_GRAYSCALE = 0, PNG_COLORTYPE_RGB = 2,
			PNG_COLORTYPE_PALETTE = 3, PNG_COLORTYPE_GRAYSCALE_ALPHA = 4,
			PNG_COLORTYPE_PALETTE_ALPHA = 5, PNG_COLORTYPE_RGB_ALPHA = 6;
	
	// Row filter
	
	protected static final byte PNG_FILTER_NONE = 0;
	
	// Properties
	
	private ImageProducer producer;
	/**
	 * Each chunk buffer starts with 4 decoded bytes that are counted in the CRC but not in the
	 * written length.
	 */
	protected ByteArrayOutputStream header, imageData;
	protected DeflaterOutputStream deflaterOut;
	protected Deflater deflater;
	private CRC32 crc;
	protected int colorType;
	protected byte rowBuffer[];
	private boolean producing;
	
	// Constructors
	
	BasePngWriter (int level) {
		// Check arguments
		if (level < -1 || level > 9)
			throw new IllegalArgumentException (Strings.decode(735) + level);
		
		// Initialize properties
		this.header = new ByteArrayOutputStream();
		this.imageData = new ByteArrayOutputStream();
		// Deflater takes levels -1 to 9, matching the range check above.
		this.deflater = new Deflater (level);
		this.crc = new CRC32();
	}
	
	// Package Methods
	
	synchronized void encode (Image image, DataOutputStream os) throws IOException {
		// Check arguments
		if (image == null || os == null) 
			return;
		
		// Begin image data
		imageData.reset();
		// The data buffer is cleared and re-prefixed each time so bytes from an earlier image are
		// not carried over.
		imageData.write (Strings.decode(520).getBytes());
		
		// Reset deflater
		deflater.reset();
		// A new stream on the reset deflater is needed per image because finish() ends the
		// previous one.
		deflaterOut = new DeflaterOutputStream (imageData, deflater);
		
		// Encode the image
		this.producing = true;
		this.producer = image.getSource();
		// Production may run on another thread; the loop below blocks until imageComplete clears
		// producing.
		this.producer.startProduction (this);
		while(producing) {
			try {
				this.wait();
			} catch (InterruptedException e) {
				// An interrupt is logged and the wait resumes, so encode only returns after
				// imageComplete.
				e.printStackTrace();
			}
		}
		
		// Finish encoding
		deflaterOut.finish();
		
		// Write the chunks
		this.writeChunks (os);
	}

	// Public Instance Methods
	
	public void setDimensions (int width, int height) {
		// Determine depth
		int bitDepth = 8;
		
		// Write the header chunk
		header.reset();
		try {
			DataOutputStream dos = new DataOutputStream (header);
			dos.write (Strings.decode(525).getBytes());
			dos.writeInt (width);					// Image width
			dos.writeInt (height);					// Image height
			dos.write (bitDepth);					// Bit depth
			dos.write (this.colorType);					// Color type
			dos.write (0);							// Compression method
			dos.write (0);							// Filter method
			dos.write (0);							// Interlace method
		} catch (IOException e) {}
	}
	
	public final void setProperties (Hashtable properties) {}
	
	public final void setColorModel (ColorModel model) {}
	
	public abstract void setPixels (int x, int y, int width, int height, 
								    ColorModel model, int pixels[], int offset, int scanSize);
	
	/**
	 * Byte pixels are converted through their color model to default RGB values and sent through
	 * the int path.
	 */
	public void setPixels (int x, int y, int width, int height,
						   ColorModel model, byte pixels[], int offset, int scanSize) {
		// Check arguments
		if (model == null || pixels == null)
			return;
		
		// Copy the data
		int temp[] = new int[pixels.length];
		for (int i=0; i < pixels.length; i++) 
			temp[i] = model.getRGB (pixels[i] & 0xFF);
			
		// Encode the array
		setPixels (x, y, width, height, ColorModel.getRGBdefault(), temp, offset, scanSize);
	}
	
	public final void setHints (int flags) {}
	
	/**
	 * Any completion status, error included, ends the wait in encode.
	 */
	public final synchronized void imageComplete (int status) {
		// Remove consumer
		producer.removeConsumer (this);
		
		// End production
		producing = false;
		this.notifyAll();
	}
	
	// Protected Instance Methods
	
	protected void writeChunks (DataOutputStream dos) throws IOException {
		// Header, image data
		this.writeChunk (header, dos);
		// Header must precede image data.
		this.writeChunk (imageData, dos);
	}
	
	protected final void writeChunk (ByteArrayOutputStream chunk, DataOutputStream dos) throws IOException {
		// Check input
		if (chunk == null || dos == null) return;
		
		// Write the chunk
		dos.writeInt (chunk.size() - 4);
		byte data[] = chunk.toByteArray();
		dos.write (data);
		
		// Calculate and write CRC
		crc.reset();
		// The CRC covers those leading bytes and the payload, but not the length field.
		crc.update (data);
		dos.writeInt ((int) crc.getValue());
	}
}
