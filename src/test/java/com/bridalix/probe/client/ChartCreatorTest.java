package com.bridalix.probe.client;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.junit.Test;

import chart.ChartServlet;

/**
 * ChartCreator returns ChartServlet's answer as a prefixed, URL-encoded string. Its charset name
 * is a placeholder, answered with the default charset; the separator that would cut off the HTTP
 * header is hidden, so the whole answer is encoded.
 */
public class ChartCreatorTest {

	@Test
	public void createChartReturnsPrefixedUrlEncodedAnswer() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ChartServlet.getInstance().service("type=line", out);
		String charset = Charset.defaultCharset().name();
		String answer = new String(out.toByteArray(), charset);
		assertEquals("s66" + URLEncoder.encode(answer, charset), new ChartCreator().createChart("type=line"));
	}
}
