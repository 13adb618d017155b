package image.png;

import java.awt.Image;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * <p>Class encoding Java image objects to the Portable Network Graphics (PNG)
 * format. All image types are supported aside from unusual, non-standard types.</p>
 *  <p>To use this class, create a new encoder by passing to the constructor the
 * type of file to create and, optionally, a compression level. The compression
 * level must be in the range <code>0</code> (no compression) to <code>9</code> (maximum
 * compression). The default compression level is <code>-1</code>. Then, encode the
 * image by calling the {@link #encode} member and specifying an image and an output stream.</p>
 */
public class PngEncoder {
	/**
	 * The signature for all PNG files.
	 * Defined in the PNG specification as:
	 * 89 50 4E 47 0D 0A 1A 0A
	 */
	private final static byte[] signature = { (byte) 0x89, (byte) 0x50,
			(byte) 0x4E, (byte) 0x47, (byte) 0x0D, (byte) 0x0A, (byte) 0x1A,
			(byte) 0x0A };
	/**
	 * The trailing chunk for all PNG files.
	 * Defined in the PNG specification as:
	 * 00 00 00 00 49 45 4E 44 AE 42 60 82
	 */
	private final static byte[] trailer = { (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x49, (byte) 0x45, (byte) 0x4E,
			(byte) 0x44, (byte) 0xAE, (byte) 0x42, (byte) 0x60, (byte) 0x82 };
	/**
	 * The type of PNG file to create
	 */
	private int type;
	/**
	 * The zlib compression level.
	 */
	private int level;
	/**
	 * The encoder used to write the encoded image data.
	 */
	private ImageEncoder encoder;

	/**
	 * Creates the default encoder, PNG type 2, default compression.
	 */
	public PngEncoder() {
		// Type 2 means truecolour RGB.
		this(2);
	}

	/**
	 * Creates an encoder where the specified type uses the default compression.
	 * @param type The image color type to use in encoding the PNG.
	 * @throws IllegalArgumentException The specified color type is illegal.
	 */
	public PngEncoder(int type) {
		this(type, Deflater.DEFAULT_COMPRESSION);
	}

	/**
	 * Creates an encoder where the specified type uses
	 * the specified compression level. The compression
	 * level must be in the range 0 to 9 where 0 represents
	 * no compression and 9 represents maximum compression.
	 * @param type The image color type to encode.
	 * @param level The compression level to use.
	 */
	public PngEncoder(int type, int level) {
		// The level is stored before createEncoder, which may throw for a bad type or level.
		this.level = level;
		createEncoder(type, level);
	}

	/**
	 * Initializes the encoder to save the
	 * specified color type with the specified
	 * compression level. The recognized color
	 * types are:
	 * <ul>
	 *   <li>0 - Grayscale</li>
	 *   <li>2 - TrueColor</li>
	 *   <li>3 - Indexed</li>
	 *   <li>4 - GrayscaleAlpha</li>
	 *   <li>5 - IndexedAlpha</li>
	 *   <li>6 - TrueColorAlpha</li>
	 * </ul>
	 * Other color types are not supported, such as type 1 which
	 * is not a standard PNG color type.
	 * @param type The color type.
	 * @param level The compression level.
	 */
	private void createEncoder(int type, int level) {
		// The current color type
		this.type = type;
		switch (type) {
		case 0:
			encoder = new GrayscaleEncoder(level);
			break;
		case 2:
			encoder = new RgbEncoder(level);
			break;
		case 3:
			encoder = new IndexedEncoder(level);
			break;
		case 4:
			// GrayAlphaEncoder handles type 4.
			encoder = new GrayAlphaEncoder(level);
			break;
		case 5:
			encoder = new IndexedAlphaEncoder(level);
			break;
		case 6:
			encoder = new RgbaEncoder(level);
			break;
		// Type 1 and any value above 6 are rejected here.
		default:
			throw new IllegalArgumentException(
					ResourceStrings.StringTable.get(24556));
		}
	}

	/**
	 * Returns the version of the this class.
	 * @return The version of this PNG encoder
	 */
	public final static String version() {
		return ResourceStrings.StringTable.get(24552);
	}

	/**
	 * Returns information about this encode
	 * when executed from the command-line.
	 * @param args The command-line arguments.
	 */
	public static final void main(String[] args) {
		System.out.println(ResourceStrings.StringTable.get(24495) + version());
		System.out.println(ResourceStrings.StringTable.get(24512));
	}

	/**
	 * Encodes the specified image and writes it to the output
	 * stream.
	 * @param img The image to encode.
	 * @param out The output stream to write to.
	 * @throws IOException An I/O error occured during encoding.
	 */
	public final synchronized void encode(Image img, OutputStream out)
			throws IOException {
		// Verify that there is an image to encode
		if (img == null || img.getSource() == null || out == null)
			return;
		// The order matters: the signature first, then the chunks, then the fixed IEND chunk. The
		// encoder never writes the signature or the trailer itself.
		out.write(signature);
		// A new DataOutputStream is wrapped around each call, and out is never flushed or closed
		// here.
		encoder.encode(img, new DataOutputStream(out));
		out.write(trailer);
	}
}
