package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats times given in milliseconds with a date pattern.
 */
public class DateFormatter {

  private DateFormatter() {
  }

  /**
   * Formats the given time with the given <code>SimpleDateFormat</code> pattern, in the default
   * locale and time zone.
   *
   * @param pattern the date pattern.
   * @param time the time in milliseconds.
   * @return the formatted time.
   * @exception IllegalArgumentException if the pattern is invalid.
   */
  public static final String format(String pattern, long time) {
    // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
    SimpleDateFormat dateFormat = new SimpleDateFormat();
    dateFormat.applyPattern(pattern);
    return dateFormat.format(new Date(time));
  }
}
