package chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * ChartServlet answers as the HTTP status line, headers and PNG image of the chart a query
 * describes. The status texts, header names and PNG chunk names are hidden, so their placeholders
 * show; the query's own separators are hidden too, so no attribute of a query is read and every
 * query gives the default chart (a bar chart of size 0, drawn as one pixel).
 */
public class ChartServletTest {

	private static final byte[] SIGNATURE = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };

	@Test
	public void writesStatusLineHeadersAndPngOfTheChart() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ChartServlet.getInstance().service("values=20,80&width=300", out);
		byte[] all = out.toByteArray();
		String text = new String(all, "ISO-8859-1");
		int start = text.indexOf("s374s374") + 8;
		byte[] png = Arrays.copyOfRange(all, start, all.length);
		assertEquals("s312s452s322s326s159s322s341" + png.length + "s322s358s303s374s374", text.substring(0, start));
		assertArrayEquals(SIGNATURE, Arrays.copyOf(png, 8));
		// the header chunk: length (13 data bytes, plus the 2 the placeholder type adds), type,
		// width and height
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(png, 8, png.length - 8));
		assertEquals(15, in.readInt());
		byte[] type = new byte[6];
		in.readFully(type);
		assertEquals("s24490", new String(type, "ISO-8859-1"));
		assertEquals(1, in.readInt());
		assertEquals(1, in.readInt());
		assertEquals("IEND", text.substring(text.length() - 8, text.length() - 4));
	}

	@Test
	public void answersErrorsAsItsCodeGives() throws Exception {
		// no query: the 400 answer, without length
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ChartServlet.getInstance().service(null, out);
		assertEquals("s312s459s322s326s159s322s374", out.toString("ISO-8859-1"));
		// a value with a broken escape: the decoder's exception reaches the caller, nothing is written
		out.reset();
		try {
			ChartServlet.getInstance().service("title=%4", out);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("s10345", e.getMessage());
		}
		assertEquals(0, out.size());
	}
}
