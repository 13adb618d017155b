package streamutil;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/**
 * The export path: CSV rows written with NumberWriter into a BufferedGzipStream come back whole
 * when the stream is gunzipped.
 */
public class GzipExportTest {

	@Test
	public void rowsWrittenInSmallPiecesComeBackWhole() throws IOException {
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		// A 64-byte buffer drains at 60 bytes, so the rows cross several drains.
		BufferedGzipStream out = new BufferedGzipStream(target, 64);
		StringBuilder expected = new StringBuilder();
		for (long row = 0; row < 50; row++) {
			NumberWriter.writeString("10.0.0." + row + ",", out);
			NumberWriter.writeDecimal(row * 1500, out);
			out.write('\n');
			expected.append("10.0.0.").append(row).append(',').append(row * 1500).append('\n');
		}
		// One write larger than the buffer goes through as well.
		byte[] large = new byte[300];
		for (int i = 0; i < large.length; i++) {
			large[i] = (byte) ('a' + i % 26);
		}
		out.write(large);
		expected.append(new String(large, "ISO-8859-1"));
		out.finish();

		assertEquals(expected.toString(), gunzip(target.toByteArray()));
	}

	private static String gunzip(byte[] data) throws IOException {
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		byte[] chunk = new byte[128];
		for (int n; (n = in.read(chunk)) != -1;) {
			plain.write(chunk, 0, n);
		}
		return plain.toString("ISO-8859-1");
	}
}
