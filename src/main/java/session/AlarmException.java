package session;

/**
 * The status a session event reports: the session was created, or it expired.
 * Despite the class name, this is not an exception.
 */
public class AlarmException {

  public static final AlarmException CREATED = new AlarmException ("created");

  public static final AlarmException EXPIRED = new AlarmException ("expired");

  private String name;

  private AlarmException (String name) {
    this.name = name;
  }

  /** Returns the name of this status, which session events take as their name. */
  public final String getName() {
    return name;
  }
}
