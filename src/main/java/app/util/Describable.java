package app.util;

/**
 * An object that can describe itself as a text fragment, for example the XML element that
 * the alarm store writes to its files for each alarm.
 */
public interface Describable {

  /**
   * Returns the description of this object.
   *
   * @return the description of this object.
   */
  String describe();
}
