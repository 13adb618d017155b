package image.png;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The PNG encoder of the server's charts, as a library. */
public class PngEncoderTest {

	private static byte[] encode(int type, MemoryImageSource image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PngEncoder(type).encode(Toolkit.getDefaultToolkit().createImage(image), out);
		return out.toByteArray();
	}

	@Test
	public void palettesTakeBytePixelsOfADirectColorModelAsTheirRgbValues() throws Exception {
		// red, green, blue and white in one byte each (3-3-2 bits), then the same as RGB values
		byte[] bytes = { (byte) 0xE0, 0x1C, 0x03, (byte) 0xFF };
		int[] rgb = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF };
		for (int type : new int[] { 3, 5 }) {
			assertArrayEquals("type " + type, encode(type, new MemoryImageSource(2, 2, ColorModel.getRGBdefault(), rgb, 0, 2)),
				encode(type, new MemoryImageSource(2, 2, new DirectColorModel(8, 0xE0, 0x1C, 0x03), bytes, 0, 2)));
		}
	}
}
