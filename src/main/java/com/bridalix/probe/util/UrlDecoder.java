package com.bridalix.probe.util;

import java.io.UnsupportedEncodingException;

/**
 * Utility to decode URL.
 */
public class UrlDecoder {

	/**
	 * Decodes URL in given string. 
	 *
	 * @param str string containing URL.
	 * @param enc URL encoding of the string, for example <b>UTF-8</b>.
	 * @return decoded string, or <tt>str</tt> itself if it doesn't 
	 * contain URL-encoded data.
	 */
	public static final String decodeUrl(String str, final String enc) 
			throws UnsupportedEncodingException {
		if (str == null)
			throw new IllegalArgumentException(strings.StringTable.getString(6687));
		if (enc == null || enc.trim().equals(""))
			throw new IllegalArgumentException(strings.StringTable.getString(6712));
		boolean modified = false;
        StringBuffer buf = new StringBuffer();
		
		int ptr = 0;
		int len = str.length();
		char ch;
		while (ptr < len) {
			ch = str.charAt(ptr);
			switch (ch) {
			case '+':
				buf.append(' ');
				ptr++;
				modified = true;
				break;
			case '%':
				try {
					// Each escape takes three characters, so a third of the remaining length
					// bounds the bytes of one run.
					byte[] bytes = new byte[(len - ptr) / 3]; 
                    int pos = 0;
					// Consecutive escapes are gathered into one byte run so multi-byte characters
					// decode as a whole in the given encoding.
					while (ptr + 2 < len && ch == '%') {
						bytes[pos++] = (byte)Integer.parseInt(str.substring(ptr + 1, ptr + 3), 16);
						ptr += 3;
						if (ptr < len)
							ch = str.charAt(ptr);
					}
                    // A percent sign with fewer than two characters after it is rejected.
                    if (ptr < len && ch == '%')
						throw new IllegalArgumentException(strings.StringTable.getString(6745));
					buf.append(new String(bytes, 0, pos, enc));						
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(strings.StringTable.getString(6796) + e.getMessage());
				}
				modified = true;
				break;
			default:
				buf.append(ch);
				ptr++;
			}
			
		}
		// The original instance is returned when nothing was decoded.
		return modified ? buf.toString() : str;
	}

}
