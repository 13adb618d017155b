/*
 * Argument checks that throw IllegalArgumentException, plus tests for blank and numeric strings.
 * Callers across the package use these to guard their inputs.
 */
package app.check;

import strings.StringTable;

public class Preconditions {

    /**
     * Whitespace-only text counts as blank because of trim, so "  " returns true.
     */
    public static final boolean isBlank( String value ){
        return value == null || ( value.trim().length() == 0 );
    }

    public static final void checkNotNull( Object obj ){
        if ( obj == null )
            throw new IllegalArgumentException( StringTable.get(2061) );
    }

    /**
     * A null message becomes an empty exception message instead of "null"; the other
     * message-taking checks do the same.
     */
    public static final void checkNotNullWithMessage( String message, Object obj ){
        if ( obj == null )
            throw new IllegalArgumentException( message != null ? message : "" );
    }

    public static final void checkArgument( boolean expression ){
        if ( !expression )
            throw new IllegalArgumentException( StringTable.get(2041) );
    }

    public static final void checkArgumentWithMessage( String message, boolean expression ){
        if ( !expression )
            throw new IllegalArgumentException( message != null ? message : "" );
    }

    /**
     * Throws the caller's own exception instance, so any RuntimeException type can be signalled.
     */
    public static final void checkOrThrow( RuntimeException exception, boolean expression ){
        if ( !expression )
            throw exception;
    }

    public static final void checkNotBlank( String message, String value ){
        if ( isBlank( value ) )
            throw new IllegalArgumentException( message != null ? message : "" );
    }

    /**
     * Zero fails and so does NaN, since both make d > 0 false.
     */
    public static final void checkPositive( String message, double d ){
        checkArgumentWithMessage( message, d > 0 );
    }

    /**
     * True if either parse succeeds, so "1e3" passes through the decimal check.
     */
    public static final boolean isNumeric( String value ){
        return isInteger( value ) || isDecimal( value );
    }

    /**
     * Text outside the int range, such as "2147483648", fails here even though isDecimal accepts
     * it.
     */
    public static final boolean isInteger( String value ){
        try {
            Integer.parseInt( value );
            return true;
        } catch ( NumberFormatException nfe ){
            return false;
        } catch ( NullPointerException npe ){
            return false;
        }
    }

    public static final boolean isDecimal( String value ){
        try {
            Double.parseDouble( value );
            return true;
        } catch ( NumberFormatException nfe ){
            return false;
        } catch ( NullPointerException npe ){
            return false;
        }
    }
}
