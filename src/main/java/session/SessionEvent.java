package session;

import app.archive.Account;
import app.util.Preconditions;

import ResourceStrings.ProjectEvent;
import core.StringTable;

/**
 * Event posted when a session is created or expires.
 */
public class SessionEvent extends ProjectEvent {


  /* ---------------------------------------------------------------
   *  Data
   * --------------------------------------------------------------- */

  private String sessionId = "";
  /**
   * Set once in the constructor, which rejects null, so getSession never returns null.
   */
  private Account account;


  //
  // CONSTRUCTORS
  //

  public SessionEvent (AlarmException status, String sessionId, Account account) {
    // The event name comes from the status, and isCreatedEvent and isExpiredEvent match on that
    // name.
    super (status.getName(), null);
    // A blank or null id is rejected, so getSessionId never returns the empty default.
    Preconditions.checkNotBlank (StringTable.get (24236), sessionId);
    Preconditions.checkNotNull (StringTable.get (2765), account);
    this.sessionId = sessionId;
    this.account = account;
  }


  //
  // METHODS
  //

  /**
   * Returns <code>true</code> when the given event is a session
   * created event, else <code>false</code>.
   * @throws IllegalArgumentException if the event is null
   * @see ProjectEvent#getName()
   */
  public static final boolean isCreatedEvent (ProjectEvent event) {
    // Any ProjectEvent is accepted; the match is by name only, so another event type carrying the
    // same name also matches.
    Preconditions.checkNotNull (StringTable.get (22620), event);
    if (AlarmException.CREATED.getName().equals (event.getName()))
      return true;

    return false;
  }


  /**
   * Returns <code>true</code> when the given event is a session
   * expired event, else <code>false</code>.
   * @throws IllegalArgumentException if the event is null
   * @see ProjectEvent#getName()
   */
  public static final boolean isExpiredEvent (ProjectEvent event) {
    Preconditions.checkNotNull (StringTable.get (22620), event);
    if (AlarmException.EXPIRED.getName().equals (event.getName()))
      return true;

    return false;
  }


  /**
   * Returns the id of the session this event concerns.
   */
  public final String getSessionId() {
    return sessionId;
  }


  /**
   * Returns the account of the session this event concerns.
   */
  public final Account getSession() {
    // Despite its name, this returns the account, not a session.
    return account;
  }
}
