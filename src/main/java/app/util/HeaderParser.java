/*
 * Looks up a named entry in a string split into entries by a table delimiter. An entry matches
 * when it starts with the name plus a table suffix, ignoring case. It returns the trimmed text
 * after that suffix, or null for a blank segment, a blank name or no match.
 */
package app.util;

import app.text.StringTable;

import java.util.StringTokenizer;

public class HeaderParser {
    public static final String findHeaderValue(String headerSegment, String headerName) {
        if (headerSegment == null || headerSegment.trim().length() == 0 || headerName == null || headerName.trim().length() == 0)
            return null;

        StringTokenizer outerTokenizer = new StringTokenizer(headerSegment, StringTable.get(5590));
        String lowerHeaderName = new StringBuffer().append(headerName).append(StringTable.get(5593)).toString();

        do {
            if (!outerTokenizer.hasMoreTokens())
                return null;

            String currentToken = outerTokenizer.nextToken();

            // Only the first matching entry counts, because the loop returns as soon as one
            // matches.
            if (currentToken.toLowerCase().startsWith(lowerHeaderName.toLowerCase())) {
                // When the entry holds this separator, it is rebuilt from the text between the
                // suffix and the first separator, followed by every piece of the original entry
                // split on that separator, each piece preceded by a joining string.
                StringTokenizer valueTokenizer = new StringTokenizer(currentToken, StringTable.get(5595));

                if (currentToken.indexOf(StringTable.get(5595)) > -1) {
                    currentToken = currentToken.substring(currentToken.indexOf(StringTable.get(5593)) + 1, currentToken.indexOf(StringTable.get(5595))).trim();

                    while (valueTokenizer.hasMoreTokens()) {
                        currentToken = new StringBuffer().append(currentToken).append(StringTable.get(2450))
                                .append(valueTokenizer.nextToken()).toString();
                    }
                }

                StringTokenizer stringTokenizer = new StringTokenizer(currentToken, StringTable.get(5599));

                // The second rebuild, on another separator, runs only when the name-plus-suffix
                // contains a further table string.
                if (lowerHeaderName.indexOf(StringTable.get(5601)) > -1 && currentToken.indexOf(StringTable.get(5599)) > -1) {
                    currentToken = currentToken.substring(currentToken.indexOf(StringTable.get(5593)) + 1, currentToken.indexOf(StringTable.get(5599))).trim();

                    while (stringTokenizer.hasMoreTokens()) {
                        currentToken = new StringBuffer().append(currentToken).append(StringTable.get(2450))
                                .append(stringTokenizer.nextToken()).toString();
                    }
                }

                // The value is whatever follows the first suffix in the possibly rebuilt entry,
                // trimmed.
                return currentToken.substring(currentToken.indexOf(StringTable.get(5593)) + 1).trim();
            }
        } while (true);
    }
}
