/*
 * Per-address entry with four counters. Counters 0 and 1 keep a saved snapshot and are reported as
 * the change since the last writeLine, while counters 2 and 3 are rate counters reported as their
 * current value. Only address is set, so source and destination stay 0 and the table key depends
 * on address alone. Counter access is synchronized on the entry. Counters can be written as four
 * CSV lines, one CSV row, template-driven text or tagged fields, with field names matched against
 * texts from Strings.
 */
package app.metrics;

import app.archive.Account;
import app.text.Strings;
import app.util.Preconditions;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class StatEntry extends BaseEntry {

  private long packetsIn;

  /**
   * Snapshot of counter 0 taken by saveCounter; writeLine subtracts it from the current value.
   */
  private long savedCounter0;

  private long counter1;

  private long savedCounter1;

  private long counter2;

  private long counter3;


  public StatEntry(long addr) {
      super.address = addr;
  }

  /**
   * Prefixes the counters with the registry entry's text when the address is registered, or with
   * the formatted address code otherwise.
   */
  public final String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(Strings.get(10130))
       .append(this.packetsIn)
       .append(Strings.get(10139))
       .append(this.counter1)
       .append(Strings.get(7888))
       .append(this.counter2)
       .append(Strings.get(7897))
       .append(this.counter3);
    RegistryEntry reg = Registry.getInstance().getEntry(super.address);
    if(reg != null)
      return(reg.toString()+Strings.get(10127)+buf.toString());
    else
      return(RegistryEntry.formatCode(super.address)+Strings.get(10127)+buf.toString());
  }


  /**
   * Indexes outside 0 to 3 are ignored.
   */
  public final synchronized void setCounter(int i, long n) {
      switch(i) {
      case 0:
          packetsIn = n;
          break;
      case 1:
          counter1 = n;
          break;
      case 2:
          counter2 = n;
          break;
      case 3:
          counter3 = n;
          break;
  }
  }


  public final synchronized void addCounter(int i, long n) {
      switch(i) {
        case 0:
            packetsIn += n;
            break;
        case 1:
            counter1 += n;
            break;
        case 2:
            counter2 += n;
            break;
        case 3:
            counter3 += n;
            break;
      }
  }


  /**
   * Returns -1 for an index outside 0 to 3, which writeLine treats as no value.
   */
  public final synchronized long getCounter(int i) {
      switch(i) {
      case 0:
          return packetsIn;
      case 1:
          return counter1;
      case 2:
          return counter2;
      case 3:
          return counter3;
      }
      return -1;
  }


  /**
   * Swaps indexes 0 and 1 and keeps 2 and 3; any other index maps to -1.
   */
  public final int slotOf(int n) {
      switch(n) {
      case 0: return 1;
      case 1: return 0;
      case 2: return 2;
      case 3: return 3;
      }
      return -1;
  }


  /**
   * Writes one line per counter in order 0 to 3, all in column i, and returns the byte total from
   * writeLine; each line also moves that counter's snapshot forward.
   */
  public final int writeCounters(int i, OutputStream ostream) throws IOException {
      int j = 0;
      j += writeLine(0, i, ostream);
      j += writeLine(1, i, ostream);
      j += writeLine(2, i, ostream);
      j += writeLine(3, i, ostream);
      return j;
  }


  /**
   * Only counters 0 and 1 have snapshots; other indexes do nothing.
   */
  public final synchronized void saveCounter(int i) {
      switch(i) {
      case 0:
          savedCounter0 = packetsIn;
          break;
      case 1:
          savedCounter1 = counter1;
          break;
      }
  }


  // Counters 2 and 3 are not deltas, so their current value is returned.
  public final synchronized long getSavedCounter(int i) {
      switch(i) {
      case 0:
          return savedCounter0;
      case 1:
          return savedCounter1;
      case 2:
          return counter2;
      case 3:
          return counter3;
      }
      return -1;
  }


  public final boolean isRate(int i) {
      return i == 2 || i == 3;
  }


  /**
   * Fields in order are last seen, alarm keys, an empty field, address, another empty field,
   * counters 0 to 3, createdAt and expiresAt, comma separated with no trailing newline. A null
   * acct writes the three default alarm keys, which adds two commas to the row.
   */
  public final void writeRow(Account acct, OutputStream ostream, long now) throws IOException {
    Preconditions.checkNotNull(ostream);
    writeNumber(super.getLastSeen(), ostream);
    ostream.write(44);
    writeAlarmOrDefault(acct, ostream);
    ostream.write(44);
    ostream.write(44);
    super.writeNumber(super.address, ostream);
    ostream.write(44);
    ostream.write(44);
    writeNumber(getCounter(0), ostream);
    ostream.write(44);
    writeNumber(getCounter(1), ostream);
    ostream.write(44);
    writeNumber(getCounter(2), ostream);
    ostream.write(44);
    writeNumber(getCounter(3), ostream);
    ostream.write(44);
    writeNumber(super.getCreatedAt(), ostream);
    ostream.write(44);
    writeNumber(super.getExpiresAt(), ostream);
  }


  /**
   * s is a list of field names split on delimiters from Strings, and each name is matched without
   * regard to case. s1 goes between tokens but not after the last. An unrecognised token writes
   * nothing but still gets a separator after it.
   */
  public final void writeTemplate(String s, String s1, Account account, OutputStream ostream)
      throws IOException {
    Preconditions.checkNotBlank(Strings.get(-19339), s1);
    Preconditions.checkNotNull(Strings.get(2765), account);
    Preconditions.checkNotNull(Strings.get(-19312), ostream);
    // A blank s is rendered with the default field list instead.
    if(Preconditions.isBlank(s)) {
      writeTemplate(Strings.get(-18960), s1, account, ostream);
      return;
    }
    StringTokenizer stringtokenizer = new StringTokenizer(s, Strings.get(10417));
    while(stringtokenizer.hasMoreTokens()) {
      String s2 = stringtokenizer.nextToken();
      if(Strings.get(-21509).equalsIgnoreCase(s2)) {
        writeNumber(super.getLastSeen(), ostream);
      }
      if(Strings.get(-20091).equalsIgnoreCase(s2))
        writeHostName(ostream);
      if(Strings.get(-20078).equalsIgnoreCase(s2))
        writeAddress(ostream);
      if(Strings.get(-19925).equalsIgnoreCase(s2))
        writeDisplayName(ostream);
      if(Strings.get(-20265).equalsIgnoreCase(s2)) {
        writeNumber(getCounter(0), ostream);
      }
      if(Strings.get(-20257).equalsIgnoreCase(s2)) {
        writeNumber(getCounter(1), ostream);
      }
      if(Strings.get(-19905).equalsIgnoreCase(s2)) {
        writeNumber(getCounter(2), ostream);
      }
      if(Strings.get(-19939).equalsIgnoreCase(s2)) {
        writeNumber(getCounter(3), ostream);
      }
      if(Strings.get(7776).equalsIgnoreCase(s2)) {
        writeAlarmOrDefault(account, ostream);
      }
      if(stringtokenizer.hasMoreTokens()) {
        writeText(s1, ostream);
      }
    }
  }


  /**
   * Uses the same field names as writeTemplate, but each recognised value sits between opening and
   * closing markers built from the token itself, and tokens are not separated. The alarm token
   * goes through writeAlarm, which writes its own markers. account is required even when no alarm
   * token appears.
   */
  public final void writeTagged(String s, Account account, OutputStream ostream)
      throws IOException {
    Preconditions.checkNotNull(Strings.get(-20371), ostream);
    Preconditions.checkNotNull(Strings.get(2765), account);
    StringTokenizer stringtokenizer = new StringTokenizer(s, Strings.get(10417));
    while(stringtokenizer.hasMoreTokens()) {
      String s1 = stringtokenizer.nextToken();
      if(Strings.get(-21509).equalsIgnoreCase(s1)) {
        writePair(Strings.get(6465), s1, ostream);
        writeNumber(super.getLastSeen(), ostream);
        writePair(Strings.get(6462), s1, ostream);
      }
      if(Strings.get(-20091).equalsIgnoreCase(s1)) {
        writePair(Strings.get(6465), s1, ostream);
        writeHostName(ostream);
        writePair(Strings.get(6462), s1, ostream);
      }
      if(Strings.get(-20078).equalsIgnoreCase(s1)) {
        writePair(Strings.get(6465), s1, ostream);
        writeAddress(ostream);
        writePair(Strings.get(6462), s1, ostream);
      }
      if(Strings.get(-19925).equalsIgnoreCase(s1)) {
        writePair(Strings.get(6465), s1, ostream);
        writeDisplayName(ostream);
        writePair(Strings.get(6462), s1, ostream);
      }
      if(Strings.get(-20265).equalsIgnoreCase(s1)) {
        writePair(Strings.get(6465), s1, ostream);
        writeNumber(getCounter(0), ostream);
        writePair(Strings.get(6462), s1, ostream);
      }
      if(Strings.get(-20257).equalsIgnoreCase(s1)) {
        writePair(Strings.get(6465), s1, ostream);
        writeNumber(getCounter(1), ostream);
        writePair(Strings.get(6462), s1, ostream);
      }
      if(Strings.get(-19905).equalsIgnoreCase(s1)) {
        writePair(Strings.get(6465), s1, ostream);
        writeNumber(getCounter(2), ostream);
        writePair(Strings.get(6462), s1, ostream);
      }
      if(Strings.get(-19939).equalsIgnoreCase(s1)) {
        writePair(Strings.get(6465), s1, ostream);
        writeNumber(getCounter(3), ostream);
        writePair(Strings.get(6462), s1, ostream);
      }
      if(Strings.get(7776).equalsIgnoreCase(s1))
        writeAlarm(account, ostream);
    }
  }
}
