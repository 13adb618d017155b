/*
 * Substring replacement and key lookup over delimited strings. replaceAll swaps every
 * non-overlapping occurrence of a substring, and replaceAllDefault does the same with a fixed
 * table string as the replacement. extractValue finds the first entry that starts with a key plus
 * a suffix, replaces a separator through replaceAll and returns the trimmed value. A blank input,
 * a null or empty search string or a null replacement throws IllegalArgumentException.
 */
package app.util;

import app.text.StringTable;

import java.util.StringTokenizer;

public class StringUtils {
    public static final String replaceAll(String input, String replacable, String replacement) {
        if (input == null || input.trim().equalsIgnoreCase(""))
            throw new IllegalArgumentException(new StringBuffer().append(StringTable.get(5638)).append(input).toString());

        if (replacable == null || replacable.equalsIgnoreCase(""))
            throw new IllegalArgumentException(StringTable.get(5661));

        if (replacement == null)
            throw new IllegalArgumentException(StringTable.get(5700));

        int foundAt = input.indexOf(replacable);

        // With no match the same input object is returned unchanged.
        if (foundAt == -1) {
            return input;
        } else {
            char[] chars = input.toCharArray();
            StringBuffer buffer = new StringBuffer();
            int start = 0;

            // Scanning resumes after each match, so matches never overlap: replacing "aa" in "aaa"
            // with "b" gives "ba".
            for (int replacableLength = replacable.length(); foundAt != -1; foundAt = input.indexOf(replacable, start)) {
                buffer.append(chars, start, foundAt - start);
                buffer.append(replacement);
                start = foundAt + replacableLength;
            }

            // Appends the text after the last match.
            buffer.append(chars, start, chars.length - start);
            return buffer.toString();
        }
    }

    public static final String replaceAllDefault(String input, String replacable) {
        if (input == null || input.trim().equalsIgnoreCase(""))
            throw new IllegalArgumentException(new StringBuffer().append(StringTable.get(5638)).append(input).toString());

        if (replacable == null || replacable.equalsIgnoreCase(""))
            throw new IllegalArgumentException(StringTable.get(5661));

        int foundAt = input.indexOf(replacable);

        if (foundAt == -1) {
            return input;
        } else {
            char[] chars = input.toCharArray();
            StringBuffer buffer = new StringBuffer();
            int start = 0;

            // Same loop as replaceAll, with the replacement taken from the string table.
            for (int replacableLength = replacable.length(); foundAt != -1; foundAt = input.indexOf(replacable, start)) {
                buffer.append(chars, start, foundAt - start);
                buffer.append(StringTable.get(2450));
                start = foundAt + replacableLength;
            }

            buffer.append(chars, start, chars.length - start);
            return buffer.toString();
        }
    }

    public static final String extractValue(String input, String key) {
        // Blank input or a blank key throws here, whereas a missing entry returns null.
        if (input == null || input.trim().length() == 0 || key == null || key.trim().length() == 0) {
            throw new IllegalArgumentException(StringTable.get(5610));
        } else {
            StringTokenizer outerTokenizer = new StringTokenizer(input, StringTable.get(5590));
            String lowerKey = new StringBuffer().append(key).append(StringTable.get(5593)).toString();

            do {
                if (!outerTokenizer.hasMoreTokens())
                    return null;

                String token = outerTokenizer.nextToken();

                if (token.toLowerCase().startsWith(lowerKey.toLowerCase())) {
                    String encodedPart = token;
                    // Every separator in the matching entry is replaced before the text after the
                    // first suffix is taken and trimmed.
                    encodedPart = replaceAll(encodedPart, StringTable.get(5595), StringTable.get(2450));
                    encodedPart = encodedPart.substring(encodedPart.indexOf(StringTable.get(5593)) + 1);
                    encodedPart = encodedPart.trim();
                    return encodedPart;
                }
            } while (true);
        }
    }
}
