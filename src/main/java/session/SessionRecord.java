package session;

import app.archive.Account;

import java.net.InetAddress;

/**
 * The record the Session Manager keeps for one session: the account logged in,
 * the session id, the address of the client that logged in, and the time of
 * the last access.
 */
public class SessionRecord {


  /* ---------------------------------------------------------------
   *  Data
   * --------------------------------------------------------------- */

  private Account account;

  private String id;

  private InetAddress clientAddress;

  private long lastAccessTime;


  //
  // CONSTRUCTORS
  //

  public SessionRecord (Account account, String id, InetAddress clientAddress) {
    this.account = account;
    this.id = id;
    this.clientAddress = clientAddress;
    touch();
  }


  //
  // METHODS
  //

  public final Account getAccount() {
    return account;
  }


  public final String getId() {
    return id;
  }


  /** Returns the time of the last access, in milliseconds. */
  public final long getLastAccessTime() {
    return lastAccessTime;
  }


  /** Sets the time of the last access to now. */
  public final void touch() {
    lastAccessTime = System.currentTimeMillis();
  }


  /**
   * Returns true if the given session id is this session's and the given
   * address is the one of the client that logged in.
   */
  public final boolean isValidFor (String id, InetAddress clientAddress) {
    return this.id.equals (id) && this.clientAddress.equals (clientAddress);
  }
}
