/*
 * Pulls out the text between an opening and a closing form of a marker, each form built from the
 * marker and fixed table strings. extractBetween rejects blank arguments. findSegment cuts the
 * span from the opening form through the closing form. extractInner then keeps only what lies
 * between the first suffix string and the closing form.
 */
package app.check;

import strings.StringTable;

public class MarkerExtractor {

    public static final String extractBetween( String marker, String input ){
        Preconditions.checkNotBlank( StringTable.get(10027), marker );
        Preconditions.checkNotBlank( StringTable.get(10074), input );
        return extractInner( marker, input, 0 );
    }

    private static String findSegment( String marker, String input, int start ){
        int begin = input.indexOf( StringTable.get(5926) + marker, start );
        // Null is returned when the opening form is absent, or when no closing form follows it.
        if ( begin == -1 ) return null;
        int end = input.indexOf( StringTable.get(10095) + marker + StringTable.get(5928), begin );
        if ( end == -1 ) return null;
        return input.substring( begin, end + ( StringTable.get(10095) +  marker + StringTable.get(5928) ).length() );
    }

    private static String extractInner( String marker, String input, int start ){
        String seg = findSegment( marker, input, start );
        if ( seg == null ) return null;
        int begin = seg.indexOf( StringTable.get(5928) );
        int end = seg.indexOf( StringTable.get(10095) + marker + StringTable.get(5928) );
        if ( begin == -1 || end ==  -1 ) return null;
        return seg.substring( begin + StringTable.get(5928).length(), end );
    }


}
