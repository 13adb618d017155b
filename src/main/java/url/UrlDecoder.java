package url;

import util.Messages;

import java.io.UnsupportedEncodingException;

/**
 * Utility class that parses an input string and decodes
 * special HTML formatting introduced by the symbols '+' and '%'.
 *
 */
public class UrlDecoder {

/**
 * Translates the source string with special characters '+' and '%'
 * to a new readable string output. The name/value pairs are also
 * handled FORM-url-encoded. The underlying algorithm accumulates
 * the bytes for speedup, and correctly recognize
 * the multi-byte sequence such as Kanji.
 *
 * @param source incoming string (unescaped)
 * @param encoding a character encoding for translation
 * @exception UnsupportedEncodingException if an unsupported exception occurs during
 *   encoding transformation
 * @return an unescaped string
 */
public static final String decode(String source, String encoding) throws UnsupportedEncodingException {
	boolean needToChange = false;
	
	if (source == null) {
		throw new IllegalArgumentException(Messages.get(10287));
	}
	else if ((encoding == null) || (encoding.trim().equals(""))) {
		throw new IllegalArgumentException(Messages.get(10312));
	}
	
	StringBuffer result = new StringBuffer();

	int i = 0;
	int length = source.length();
	
	while (i < length) {
	    char c = source.charAt(i);
	    
	    switch (c) {
	    	case '+':
	        	result.append(' ');
	        	i++;
	        	needToChange = true;
	        	break;
		    
	        case '%':
			    /*
				* Create a byte array that is long enough to hold all the
				* escaped bytes of this sequence, then translate and add them
				* to the result.
				*/
			    try {
					// Each escape takes three characters, so this bounds the bytes in the run:
					// "%41%42" from i=0 gives 6/3 = 2.
					byte[] bytes = new byte[(length - i) / 3];
					int pos = 0;
		
					// Consecutive escapes are collected before conversion so that a character
					// encoded as several bytes decodes as one. The run ends at a character other
					// than '%' or when fewer than three characters remain.
					while (((i+2) < length) && (c=='%')) {
					    bytes[pos++] = (byte)Integer.parseInt(source.substring(i+1,i+3),16);
					    i += 3;
					    
					    if (i < length) {
							c = source.charAt(i);
					    }
					}
		
					/* A trailing, incomplete byte encoding such as "%x" will cause an exception to be thrown */
					if ((i < length) && (c=='%')) {
					    throw new IllegalArgumentException(Messages.get(10345));
					}
					result.append(new String(bytes, 0, pos, encoding));
			    } 
			    catch (NumberFormatException e) {
					// Non-hexadecimal digits after '%' are reported as IllegalArgumentException,
					// not NumberFormatException.
					throw new IllegalArgumentException(Messages.get(10396) + e.getMessage());
			    }
				needToChange = true;
				break;
		
		    default:
				result.append(c);
				i++;
				break;
		    }
		}
		// With no '+' or '%' in the input, the original instance is returned unchanged.
		return (needToChange ? result.toString() : source);
}

}
