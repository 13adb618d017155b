/*
 * Decodes form-style percent-encoded text: '+' becomes a space, and each run of %XX escapes
 * becomes bytes decoded with the given charset. decode takes its charset name from the string
 * table. If that charset is unsupported, decode prints the stack trace and returns null.
 */
package app.util;

import app.text.StringTable;

import java.io.UnsupportedEncodingException;

public class UrlDecoder {
    public static final String decode(String encodedSegment) {
        try {
            return UrlDecoder.decodeWith(encodedSegment, StringTable.get(13891));
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }

        return null;
    }

    public static final String decodeWith(String input, String encoding)
            throws UnsupportedEncodingException {
        if (input == null) {
            throw new IllegalArgumentException(StringTable.get(13896));
        }

        if (encoding == null || encoding.trim().equals("")) {
            throw new IllegalArgumentException(StringTable.get(13921));
        }

        // needToChange lets input with no '+' or '%' come back as the same object instead of a
        // copy.
        boolean needToChange = false;
        StringBuffer out = new StringBuffer();
        int length = input.length();
        int i = 0;

        while (i < length) {
            char c = input.charAt(i);

            switch (c) {
                case '+': {
                    out.append(' ');
                    i++;
                    needToChange = true;
                    break;
                }
                case '%': {
                    try {
                        // A run of consecutive %XX escapes is decoded as one byte sequence.
                        byte[] bytes = new byte[(length - i) / 3];
                        int pos = 0;

                        // Both hex digits must exist: "%41%42" fills two bytes out of 6 / 3 = 2
                        // slots, while a trailing "%4" never enters the loop, leaves c as '%' and
                        // is rejected below.
                        while (i + 2 < length && c == '%') {
                            bytes[pos] =
                                    (byte) Integer.parseInt(input.substring(i + 1, i + 3), 16);
                            i += 3;

                            if (i < length)
                                c = input.charAt(i);

                            pos++;
                        }

                        if (i < length && c == '%') {
                            throw new IllegalArgumentException(
                                    StringTable.get(13954));
                        }

                        // The run is decoded in one call so that a multi-byte character split
                        // across escapes, such as %C3%A9 in UTF-8, comes out as one character.
                        out.append(new String(bytes, 0, pos, encoding));
                        needToChange = true;
                        break;
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException(new StringBuffer().append(StringTable.get(14005))
                                .append(e.getMessage()).toString());
                    }
                }

                default: {
                    out.append(c);
                    i++;
                    break;
                }
            }
        }

        return needToChange ? out.toString() : input;
    }
}
