package com.bridalix.probe.client;

import app.check.ByteTokenizer;
import app.check.LineInputReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

/**
 * Host names of the addresses shown in an applet's tables. Rows register an address with a name,
 * or as a key with no name; a table cell of such an address shows the name, or the dotted address
 * when there is none, and links to the host.
 */
public class DataStore {

  /** Names by address; an address registered as a key alone maps to null. */
  private HashMap<Long, String> names = new HashMap<>();

  /**
   * Registers an address with no name.
   *
   * @param ip the address
   */
  public final synchronized void addKey(long ip) {
    if (!names.containsKey(ip))
      names.put(ip, null);
  }

  /**
   * Registers an address with its name.
   *
   * @param ip the address
   * @param name the name
   */
  public final synchronized void addName(long ip, String name) {
    names.put(ip, name);
  }

  /**
   * Returns the name of an address.
   *
   * @param ip the address
   * @return the name, or null if the address has none
   */
  public final synchronized String lookup(long ip) {
    return names.get(ip);
  }

  /**
   * Tells whether an address is registered, with or without a name.
   *
   * @param ip the address
   * @return true if registered
   */
  public final synchronized boolean contains(long ip) {
    return names.containsKey(ip);
  }

  /**
   * Forgets every address.
   */
  public final synchronized void reset() {
    names.clear();
  }

  /**
   * Reads addresses from a gzip source laid out as the tables' rows: per line a name and an
   * address split by ','. A name of ":" registers the address without a name.
   *
   * @param url the source
   * @param replace true to forget the addresses known before
   * @throws IOException if the source cannot be read
   */
  public final void load(URL url, boolean replace) throws IOException {
    InputStream in = new GZIPInputStream(url.openStream());
    try {
      LineInputReader reader = new LineInputReader(in);
      ByteTokenizer tokens = new ByteTokenizer(',');
      byte[] buffer = new byte[1000];
      int length;
      synchronized (this) {
        if (replace)
          reset();
        while ((length = reader.readLine(buffer)) >= 0) {
          tokens.reset(buffer, 0, length);
          String name = tokens.readToken();
          long ip = tokens.readLong();
          if (":".equals(name))
            addKey(ip);
          else
            addName(ip, name);
        }
      }
    } finally {
      in.close();
    }
  }

  /**
   * Compares two addresses by name, ignoring case. Named addresses come before unnamed ones, and
   * unnamed ones compare by value.
   *
   * @param ip1 the first address
   * @param ip2 the second address
   * @return -1, 0 or 1
   */
  public final synchronized int compare(long ip1, long ip2) {
    String name1 = lookup(ip1);
    String name2 = lookup(ip2);
    int result;
    if (name1 != null && name2 != null)
      result = name1.compareToIgnoreCase(name2);
    else if (name1 != null || name2 != null)
      result = name1 != null ? -1 : 1;
    else
      result = ip1 < ip2 ? -1 : ip1 > ip2 ? 1 : 0;
    return result < 0 ? -1 : result > 0 ? 1 : 0;
  }
}
