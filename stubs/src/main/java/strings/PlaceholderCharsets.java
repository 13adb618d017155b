package strings;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Stand-in: the program names charsets by hidden strings, which read as placeholders here. This
 * provider answers every placeholder name with the platform's default charset.
 */
public class PlaceholderCharsets extends CharsetProvider {
	public Charset charsetForName(String name) {
		return Placeholder.isPlaceholder(name) ? Charset.defaultCharset() : null;
	}

	public Iterator<Charset> charsets() {
		return Collections.<Charset>emptyList().iterator();
	}
}
