package url;

import util.Messages;

import java.util.StringTokenizer;

/**
 * Extracts parameters and their values from a query string.
 *
 */
public class QueryParams {

/**
 * Replaces all occurrences of a search text with the specified
 * replacement text.
 *
 * @param source the source string
 * @param target the pattern to replace throughout the source string
 * @param replacement the new pattern to apply to the source string
 * @exception IllegalArgumentException if the source or target is
 *   <code>null</code> or empty, or the replacement is <code>null</code>
 * @return an optionally replaced string of the source
 */
public static final String replaceAll(String source, String target, String replacement) {
	if (source == null || source.trim().equalsIgnoreCase("")) {
		throw new IllegalArgumentException(Messages.get(13230) + source);	
	}
	else if (target == null || target.equalsIgnoreCase("")) {
		// An empty target is rejected because indexOf("") matches at every index, and with a zero
		// pattern length the loop below would never advance.
		throw new IllegalArgumentException(Messages.get(13253));
	}
	else if (replacement == null) {
		throw new IllegalArgumentException(Messages.get(13292));
	}

	// Check initial occurrence
	int pos = source.indexOf(target);
    
    // Return the source or do the replacement
	if (pos == -1) {
		return source;
	}
	
 	int patternLength = target.length();
	int lastEndIndex = 0;

	char[] sourceArray = source.toCharArray();
	StringBuffer result = new StringBuffer();

	// Iterate on occurrences and perform a batch replacement
	while(pos != -1) {
		result.append(sourceArray, lastEndIndex, pos-lastEndIndex);
		result.append(replacement);
	    // The search resumes after the match, so matches never overlap and inserted text is never
	    // rescanned: "aaa" with "aa" replaced by "b" gives "ba".
	    lastEndIndex = pos+patternLength;
	    pos = source.indexOf(target, lastEndIndex);
	}

	result.append(sourceArray, lastEndIndex, sourceArray.length - lastEndIndex);
  
	return result.toString();
}

/**
 * Returns the first parameter value in a URL for the specified
 * parameter name.
 *
 * @param source full source query string to search
 * @param target parameter to match
 * @return the request parameter value or <code>null</code> if
 *   the parameter is not found
 * @exception IllegalArgumentException if source parameter or target parameter is null or blank
 */
public static final String findValue(String source, String target) {
	if (source == null || source.trim().length() == 0) {
		throw new IllegalArgumentException(Messages.get(13202));
	} 
	else if (target == null || target.trim().length() == 0) {
		throw new IllegalArgumentException(Messages.get(13202));
	}

	StringTokenizer st = new StringTokenizer(source, Messages.get(10194));
	// Appending Messages.get(767) means only a token that starts with the name followed by that
	// text matches. The comparison ignores case, and the first matching token wins.
	target = target + Messages.get(767);

	while(st.hasMoreTokens()) {
	    String nextToken = st.nextToken();
	    
	    if (nextToken.toLowerCase().startsWith(target.toLowerCase())) {
			nextToken = replaceAll(nextToken, Messages.get(62), Messages.get(1131));
			// The value is the trimmed text after the first Messages.get(767) in the token.
			return (nextToken.substring(nextToken.indexOf(Messages.get(767))+1)).trim();
	    }
	}
	
	return null;
}

}
