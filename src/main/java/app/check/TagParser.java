/*
 * Finds and reads a value enclosed between fixed start and end tags taken from the string table.
 * Each method first rejects blank input with an IllegalArgumentException.
 */
package app.check;

import strings.StringTable;

public class TagParser {

    public static final boolean containsStartTag( String input ){
        Preconditions.checkNotBlank( StringTable.get(8703) + input, input );
        if ( input.indexOf( StringTable.get(6507)  ) > -1 )
            return true;
        return false;
    }

    public static final boolean containsEndTag( String input ){
        Preconditions.checkNotBlank( StringTable.get(6588) + input, input );
        if ( input.indexOf( StringTable.get(6648) ) > -1 )
            return true;
        return false;
    }


    /**
     * Returns an empty string when either tag is missing. The end tag is searched for from index
     * 0, not from after the start tag.
     */
    public static final String extractTagValue( String input ){
        Preconditions.checkNotBlank( StringTable.get(6457), input );
        String value = "";
        int start = input.indexOf( StringTable.get(6507) );
        if ( start > -1 ){
            int end = input.indexOf( StringTable.get(6524) );
            if ( end > -1 )
                value = input.substring( start + StringTable.get(6507).length(), end );
        }
        return value;
    }
}
