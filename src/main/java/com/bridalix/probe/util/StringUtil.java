package com.bridalix.probe.util;

import java.util.StringTokenizer;

/**
 * Misc string operations.
 */
public class StringUtil {
	/**
	 * Trims given character from the beginning and the end of the given string.
	 *
	 * @return result, or an empty string if <tt>str</tt> is null.
	 */
	public static final String trimChar(String str, char character) {
		// Null gives an empty string rather than an exception, so callers can chain the result
		// without their own null check.
		if (str == null)
			return "";
		// Whitespace is trimmed first so a character hidden behind leading or trailing blanks is
		// still reached, and trimmed again at the end because stripping can expose new blanks.
		str = str.trim();
		while (str.startsWith(character + ""))
			str = str.substring(1);
		while (str.endsWith(character + ""))
			str = str.substring(0, str.length() -1);
		return str.trim();
	}

	/**
	 * Replaces given substring with another string in a string.
	 * Result is given back in a new string instance.

	 * @return original if <tt>what</tt> is not found.
	 * @throws IllegalArgumentException
	 */
    public static final String replaceAll(String original, String what,
										  String with) {
        // A blank original is rejected rather than returned unchanged, so callers must not pass
        // empty text.
        if (original == null || original.trim().equalsIgnoreCase(""))
            throw new IllegalArgumentException(
			   strings.StringTable.getString(1880) + original);
        if (what == null || what.equalsIgnoreCase(""))
            throw new IllegalArgumentException(
			   strings.StringTable.getString(1903));
		if (with == null)
            throw new IllegalArgumentException(strings.StringTable.getString(1942));
		int idx = original.indexOf(what);
		if (idx == -1)
			return original;

        int whatLen = what.length();
        char[] data = original.toCharArray();

        StringBuffer buf = new StringBuffer();
        int start = 0;

        while (idx != -1) {
			// Each pass copies the untouched run before the match and then the replacement; for
			// "a.b.c" with "." to "/", the runs are "a", "b" and then the tail "c".
			buf.append(data, start, idx - start).append(with);
			// Searching resumes after the whole match, so replacements are never rescanned and
			// overlapping matches are not counted twice.
			start = idx + whatLen;
			idx = original.indexOf(what, start);
		}
		buf.append(data, start, data.length - start);
        return buf.toString();
	}

	/**
	 * Replaces every occurrence of a fixed string with given string.
	 *
	 * @return original if the fixed string is not found.
	 * @throws IllegalArgumentException
	 */
	public static final String replaceFixed(String str, String with) {
		if (str == null)
			throw new IllegalArgumentException(
				strings.StringTable.getString(1880) + str);
        // Unlike replaceAll, a blank replacement is refused here.
        if (with == null || with.trim().equalsIgnoreCase(""))
			throw new IllegalArgumentException(strings.StringTable.getString(1942));
		// The target comes from the string table, so this method only ever replaces that one fixed
		// text.
		int idx = str.indexOf(strings.StringTable.getString(3411));
		if (idx == -1)
			return str;

		String target = strings.StringTable.getString(3411);
        int targetLen = target.length();
		char[] data = str.toCharArray();

        StringBuffer buf = new StringBuffer();
        int start = 0;

		while (idx != -1) {
			buf.append(data, start, idx - start).append(with);
			start = idx + targetLen;
			idx = str.indexOf(target, start);
		}
		buf.append(data, start, data.length - start);
        return buf.toString();
 	}

	/**
	 * Returns value of given header.
	 *
	 * @param header section in which to search.
	 * @param name name of the header.
	 * @return headers value, or <tt>null</tt> if it could not found.
	 */
	public static final String getHeaderValue(String header, String name) {
		if (header == null || header.trim().length() == 0 || name == null
			|| name.trim().length() == 0)
			throw new IllegalArgumentException(strings.StringTable.getString(7095));

		StringTokenizer st = new StringTokenizer(header, strings.StringTable.getString(7123));
		String token;
		// Matching on the name plus the separator keeps a header whose name merely starts with the
		// wanted name from matching.
		String gap = name + strings.StringTable.getString(6025);
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			if (token.toLowerCase().startsWith(gap.toLowerCase())) {
				token = replaceAll(token, strings.StringTable.getString(7126),
								   strings.StringTable.getString(3411));
				// The value is everything after the first separator, so a separator inside the
				// value itself is kept.
				token = token.substring(token.indexOf(strings.StringTable.getString(6025)) + 1).trim();
				return token;
			}
		}
		return null;
	}
}
