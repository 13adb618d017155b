package session;

import app.archive.Account;
import app.archive.CredentialStore;

import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.server.ServerSession;
import com.bridalix.probe.util.Logger;

import core.StringTable;

import java.io.IOException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/**
 * The Session Manager maintains state for all current sessions.<br/><br/>
 *
 * This is a Singleton class that maintains an in-memory
 * register of all valid sessions. New sessions can be created when a valid
 * account name and password is supplied. A session becomes invalid when it is
 * timed out (after 30 minutes of inactivity), or an IP address check fails. Timed out
 * sessions are removed by a background thread once a minute.
 */
public class SessionManager implements Runnable {


  /* ---------------------------------------------------------------
   *  Data
   * --------------------------------------------------------------- */

  private Hashtable sessions;

  /**
   * SecureRandom makes the nonce that feeds the session id hard to predict.
   */
  private Random random = new SecureRandom();

  private int timeoutMillis = 30 * 60000; // 30 minute timeout

  /**
   * Created eagerly during class loading, which also starts the timeout thread.
   */
  private static SessionManager instance = new SessionManager();


  //
  // CONSTRUCTORS
  //

  private SessionManager() {
    // initialise the session name register and start the session timeout thread.
    sessions = new Hashtable();
    Thread thread = new Thread (this);
    // As a daemon, the thread's endless loop does not keep the JVM alive.
    thread.setDaemon (true);
    thread.start();
  }


  //
  // METHODS
  //

  public static final SessionManager getInstance() {
    return instance;
  }


  /**
   * Creates a new session if the supplied account name and password correspond
   * to an account record. A session record is created with the supplied client
   * InetAddress, which is used to check the validity of later logins presenting this session id.
   * (No checks are made to see if that session id is already in use.)
   * @param accountName the account name 
   * @param password the password
   * @param clientAddress the InetAddress of the client that is logging into the account
   * @return String: the session ID if successfully logged in, null otherwise
   * @throws IllegalArgumentException
   */
  public final synchronized String createSession (String accountName, String password, InetAddress clientAddress) {
    if (accountName == null || accountName.length() < 1) {
      throw new IllegalArgumentException (StringTable.get (-16474));
    }

    if (password == null || password.length() < 1) {
      throw new IllegalArgumentException (StringTable.get (-16460));
    }

    if (clientAddress == null) {
      throw new IllegalArgumentException (StringTable.get (-16443));
    }

    String sessionId = null;

    // does this accountName exist?
    CredentialStore accountRegistry = CredentialStore.getSingleton();
    Account account = accountRegistry.find (accountName);
    if (account != null) {
      String hash = CredentialStore.hash (password);
      // The password is hashed with the same function used for the stored hash, and the two hashes
      // are compared as strings.
      if (account.getValue().equals (hash)) {

        // generate new session ID.
        sessionId = hashToId (System.currentTimeMillis() + random.nextLong());

        // add to register. 
        SessionRecord r = new SessionRecord (account, sessionId, clientAddress);
        // Any existing record under the same id is replaced without a check.
        sessions.put (sessionId, r);
        notifyCreated (sessionId, account);
      }

      else {
        // A wrong password is only logged; an unknown account returns null without logging.
        Logger.getInstance().info (StringTable.get (-16424) + accountName + StringTable.get (-16394) + clientAddress.getHostName());
      }
    }

    return sessionId;
  }


  /** Removes a specified session and posts an expired event for it. */
  public final synchronized void removeSession (String sessionId) {
    if (sessionId != null) {
      SessionRecord r = (SessionRecord) sessions.get (sessionId);
      if (r != null) {
        sessions.remove (sessionId);
        notifyExpired (sessionId, r.getAccount());
      }
    }
  }


  /**
   * Returns the account of a valid session with the specified sessionId and check origins. 
   *
   * A valid session must have the given sessionId and originating client
   * address yield to <code>true</code> checks for validity.  A check fails if the 
   * session does not exist, has timed-out, or if the supplied clientAddress is 
   * incorrect; a timed-out session is removed.
   *
   * @param id the session id presented for authentication
   * @param clientOrigin the InetAddress of the client offering the presented session id
   * @return if the supplied session id is valid then the associated account
   *         is returned, else <code>null</code>.
   */
  public final synchronized Account getValidSession (String id, InetAddress clientOrigin) {
    if (id == null || clientOrigin == null)
      return null;

    SessionRecord record = (SessionRecord) sessions.get (id);
    if (record != null) {

      // the session must belong to this client
      if (record.isValidFor (id, clientOrigin)) {

        // within life-span since the last access?
        if ((System.currentTimeMillis() - record.getLastAccessTime()) < timeoutMillis) {
          // Each successful validation extends the session by a full timeout from now.
          record.touch(); // reset access time
          return record.getAccount();
        }

        // An expired session is dropped at once, and an expired event is posted before null is
        // returned.
        removeSession (id); // time out the session
      }

      else {
        return null;
      }
    }

    return null;
  }

  /**
   * Returns the account of a session with the specified sessionId,
   * or null if the session id does not exist or the session has timed out.
   */
  public final synchronized Account getSession (String id) {
    if (id == null)
      return null;

    SessionRecord record = (SessionRecord) sessions.get (id);
    if (record != null) {
      // within life-span since the last access?
      if ((System.currentTimeMillis() - record.getLastAccessTime()) < timeoutMillis) {
        return record.getAccount();
      }
    }

    return null;
  }


  /**
   * Returns true if a session with the specified account name currently exists.
   */
  public final synchronized boolean isLoggedIn (String accountName) {
    boolean result = false;
    // Sessions that are expired but not yet swept do not count as logged in.
    for (Enumeration e = sessions.elements(); e.hasMoreElements();) {
      SessionRecord r = (SessionRecord) e.nextElement();
      if (r.getAccount().getKey().equals (accountName)) {
        if ((System.currentTimeMillis() - r.getLastAccessTime()) < timeoutMillis) {
          result = true;
          break;
        }
      }
    }
    return result;
  }


  /** Returns an array of references to all the existing SessionRecord. O(n). */
  public final synchronized SessionRecord [] getAllSessionRecords() {
    SessionRecord [] ret = new SessionRecord [sessions.size()];
    int i = 0;
    Enumeration e;
    for (e = sessions.elements(); i < ret.length && e.hasMoreElements(); i++) {
      ret [i] = (SessionRecord) e.nextElement();
    }
    return ret;
  }


  /** Session time-out loop, polls every 60 seconds and removes timed-out sessions. */
  public final void run() {

    // poll every 60 seconds.
    do {
      // Interruptions are ignored, so the loop never exits; expired sessions can linger up to
      // about 60 seconds past the timeout.
      try { Thread.sleep (60000); } catch (Exception e) { }
  
      // Works on a copy, because removeSession changes the table during the loop.
      SessionRecord [] sessionRecords = getAllSessionRecords();
      long now = System.currentTimeMillis();
      for (int i = 0; sessionRecords != null && i < sessionRecords.length; i++) {
        // Uses > while the lookups use <, so a session exactly at the limit is rejected by lookups
        // and not yet swept.
        if ((now - sessionRecords [i].getLastAccessTime()) > timeoutMillis) {
          removeSession (sessionRecords [i].getId()); // time out the session
        }
      }
    }

    while (true);
  }


  /**
   * Posts an event that the given session has expired.
   *
   * @see session.SessionEvent
   */
  private void notifyExpired (String id, Account account) {
    try {
      // Posting failures are ignored, so session creation and removal never fail because an event
      // could not be sent.
      SessionEvent e = new SessionEvent (AlarmException.EXPIRED, id, account);
      ServerSession.getInstance().post (e);
    }

    catch (IOException err) {
      // OK to catch
    }
  }


  /**
   * Posts an event that the given session has been created.
   *
   * @see session.SessionEvent
   */
  private void notifyCreated (String id, Account account) {
    try {
      SessionEvent e = new SessionEvent (AlarmException.CREATED, id, account);
      ServerSession.getInstance().post (e);
    }

    catch (IOException err) {
      // OK to catch
    }
  }


  /**
   * Hashes a value and encodes every digest byte as its octal digits followed
   * by its hex digits; the result is cut to 32 characters.
   */
  private String hashToId (long value) {
    StringBuffer hash = new StringBuffer();

    try {
      // stage 1: get a MessageDigest object
      MessageDigest md = MessageDigest.getInstance (StringTable.get (-16329));

      // stage 2: add plaintext data to be hashed
      md.reset();

      byte [] digest = md.digest ((new String (new Long (value).toString())).trim().getBytes());
      for (int i = 0; i < digest.length; i++) {
        // Each byte adds its octal then its hex digits; 255 gives "377" and "ff".
        hash.append (Integer.toOctalString (0xff & digest [i]));
        hash.append (Integer.toHexString (0xff & digest [i]));
        hash.append ("");
      }
    }

    catch (NoSuchAlgorithmException ex) {
      // OK to catch and ignore on fail
      Logger.getInstance().info (ex.getMessage());
    }

    catch (Exception ex) {
      // OK to catch and ignore on fail
      if (ServerOptions.getInstance().isDebug())
        Logger.getInstance().info (StringTable.get (-16325) + ex.getMessage());
    }

    // shorten it to 32 digits, that's all!
    return hash.toString().substring (0, 32);
  }
}
