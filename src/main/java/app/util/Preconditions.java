/*
 * Static argument checks that throw IllegalArgumentException when a condition fails, plus boolean
 * tests for blank, empty, numeric and pattern-matching strings. The throwing checks reuse the
 * tests: checkNotBlank uses isBlank, checkNumber uses isNumber, checkPattern uses matchesPattern,
 * and checkPositive uses checkTrue. Variants that take a message use an empty one when it is null;
 * the others take their message from the string table.
 */
package app.util;

import core.StringTable;

import java.util.regex.Pattern;

public class Preconditions {

  //
  // METHODS
  //

  public static final boolean isBlank (String value) {
    // trim() drops leading and trailing characters up to a space, so " \t" counts as blank while
    // "a " does not.
    if (value == null || value.trim().length() == 0)
      return true;

    return false;
  }

  public static final boolean isEmpty (String value) {
    // Unlike isBlank, whitespace counts as content here, so " " is not empty.
    return value == null || value.length () == 0;
  }

  public static final boolean isEmpty (Object[] objects) {
    if (objects == null || objects.length == 0)
      return true;

    return false;
  }

  public static final void checkNotNull (Object value) {
    if (value == null) {
      throw new IllegalArgumentException (StringTable.get (19395));
    }
  }

  public static final void checkNotNull (String message, Object value) {
    if (value == null) {
      // A null message becomes "", so the exception is still thrown, just without text.
      throw new IllegalArgumentException (message != null ? message : "");
    }
  }

  public static final void checkTrue (boolean result) {
    if (!result)
      throw new IllegalArgumentException (StringTable.get (11827));
  }

  public static final void checkTrue (String message, boolean result) {
    if (!result)
      throw new IllegalArgumentException (message != null ? message : "");
  }

  /**
   * The caller's own exception is thrown unchanged, so the caller chooses its type and message.
   */
  public static final void check (RuntimeException ex, boolean result) {
    if (!result)
      throw ex;
  }

  public static final void checkNotBlank (String value) {
    if (isBlank (value))
      throw new IllegalArgumentException (StringTable.get (12895));
  }

  public static final void checkNotBlank (String message, String value) {
    if (isBlank (value)) {
      throw new IllegalArgumentException (message != null ? message : "");
    }
  }

  public static final void checkNumber (String message, String value) {
    if (!isNumber (value)) {
      throw new IllegalArgumentException (message != null ? message : "");
    }
  }

  public static final void checkPositive (String message, double value) {
    // NaN fails, because every comparison with NaN is false; 0.0 and -0.0 fail as well.
    checkTrue (message, (value > 0.0));
  }

  /**
   * Returns <code>true</code> if the value is not blank and matches the
   * regular expression taken from the string table.
   *
   * @param value the value to match
   */
  public static final boolean matchesPattern (String value) {
    // The blank test runs first, so null never reaches Pattern.matches. The whole value must
    // match, not just a part of it.
    return (!isBlank (value) &&
            Pattern.matches (StringTable.get (16509), value));
  }

  /**
   * Throws an IllegalArgumentException with the given message if the value
   * does not match.
   *
   * @param message the exception message
   * @param value the value to match
   * @see #matchesPattern(String)
   */
  public static final void checkPattern (String message, String value) {
    if (!matchesPattern (value)) {
      throw new IllegalArgumentException (message != null ? message : "");
    }
  }

  public static final boolean isNumber (String number) {
    // "3000000000" overflows int and fails isInteger, but passes isDouble. " 2 " also passes,
    // because parseDouble ignores surrounding whitespace.
    return (isInteger (number) || isDouble (number));
  }

  public static final boolean isInteger (String number) {
    try {
      Integer.parseInt (number);
      return true;
    }

    catch (NumberFormatException ex) {
      return false;
    }

    catch (NullPointerException ex) {
      return false;
    }
  }

  public static final boolean isDouble (String number) {
    try {
      Double.parseDouble (number);
      return true;
    }

    catch (NumberFormatException ex) {
      return false;
    }

    catch (NullPointerException ex) {
      return false;
    }
  }
}
