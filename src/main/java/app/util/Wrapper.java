package app.util;

import core.StringTable;

/**
 * Wraps the text of a command's reply in its message markup: a notice, or an error (the form the
 * settings page writes inline for a rejected schedule).
 */
public class Wrapper {

  /** @return the text as a notice */
  public static final String wrapPrimary (String text) {
    return StringTable.get (20805) + text + StringTable.get (7540);
  }

  /** @return the text as an error */
  public static final String wrapSecondary (String text) {
    return StringTable.get (7523) + text + StringTable.get (7540);
  }
}
