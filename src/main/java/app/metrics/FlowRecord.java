package app.metrics;

import app.archive.Account;
import app.text.StringTable;
import app.util.Preconditions;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/** An accumulator of counters for connection sessions from one host. */
public class FlowRecord extends BaseEntry {
  /**
   * Each live counter has a saved copy for rate deltas. Counters 5 and 7 have none, and counters 6
   * and 8 are sums of in and out.
   */
  private long packetsIn;
  private long savedPacketsIn;
  private long packetsOut;
  private long savedPacketsOut;
  private long bytesIn;
  private long savedBytesIn;
  private long bytesOut;
  private long savedBytesOut;
  private long retries;
  private long savedRetries;
  private long errors;
  private long totalBytes;
  private long duration;
  private long totalPackets;

  /** Constructs an accumulator entry with specified address. */
  public FlowRecord(long sourceAddress) {
    this.sourceAddress = sourceAddress;
  }
  
  /** Returns a label for the entry. */
  public final String getLabel() {
    CacheEntry fingerprint = 
      EntryCache.getInstance().getEntry(sourceAddress);

    if(fingerprint != null) {
      return fingerprint.getDisplayName();
    }
    else
      return CacheEntry.formatIpAddress(sourceAddress);
  }

  /** Returns the serial number of this entry. */
  public final long getSerial() {
    // The serial is the later of this entry's own serial and the cached host's timestamp, so
    // renaming a host also marks this row as changed.
    long serial = super.getSerial();
    CacheEntry entry = EntryCache.getInstance().getEntry(sourceAddress);

    if(entry != null) 
      serial = Math.max(serial, entry.getLastUpdated());

    return serial;
  }

  /** Returns a human readable representation of this session. */
  public final String toString() {
    return CacheEntry.formatIpAddress(sourceAddress) +
      StringTable.get(2804) + getLabel();
  }

  /** Sets the value of the counter at specified index. */
  public final synchronized void setCounter(int index, long value) {
    // Index 6 and 8 are derived sums, and any index not listed is silently ignored.
    switch(index) {
      case 0: packetsIn = value; break;
      case 1: packetsOut = value; break;
      case 2: bytesIn = value; break;
      case 3: bytesOut = value; break;
      case 4: retries = value; break;
      case 5: errors = value; break;
      case 7: duration = value; break;
    }
  }

  /** Adds the specified increment to the counter at given index. */
  public final synchronized void addCounter(int index, long increment) {
    switch(index) {
      case 0: packetsIn += increment; break;
      case 1: packetsOut += increment; break;
      case 2: bytesIn += increment; break;
      case 3: bytesOut += increment; break;
      case 4: retries += increment; break;
      case 5: errors += increment; break;
      case 7: duration += increment; break;
    }
  }

  /** Returns the value of the counter at specified index,
      or -1 if index is out of range. */
  public final synchronized long getCounter(int index) {
    // Index 6 is bytesIn plus bytesOut and index 8 is packetsIn plus packetsOut. For example, 100
    // and 40 bytes give 140.
    switch(index) {
      case 0: return packetsIn;
      case 1: return packetsOut;
      case 2: return bytesIn;
      case 3: return bytesOut;
      case 4: return retries;
      case 5: return errors;
      case 6: return(bytesIn + bytesOut);
      case 7: return duration;
      case 8: return(packetsIn + packetsOut);
      default: return -1L;
    }
  }

  /** Returns the slot for the counter at specified index, or -1. */
  public final int slotOf(int slot) {
    // Maps each counter index to a slot number; only indexes 0 to 8 have one.
    switch(slot) {
      case 0: return 1;
      case 1: return 1;
      case 2: return 0;
      case 3: return 0;
      case 4: return 1;
      case 5: return 4;
      case 6: return 0;
      case 7: return 3;
      case 8: return 1;
    }

    return -1;
  }

  /** Writes a line for each counter to specified stream and returns the
      sum of the results. */
  public final int writeCounters(int tmeMillis, OutputStream out)
    throws IOException {

    // Counter 8 is written before counter 7, so the output order differs from the index order.
    return writeLine(0, tmeMillis, out) + writeLine(1, tmeMillis, out) +
      writeLine(2, tmeMillis, out) + writeLine(3, tmeMillis, out) +
      writeLine(4, tmeMillis, out) + writeLine(5, tmeMillis, out) +
      writeLine(6, tmeMillis, out) + writeLine(8, tmeMillis, out) +
      writeLine(7, tmeMillis, out);
  }

  /** Saves curent counter value at specified index in the corresponding
      saved counter slot. */
  public final synchronized void saveCounter(int index) {
    // Indexes 5 and 7 are not saved; getSavedCounter returns their live values, matching isRate.
    switch(index) {
      case 0: savedPacketsIn = packetsIn; break;
      case 1: savedPacketsOut = packetsOut; break;
      case 2: savedBytesIn = bytesIn; break;
      case 3: savedBytesOut = bytesOut; break;
      case 4: savedRetries = retries; break;
      // The totals are saved as the sum at call time and are not tied to the saved in and out
      // values.
      case 6: totalBytes = bytesIn + bytesOut; break;
      case 8: totalPackets = packetsIn + packetsOut; break;
    }
  }

  /** Returns saved counter at specified index,
      or -1 if index is out of range. */
  public final synchronized long getSavedCounter(int index) {
    switch(index) {
      case 0: return savedPacketsIn;
      case 1: return savedPacketsOut;
      case 2: return savedBytesIn;
      case 3: return savedBytesOut;
      case 4: return savedRetries;
      case 5: return errors;
      case 6: return totalBytes;
      case 7: return duration;
      case 8: return totalPackets;
    }

    return -1L;
  }

  /** Returns true for the counters at index 5 and 7. */
  public final boolean isRate(int index) {
    return(index == 5) || (index == 7);
  }

  /** Writes a comma delimited row of data to the specified output stream.
      The cached name is written only if it is active and was updated at
      or after the given time. */
  public final void writeRow(Account user, OutputStream out, long upSince)
    throws IOException {

    Preconditions.checkNotNull(out);

    writeNumber(getLastSeen(), out);
    out.write(',');

    writeAlarmOrDefault(user, out);
    out.write(',');

    CacheEntry entry = EntryCache.getInstance().getEntry(sourceAddress);

    // The host name is written only when its entry is active and was updated at or after upSince.
    // Otherwise the field stays empty but the comma is still written, so the column count holds.
    if((entry != null) && entry.hasName() && (entry.getLastUpdated() >= upSince))
      writeText(entry.getDisplayName(), out);

    out.write(',');
    writeNumber(sourceAddress, out);
    out.write(',');
    // Column order is packets in, bytes in, packets out, bytes out. Readers of this row depend on
    // that order.
    writeNumber(getCounter(0), out);
    out.write(',');
    writeNumber(getCounter(2), out);
    out.write(',');
    writeNumber(getCounter(1), out);
    out.write(',');
    writeNumber(getCounter(3), out);
    out.write(',');
    writeNumber(getCounter(4), out);
    out.write(',');
    writeNumber(getCounter(5), out);
    out.write(',');
    writeNumber(getCounter(7), out);
    out.write(',');
    writeNumber(getCreatedAt(), out);
    out.write(',');
    writeNumber(getExpiresAt(), out);
  }

  /** Writes the selected fields of this object, separated by the given
      delimiter, to the specified output stream. Field names are matched
      case insensitively. */
  public final void writeTemplate(String fields, String delim,
    Account account, OutputStream out) throws IOException {

    Preconditions.checkNotNull(StringTable.get(-19339), delim);
    Preconditions.checkNotNull(StringTable.get(2765), account);
    Preconditions.checkNotNull(StringTable.get(-19312), out);

    // With blank fields the default template is written and nothing more.
    if(Preconditions.isBlank(fields)) {
      writeTemplate(StringTable.get(-19278), delim, account, out);
      return;
    }

    StringTokenizer columns = new StringTokenizer(fields,
      StringTable.get(10417));

    while(columns.hasMoreTokens()) {
      String selected = columns.nextToken();

      // The checks are not exclusive. A token matching several names writes each, and unknown
      // tokens write nothing except the delimiter.
      if(StringTable.get(-21509).equalsIgnoreCase(selected))
        writeNumber(getLastSeen(), out);

      if(StringTable.get(-20034).equalsIgnoreCase(selected))
        writeNamedAddress(sourceAddress, out);

      if(StringTable.get(-20250).equalsIgnoreCase(selected))
        writeIpAddress(sourceAddress, out);
    
      if(StringTable.get(-20221).equalsIgnoreCase(selected))
        writeNumber(getCounter(0), out);

      if(StringTable.get(-20211).equalsIgnoreCase(selected))
        writeNumber(getCounter(2), out);

      if(StringTable.get(-20202).equalsIgnoreCase(selected))
        writeNumber(getCounter(1), out);

      if(StringTable.get(-20191).equalsIgnoreCase(selected))
        writeNumber(getCounter(3), out);

      if(StringTable.get(-19963).equalsIgnoreCase(selected))
        writeNumber(getCounter(4), out);

      if(StringTable.get(-19973).equalsIgnoreCase(selected))
        writeNumber(getCounter(5), out);

      if(StringTable.get(-19939).equalsIgnoreCase(selected))
        writeNumber(getCounter(7), out);

      if(StringTable.get(-20257).equalsIgnoreCase(selected))
        writeNumber(bytesIn + bytesOut, out);

      if(StringTable.get(-20265).equalsIgnoreCase(selected))
        writeNumber(packetsIn + packetsOut, out);

      if(StringTable.get(7776).equalsIgnoreCase(selected))
        writeAlarmOrDefault(account, out);

      // The delimiter goes only between tokens, never after the last one.
      if(columns.hasMoreTokens())
        writeText(delim, out);
    }
  }

  /** Writes the selected fields of this object as tagged entries to the
      specified output stream. Field names are matched case
      insensitively. */
  public final void writeTagged(String fields, Account account,
    OutputStream out) throws IOException {

    Preconditions.checkNotNull(StringTable.get(-20371), out);
    Preconditions.checkNotNull(StringTable.get(2765), account);

    // No null check is made on fields. Each matched value is wrapped in opening and closing tags
    // named by the token as given.
    StringTokenizer columns = new StringTokenizer(fields,
      StringTable.get(10417));

    while(columns.hasMoreTokens()) {
      String selected = columns.nextToken();

      if(StringTable.get(-21509).equalsIgnoreCase(selected)) {
        writePair(StringTable.get(6465), selected, out);
        writeNumber(getLastSeen(), out);
        writePair(StringTable.get(6462), selected, out);
      }

      if(StringTable.get(-20034).equalsIgnoreCase(selected)) {
        writePair(StringTable.get(6465), selected, out);
        writeNamedAddress(sourceAddress, out);
        writePair(StringTable.get(6462), selected, out);
      }

      if(StringTable.get(-20250).equalsIgnoreCase(selected)) {
        writePair(StringTable.get(6465), selected, out);
        writeIpAddress(sourceAddress, out);
        writePair(StringTable.get(6462), selected, out);
      }
    
      if(StringTable.get(-20221).equalsIgnoreCase(selected)) {
        writePair(StringTable.get(6465), selected, out);
        writeNumber(getCounter(0), out);
        writePair(StringTable.get(6462), selected, out);
      }

      if(StringTable.get(-20211).equalsIgnoreCase(selected)) {
        writePair(StringTable.get(6465), selected, out);
        writeNumber(getCounter(2), out);
        writePair(StringTable.get(6462), selected, out);
      }

      if(StringTable.get(-20202).equalsIgnoreCase(selected)) {
        writePair(StringTable.get(6465), selected, out);
        writeNumber(getCounter(1), out);
        writePair(StringTable.get(6462), selected, out);
      }

      if(StringTable.get(-20191).equalsIgnoreCase(selected)) {
        writePair(StringTable.get(6465), selected, out);
        writeNumber(getCounter(3), out);
        writePair(StringTable.get(6462), selected, out);
      }

      if(StringTable.get(-19963).equalsIgnoreCase(selected)) {
        writePair(StringTable.get(6465), selected, out);
        writeNumber(getCounter(4), out);
        writePair(StringTable.get(6462), selected, out);
      }

      if(StringTable.get(-19973).equalsIgnoreCase(selected)) {
        writePair(StringTable.get(6465), selected, out);
        writeNumber(getCounter(5), out);
        writePair(StringTable.get(6462), selected, out);
      }

      if(StringTable.get(-19939).equalsIgnoreCase(selected)) {
        writePair(StringTable.get(6465), selected, out);
        writeNumber(getCounter(7), out);
        writePair(StringTable.get(6462), selected, out);
      }

      if(StringTable.get(-20257).equalsIgnoreCase(selected)) {
        writePair(StringTable.get(6465), selected, out);
        writeNumber(bytesIn + bytesOut, out);
        writePair(StringTable.get(6462), selected, out);
      }

      if(StringTable.get(-20265).equalsIgnoreCase(selected)) {
        writePair(StringTable.get(6465), selected, out);
        writeNumber(packetsIn + packetsOut, out);
        writePair(StringTable.get(6462), selected, out);
      }

      // The alarm is written through writeAlarm without the surrounding tags, unlike
      // writeTemplate, which uses writeAlarmOrDefault.
      if(StringTable.get(7776).equalsIgnoreCase(selected))
        writeAlarm(account, out);
    }
  }
}
