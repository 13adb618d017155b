package app.check;

import java.util.Calendar;

/**
 * Computes the first and last millisecond of the calendar day holding a time, in the default time
 * zone.
 */
public class DayBounds {

    public static final long[] dayRange( long time ){
        int zero = 0;
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis( time );
        start.set( Calendar.HOUR_OF_DAY, zero );
        start.set( Calendar.MINUTE, zero );
        start.set( Calendar.SECOND, zero );
        start.set( Calendar.MILLISECOND, zero );

        Calendar end = Calendar.getInstance();
        // Adds one calendar day less one millisecond, so the end is the last millisecond before the
        // next midnight.
        end.setTimeInMillis( start.getTimeInMillis() );
        end.add( Calendar.DAY_OF_MONTH, 1 );
        end.add( Calendar.MILLISECOND, -1 );

        return new long[]{ start.getTimeInMillis(), end.getTimeInMillis() };
    }
}
