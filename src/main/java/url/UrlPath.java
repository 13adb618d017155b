package url;

import util.Messages;
import app.util.Preconditions;

/**
 * A utility class that helps to parse a URL or a URL file path.
 * It also performs simple verifications.
 *
 */
public class UrlPath {

/**
 * Returns the part of the URL that follows the first occurrence
 * of the separator, or the whole URL if the separator is absent.
 *
 * @param url the complete URL path
 * @return the part after the separator, or the URL itself
 */
public static final String stripBefore(String url) {
	Preconditions.checkNotNull(Messages.get(82), url);
	int charPos = url.indexOf(Messages.get(133));
	
	if (charPos > -1) {
		return url.substring(charPos + (new String(Messages.get(133))).length());
	}
	return url;
}

}
