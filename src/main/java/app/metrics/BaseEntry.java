/*
 * Base for traffic entries keyed by a source, destination and address triple. Each entry holds
 * timestamps, a serial number and a dirty flag, and writes itself to byte streams as decimal text,
 * dotted or colon-separated addresses, Registry names and AlarmStore alarm keys. Subclasses supply
 * indexed counters through the abstract accessors. writeLine reads a counter's saved snapshot
 * before saveCounter replaces it, so each line reports the change since the previous line for that
 * counter. EntryTable chains entries through nextEntry and hashes on the three address fields, so
 * these must not change while an entry sits in a table.
 */
package app.metrics;

import app.archive.Account;
import streamutil.NumberWriter;
import app.text.Strings;
import app.util.Preconditions;
import com.bridalix.probe.alarm.AlarmStore;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

public abstract class BaseEntry  {

  /**
   * The three key fields are read directly by EntryTable for hashing and equality; subclasses set
   * them, and StatEntry sets only address.
   */
  protected long sourceAddress;

  protected long destAddress;

  protected long address;

  /**
   * Stays -1 until setLastSeen is called; setLastSeen accepts only non-negative values, so -1
   * marks a value never set.
   */
  private long lastSeen = -1L;

  private long serial;

  /**
   * Shared by every entry; nextSerial and nextGlobalSerial both pre-increment it, so starting from
   * 0 the first serial issued is 1.
   */
  static long globalSerial;

  private long createdAt;

  private long expiresAt;

  private long parentAddress;

  /**
   * Set by resetCounters and cleared by takeDirty; StatSearch checks it to restamp createdAt after
   * a reset.
   */
  private boolean dirty;

  protected BaseEntry nextEntry;


  /**
   * Touches Registry's instance first, then starts expiresAt equal to createdAt, both taken at
   * construction in milliseconds.
   */
  public BaseEntry() {
    Registry.getInstance();
    createdAt = System.currentTimeMillis();
    expiresAt = createdAt;
  }


  public final long getSourceAddress() {
    return sourceAddress;
  }

  public final long getSourceAddressKey() {
      return sourceAddress;
  }


  public final long getDestAddress() {
    return destAddress;
  }


  public final long getAddress() {
    return address;
  }


  public final void writeAddress(OutputStream ostream) throws IOException {
    RegistryEntry.writeCode(address, ostream);
  }


  /**
   * Writes the registry full name for address. When address has no entry, falls back to the entry
   * for address >> 16 and appends '.' and the low 16 bits in decimal, e.g. 0x12345 with a
   * registered 0x1 gives that name, '.', 9029. Writes nothing when neither lookup finds an entry.
   */
  public final void writeHostName(OutputStream ostream) throws IOException {
    Preconditions.checkNotNull(ostream);
    RegistryEntry registryentry = Registry.getInstance().getEntry(address);
    if(registryentry != null) {
      registryentry.writeFullName(ostream);
      return;
    }
    if((registryentry = Registry.getInstance().getEntry(address >> 16)) != null) {
      registryentry.writeFullName(ostream);
      ostream.write(46);
      writeNumber(address & 65535L, ostream);
    }
  }


  /**
   * Uses the same two-step lookup as writeHostName but writes the alias, with a separator text
   * from Strings before the low 16 bits.
   */
  public final void writeDisplayName(OutputStream ostream) throws IOException {
    Preconditions.checkNotNull(ostream);
    RegistryEntry registryentry = Registry.getInstance().getEntry(address);
    if(registryentry != null) {
      registryentry.writeAlias(ostream);
      return;
    }
    if((registryentry = Registry.getInstance().getEntry(address >> 16)) != null) {
      registryentry.writeAlias(ostream);
      writeText(Strings.get(-19899), ostream);
      writeNumber(address & 65535L, ostream);
    }
  }


  public final void setLastSeen(long n) {
    Preconditions.checkTrue(n >= 0L);
    lastSeen = n;
  }


  public final long getLastSeen() {
    return lastSeen;
  }


  /**
   * Gives this entry a fresh serial from the shared counter, so a higher serial means more
   * recently touched across all entries.
   */
  public final void nextSerial() {
    serial = ++globalSerial;
  }


  public long getSerial() {
    return serial;
  }


  public static final long getGlobalSerial() {
    return globalSerial;
  }


  public static final long nextGlobalSerial() {
    return ++globalSerial;
  }


  /**
   * Accepts 0 at any time; otherwise the new time may not be earlier than the current one, e.g.
   * with createdAt 1000, 999 fails while 1000 or 0 passes.
   */
  public final void setCreatedAt(long n) {
    Preconditions.checkTrue(n >= 0L);
    Preconditions.checkTrue(n == 0L || n >= createdAt);
    createdAt = n;
  }


  public final long getCreatedAt() {
    return createdAt;
  }


  /**
   * Accepts -1 as well as any non-negative time.
   */
  public final void setExpiresAt(long n) {
    Preconditions.checkTrue(n >= -1L);
    expiresAt = n;
  }


  public final long getExpiresAt() {
    return expiresAt;
  }


  final void setParentAddress(long n) {
    Preconditions.checkTrue(n >= 0L);
    parentAddress = n;
  }


  public final long getParentAddress() {
    return parentAddress;
  }


  /**
   * Zeroes counters 0 to i-1 and saves each zero as its snapshot, so the next writeLine delta
   * starts from 0; then marks the entry dirty and issues a new serial. An i of 0 or less does only
   * the last two steps.
   */
  public final synchronized void resetCounters(int i) {
    for(int j = 0; j < i; j++) {
      setCounter(j, 0L);
      saveCounter(j);
    }

    dirty = true;
    nextSerial();
  }


  /**
   * Returns whether a reset happened since the last call and clears the flag, so only one caller
   * sees each reset.
   */
  public final synchronized boolean takeDirty() {
    boolean flag = dirty;
    dirty = false;
    return flag;
  }


  /**
   * Returns true as soon as any of the first i counters is positive; zeros and negatives are
   * ignored, and an i of 0 gives false.
   */
  public final boolean hasCounters(int i) {
    for(int j = 0; j < i; j++) {
      if(getCounter(j) > 0L) {
        return true;
      }
    }

    return false;
  }


  public abstract void setCounter(int i, long n);


  public abstract void addCounter(int i, long n);


  public abstract long getCounter(int i);


  public abstract int slotOf(int i);


  public abstract void saveCounter(int i);


  public abstract long getSavedCounter(int i);


  /**
   * Rate counters are written as their current value rather than as a delta; the default treats
   * every index as a delta.
   */
  public boolean isRate(int i) {
    return false;
  }


  public abstract void writeRow(Account account, OutputStream ostream, long l) throws IOException;


  /**
   * When s is not blank, wraps the writeTagged output in an opening sequence (a Strings text, s, a
   * terminator) and a matching closing sequence; a blank s writes only the tagged fields.
   */
  public final void writeWrapped(String s, String s1, Account account, OutputStream ostream) throws IOException {
    if(!Preconditions.isBlank(s)) {
      writeText(Strings.get(6465), ostream);
      writeText(s, ostream);
      writeText(Strings.get(6460), ostream);
    }
    writeTagged(s1, account, ostream);
    if(!Preconditions.isBlank(s)) {
      writeText(Strings.get(6462), ostream);
      writeText(s, ostream);
      writeText(Strings.get(6460), ostream);
    }
  }


  public abstract void writeTagged(String s, Account account, OutputStream ostream) throws IOException ;


  public abstract int writeCounters(int i, OutputStream ostream) throws IOException;


  // Writes one counter line and returns the number of bytes written.
  protected final int writeLine(int i, int j, OutputStream ostream) throws IOException {
    Preconditions.checkNotNull(ostream);
    // Row layout is source, destination, address, last seen and counter index, followed by j - 1
    // extra commas that shift the value into column j. The five fixed commas and the final newline
    // are added to k by hand because only writeNumber reports a byte count.
    int k = writeNumber(getSourceAddressKey(), ostream);
    ostream.write(44);
    k += writeNumber(getDestAddress(), ostream);
    ostream.write(44);
    k += writeNumber(getAddress(), ostream);
    ostream.write(44);
    k += writeNumber(getLastSeen(), ostream);
    ostream.write(44);
    k += writeNumber(i, ostream);
    ostream.write(44);
    k += 5;
    if(j > 0) {
      // For j of 3, two more commas are written and k grows by 2; j of 0 or 1 adds none.
      for(int l = 0; l < j - 1; l++) {
        ostream.write(44);
      }
      k += j - 1;
    }
    // The snapshot must be read before saveCounter overwrites it: with a saved 10 and a current
    // 25, a delta counter writes 15 and the next call starts from 25.
    long l1 = getSavedCounter(i);
    saveCounter(i);
    // A negative counter, such as the -1 StatEntry returns for an unknown index, leaves the value
    // column empty but still ends the line.
    if(getCounter(i) >= 0L) {
      if(!isRate(i)) {
        k += writeNumber(getCounter(i) - l1, ostream);
      } else {
        k += writeNumber(getCounter(i), ostream);
      }
    }
    ostream.write(10);
    return ++k;
  }


  public static final void writeIpAddress(long l, OutputStream ostream) throws IOException {
    checkIpAddress(l);
    if(ostream == null) {
      throw new IllegalArgumentException(Strings.get(-28509));
    }
    writeNumber(l >> 24 & 255L, ostream);
    ostream.write(46);
    writeNumber(l >> 16 & 255L, ostream);
    ostream.write(46);
    writeNumber(l >> 8 & 255L, ostream);
    ostream.write(46);
    writeNumber(l & 255L, ostream);
  }


  /**
   * Writes six bytes, highest first, each through writeHexByte and separated by ':'; values over
   * 48 bits are rejected.
   */
  public static final void writeMacAddress(long l, OutputStream ostream) throws IOException {
    checkMacAddress(l);
    if(ostream == null) {
      throw new IllegalArgumentException(Strings.get(-28509));
    }
    writeHexByte(l >> 40 & 255L, ostream);
    ostream.write(58);
    writeHexByte(l >> 32 & 255L, ostream);
    ostream.write(58);
    writeHexByte(l >> 24 & 255L, ostream);
    ostream.write(58);
    writeHexByte(l >> 16 & 255L, ostream);
    ostream.write(58);
    writeHexByte(l >> 8 & 255L, ostream);
    ostream.write(58);
    writeHexByte(l & 255L, ostream);
  }


  /**
   * Prefers the name cached in EntryCache, URL-encoded with a charset named by Strings. Falls back
   * to dotted decimal when the address is not cached or has no name.
   */
  public static final void writeNamedAddress(long l, OutputStream ostream) throws IOException {
    checkIpAddress(l);
    if(ostream == null) {
      throw new IllegalArgumentException(Strings.get(-28509));
    }
    CacheEntry cacheentry = EntryCache.getInstance().getEntry(l);
    if(cacheentry != null && cacheentry.hasName()) {
      writeText(URLEncoder.encode(cacheentry.getDisplayName(), Strings.get(7359)), ostream);
    } else {
      writeIpAddress(l, ostream);
    }
  }


  protected static final void writeText(String s, OutputStream ostream) throws IOException {
    NumberWriter.writeString(s, ostream);
  }


  protected static final int writeNumber(long n, OutputStream ostream) throws IOException {
    return NumberWriter.writeDecimal(n, ostream);
  }


  protected static final void writeHexByte(long n, OutputStream ostream) throws IOException {
    NumberWriter.writeHex(n, ostream);
  }


  /**
   * Writes s, s1 and a terminator text; this is the form of the opening and closing markers around
   * tagged fields.
   */
  protected static final void writePair(String s, String s1, OutputStream ostream) throws IOException {
    writeText(s, ostream);
    writeText(s1, ostream);
    writeText(Strings.get(6460), ostream);
  }


  /**
   * Places the alarm key between an opening and a closing marker; when AlarmStore returns -1 the
   * markers are written with nothing between them. A null account is rejected.
   */
  protected final void writeAlarm(Account account, OutputStream ostream) throws IOException {
    Preconditions.checkNotNull(Strings.get(-20025), account);
    writePair(Strings.get(6465), Strings.get(7776), ostream);
    int i = AlarmStore.getInstance().getAlarmKey(this, account);
    if(i != -1) {
      writeNumber(i, ostream);
    }
    writePair(Strings.get(6462), Strings.get(7776), ostream);
  }


  /**
   * A null account writes the three default alarm keys; otherwise one key is written, or nothing
   * when there is none.
   */
  protected final void writeAlarmOrDefault(Account account, OutputStream ostream) throws IOException {
    if(account == null) {
      writeDefaultAlarms(ostream);
    } else {
      writeAlarmIndex(AlarmStore.getInstance().getAlarmKey(this, account), ostream);
    }
  }


  /**
   * Looks up alarm keys for three built accounts and writes them comma separated: one built with
   * last argument 0, one with 1, and that second account again after setType(2) and ten allow
   * calls. Both commas are written even when a key is -1 and its slot stays empty.
   */
  protected final void writeDefaultAlarms(OutputStream ostream) throws IOException {
    Account a1 = new Account(Strings.get(-22630), Strings.get(-22624), Strings.get(-22630), 0);
    writeAlarmIndex(AlarmStore.getInstance().getAlarmKey(this, a1), ostream);
    ostream.write(44);
    a1 = new Account(Strings.get(-22630), Strings.get(-22624), Strings.get(-22630), 1);
    writeAlarmIndex(AlarmStore.getInstance().getAlarmKey(this, a1), ostream);
    ostream.write(44);
    a1.setType(2);
    a1.allow(Strings.get(10161), true);
    a1.allow(Strings.get(-22618), true);
    a1.allow(Strings.get(-22602), true);
    a1.allow(Strings.get(-22584), true);
    a1.allow(Strings.get(-22566), true);
    a1.allow(Strings.get(-22546), true);
    a1.allow(Strings.get(-22528), true);
    a1.allow(Strings.get(-22508), true);
    a1.allow(Strings.get(-22488), true);
    a1.allow(Strings.get(-22469), true);
    writeAlarmIndex(AlarmStore.getInstance().getAlarmKey(this, a1), ostream);
  }


  private void writeAlarmIndex(int i, OutputStream ostream) throws IOException {
    if(i != -1) {
      writeNumber(i, ostream);
    }
  }


  // Rejects values wider than 32 bits.
  private static void checkIpAddress(long l) {
    if((l & 0xffffffff00000000L) != 0L) {
      throw new IllegalArgumentException(String.valueOf((new StringBuffer(Strings.get(9774))).append(Long.toHexString(l))));
    } else {
      return;
    }
  }


  // Rejects values wider than 48 bits.
  private static void checkMacAddress(long l) {
    if((l & 0xffff000000000000L) != 0L) {
      throw new IllegalArgumentException(String.valueOf((new StringBuffer(Strings.get(9752))).append(Long.toHexString(l))));
    } else {
      return;
    }
  }
}
