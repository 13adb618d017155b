package mail.message;

import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.junit.Test;

/**
 * The message body is URL-encoded with the charset the code names by a hidden string.
 */
public class MailMessageTest {

	@Test
	public void bodyAndSignatureAreUrlEncoded() throws Exception {
		// Title and recipient must match the hidden pattern 16509, whose placeholder matches only itself.
		ArrayList recipients = new ArrayList();
		recipients.add("s16509");
		MailMessage message = new MailMessage("s16509", recipients, "50% & more \u00e9", "the probe");

		String encoded = message.toUrlEncoded();

		String charset = Charset.defaultCharset().name();
		assertTrue(encoded, encoded.contains(URLEncoder.encode("50% & more \u00e9", charset)));
		assertTrue(encoded, encoded.contains(URLEncoder.encode("the probe", charset)));
	}
}
