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
        // Adds one day in milliseconds less one, so the end is the last millisecond before the
        // next midnight.
        end.setTimeInMillis( start.getTimeInMillis() + 1000L * 60L * 60L * 24L - 1L );

        return new long[]{ start.getTimeInMillis(), end.getTimeInMillis() };
    }
}
