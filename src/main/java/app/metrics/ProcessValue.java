package app.metrics;

import app.archive.Account;
import app.util.Preconditions;
import com.bridalix.probe.alarm.AlarmStore;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Counters for tracking network traffic statistics.
 *
 */
public class ProcessValue extends BaseEntry {

    //============================================================
    // Members
    //============================================================
    
    /** The value of the total counter */
    private long   totalCount;
    /** The last value of the total counter */
    private long   lastTotalCount;
    /** The value of counter 1 */
    private long counter1;
    /** The last value of counter 1 */
    private long lastCounter1;
    /** The value of counter 2 */
    private long counter2;
    /** The last value of counter 2 */
    private long lastCounter2;
    /** The value of counter 3 */
    private long counter3;
    /** The last value of counter 3 */
    private long lastCounter3;
    /** The value of counter 4 */
    private long counter4;
    /** The last value of counter 4 */
    private long lastCounter4;
    /** The value of counter 5 */
    private long   minValue;
    /** The last value of counter 5 */
    private long   lastMinValue;
    /** The value of counter 6 */
    private long   sampleCount;
    /** The last value of counter 6 */
    private long   lastSampleCount;
    /** The value of counter 7 */
    private long   bytesCount;
    /** The last value of counter 7 */
    private long   lastBytesCount;
    /** Whether the entry is active */
    private boolean active;

    //============================================================
    // Constructors
    //============================================================
    
    /**
     * Constructor for ProcessValue
     *
     * @param sourceAddress a long representing the source address
     */
    public ProcessValue(long sourceAddress) {
        super();
        // sourceAddress is the key for every cache lookup below.
        this.sourceAddress = sourceAddress;
    }

    //============================================================
    // Methods
    //============================================================

    /**
     * Returns the IP address of the cached entry for the source address.
     * @return long, the IP address value, or 0 if there is no cached entry
     */
    public final long getTotal() {
        // Reads the cache on each call, so the value follows later cache changes. 0 means no cache
        // entry exists.
        CacheEntry entry = EntryCache.getInstance().lookupEntry(sourceAddress);
        return (entry != null) ? entry.getIpAddress() : 0;
    }
    
    /**
     * Returns the host name this entry is associated with.
     *
     * @return a String representing the host name
     */
    public final String getName() {
        return EntryCache.getInstance().getNameFor(sourceAddress);
    }
    
    /**
     * Returns the serial nr of the entry.
     *
     * @return a long representing the entry serial nr
     */
    public final long getSerial() {
        long serial = super.getSerial();
        CacheEntry entry = EntryCache.getInstance().lookupEntry(sourceAddress);
        if (entry != null) {
            // Taking the larger value lets an update of the cache entry alone raise this entry's
            // serial.
            serial = Math.max(serial, entry.getLastUpdated());
        }
        return serial;
    }
    
    /**
     * Sets the active state of the entry.
     *
     * @param active a boolean indicating whether the entry is active
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    //============================================================
    // Overriden methods
    //============================================================
    
    /**
     * Returns a string representation of this process stats entry.
     *
     * @return a String representing this object
     */
    public final String toString() {
        return CacheEntry.formatMacAddress(sourceAddress) + 
               ResourceStrings.StringTable.get(2804) + 
               getName();
    }

    //============================================================
    // Counters
    //============================================================

    /**
     * Sets the counter of this index to a value.
     *
     * @param index an int representing the counter index (0..7)
     * @param value a long representing the new counter value
     */
    public final synchronized void setCounter(int index, long value) {
        // Indexes outside 0..7 are ignored without error, here and in addCounter and saveCounter.
        switch (index) {
        case 0: totalCount  = value; break;
        case 1: counter1    = value; break;
        case 2: counter2    = value; break;
        case 3: counter3    = value; break;
        case 4: counter4    = value; break;
        case 5: minValue    = value; break;
        case 6: sampleCount = value; break;
        case 7: bytesCount  = value; break;
        default: break;
        }
    }

    /**
     * Increments the counter of this index with a value.
     *
     * @param index an int representing the counter index (0..7)
     * @param value a long representing the incrementation value
     */
    public final synchronized void addCounter(int index, long value) {
        switch (index) {
        // Values are added with no overflow check, so a counter passing Long.MAX_VALUE wraps to
        // negative.
        case 0: totalCount  += value; break;
        case 1: counter1    += value; break;
        case 2: counter2    += value; break;
        case 3: counter3    += value; break;
        case 4: counter4    += value; break;
        case 5: minValue    += value; break;
        case 6: sampleCount += value; break;
        case 7: bytesCount  += value; break;
        default: break;
        }
    }

    /**
     * Returns the current value of the counter of this index.
     *
     * @param index an int representing the counter index (0..7)
     * @return a long representing the current counter value, or -1 for invalid
     */
    public final synchronized long getCounter(int index) {
        // Returns -1 for an index outside 0..7, which a caller cannot tell apart from a counter
        // holding -1.
        switch (index) {
        case 0: return totalCount;
        case 1: return counter1;
        case 2: return counter2;
        case 3: return counter3;
        case 4: return counter4;
        case 5: return minValue;
        case 6: return sampleCount;
        case 7: return bytesCount;
        default: return-1;
        }
    }

    /**
     * Returns the stats slot associated with this index.
     *
     * @param index an int representing the counter index (0..7)
     * @return an int representing the stats slot index, or -1 for invalid
     */
    public final int slotOf(int index) {
        // Slot 1 holds the counters that HostMeter.recordPacket advances by one per frame (0, 1,
        // 4, 6). Slot 0 holds those it advances by the frame length (2, 3, 5, 7). Not
        // synchronized, since it reads no state.
        switch (index) {
        case 0: return 1;
        case 1: return 1;
        case 2: return 0;
        case 3: return 0;
        case 4: return 1;
        case 5: return 0;
        case 6: return 1;
        case 7: return 0;
        default: return -1;
        }
    }
    
    /**
     * Write all counters for a line with a value using the number format.
     *
     * @param index an int representing the line index
     * @param stream an OutputStream reference to the stream we're writing to
     * @return an int containing the number of counters written
     */
    public final int writeCounters(int index, OutputStream stream)
      throws IOException {
        int counterWritten = 0;
        // Always writes all eight counters in index order and returns the sum of what writeLine
        // reports for each.
        counterWritten += writeLine(0, index, stream);
        counterWritten += writeLine(1, index, stream);
        counterWritten += writeLine(2, index, stream);
        counterWritten += writeLine(3, index, stream);
        counterWritten += writeLine(4, index, stream);
        counterWritten += writeLine(5, index, stream);
        counterWritten += writeLine(6, index, stream);
        counterWritten += writeLine(7, index, stream);        
        return counterWritten;
    }

    /**
     * Saves the current counter value as the last.
     *
     * @param index an int representing the counter index (0..7)
     */
    public final synchronized void saveCounter(int index) {
        // Each call saves one counter under the lock. Saving all eight takes eight calls, so other
        // threads may change counters in between.
        switch (index) {
        case 0: lastTotalCount  = totalCount; break;
        case 1: lastCounter1    = counter1; break;
        case 2: lastCounter2    = counter2; break;
        case 3: lastCounter3    = counter3; break;
        case 4: lastCounter4    = counter4; break;
        case 5: lastMinValue    = minValue; break;
        case 6: lastSampleCount = sampleCount; break;
        case 7: lastBytesCount  = bytesCount; break;
        default: break;
        }
    }

    /**
     * Returns the last saved counter value for that index.
     *
     * @param index an int representing the counter index (0..7)
     * @return a long representing the last counter value, or -1 for invalid
     */
    public final synchronized long getSavedCounter(int index) {
        switch (index) {
        case 0: return lastTotalCount;
        case 1: return lastCounter1;
        case 2: return lastCounter2;
        case 3: return lastCounter3;
        case 4: return lastCounter4;
        case 5: return lastMinValue;
        case 6: return lastSampleCount;
        case 7: return lastBytesCount;
        default: return -1;
        }
    }
    
    //============================================================
    // Output
    //============================================================

    /**
     * Writes the comma-separated representation of this entry to an output stream.
     *
     * @param account an Account reference to an account
     * @param stream  an OutputStream reference to the stream we're writing to
     * @param slot  a long slot value, not used here
     */
    public final void writeRow(Account account, OutputStream stream, long slot)
      throws IOException {
        // Column order is fixed: last seen, ownership, source address, cached IP, two empty
        // columns, counters 0, 2, 1, 3, 4, 5, 6, 7, created, expires. Readers rely on positions,
        // so inserting or reordering a column shifts every later one.
        Preconditions.checkNotNull(stream);
        
        // Time last seen
        writeNumber(getLastSeen(), stream);
        stream.write(44);

        // Ownership
        writeAlarmOrDefault(account, stream);
        stream.write(44);

        writeNumber(sourceAddress, stream);
        stream.write(44);
        
        writeNumber(getTotal(), stream);
        stream.write(44);
        
        // Two separators in a row leave two empty columns.
        stream.write(44);
        stream.write(44);
        
        // Counter values
        writeNumber(getCounter(0), stream);
        stream.write(44);
        // Counter 2 precedes counter 1, matching the name order in HostMeter.keyOf. Each
        // counter is read under a separate lock acquisition, so one row may mix values from
        // different moments.
        writeNumber(getCounter(2), stream);
        stream.write(44);
        writeNumber(getCounter(1), stream);
        stream.write(44);
        writeNumber(getCounter(3), stream);
        stream.write(44);
        writeNumber(getCounter(4), stream);
        stream.write(44);
        writeNumber(getCounter(5), stream);
        stream.write(44);
        writeNumber(getCounter(6), stream);
        stream.write(44);
        writeNumber(getCounter(7), stream);
        stream.write(44);
        // Time created
        writeNumber(getCreatedAt(), stream);
        stream.write(44);
        
        // Time expired
        writeNumber(getExpiresAt(), stream);
    }
    
    /**
     * Writes the requested fields of this entry to an output stream.
     *
     * @param fields a String representing the list of fields to write
     * @param account an Account reference to an account
     * @param stream an OutputStream reference to the stream we're writing to
     */
    public final void writeTagged(String fields, Account account, OutputStream stream)
      throws IOException {
        
        // Stream and account are checked. fields is not checked, and a null fields makes the
        // StringTokenizer constructor throw NullPointerException.
        Preconditions.checkNotNull(ResourceStrings.StringTable.get(-20371), stream);
        Preconditions.checkNotNull(ResourceStrings.StringTable.get(2765),  account);

        // An empty or separator-only fields string writes nothing.
        StringTokenizer tokenizer = new StringTokenizer(fields, ResourceStrings.StringTable.get(10417));
        String          token;

        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            // Every token gets an opening and closing tag named after itself, even when it matches
            // no field, so unknown names produce empty elements.
            writeText(ResourceStrings.StringTable.get(6465), stream);
            writeText(token, stream);
            writeText(ResourceStrings.StringTable.get(6460),  stream);
            // Names are matched case-insensitively, while the tags keep the token's original
            // spelling.
            if (ResourceStrings.StringTable.get(-21509).equalsIgnoreCase(token)){
                writeNumber(getLastSeen(), stream);
            }
            if (ResourceStrings.StringTable.get(-20250).equalsIgnoreCase(token)){
                writeMacAddress(sourceAddress, stream);
            }
            if (ResourceStrings.StringTable.get(-20242).equalsIgnoreCase(token)){
                writeIpAddress(getTotal(), stream);
            }
            if (ResourceStrings.StringTable.get(9578).equalsIgnoreCase(token)){
                CacheEntry entry = EntryCache.getInstance().lookupEntry(sourceAddress);
                // Falls back from the display name, to the IP address, to a fixed string when no
                // cache entry exists.
                if (entry != null && entry.hasName()) {
                    writeText(URLEncoder.encode(entry.getDisplayName(), 
                            ResourceStrings.StringTable.get(7359)), stream);
                } else if (entry != null) {
                    writeIpAddress(entry.getIpAddress(), stream);
                } else {
                    writeText(ResourceStrings.StringTable.get(8407), stream);
                }
            }
            if (ResourceStrings.StringTable.get(-20232).equalsIgnoreCase(token)){
                EntryCache.getInstance().writeName(sourceAddress, stream);
            }
            if (ResourceStrings.StringTable.get(-20221).equalsIgnoreCase(token)){
                writeNumber(getCounter(0), stream);
            }
            if (ResourceStrings.StringTable.get(-20211).equalsIgnoreCase(token)){
                writeNumber(getCounter(2), stream);
            }
            if (ResourceStrings.StringTable.get(-20202).equalsIgnoreCase(token)){
                writeNumber(getCounter(1), stream);
            }
            if (ResourceStrings.StringTable.get(-20191).equalsIgnoreCase(token)){
                writeNumber(getCounter(3), stream);
            }
            if (ResourceStrings.StringTable.get(-20181).equalsIgnoreCase(token)){
                writeNumber(getCounter(4), stream);
            }
            if (ResourceStrings.StringTable.get(-20164).equalsIgnoreCase(token)){
                writeNumber(getCounter(5), stream);
            }
            if (ResourceStrings.StringTable.get(-20148).equalsIgnoreCase(token)){
                writeNumber(getCounter(6), stream);
            }
            if (ResourceStrings.StringTable.get(-20131).equalsIgnoreCase(token)){
                writeNumber(getCounter(7), stream);
            }
            // The alarm field is left empty when the store reports -1. The key is looked up twice,
            // once for the test and once for the value.
            if (ResourceStrings.StringTable.get(7776).equalsIgnoreCase(token) && 
                    AlarmStore.getInstance().getAlarmKey(this, account) != -1) {
                writeNumber(AlarmStore.getInstance().getAlarmKey(this, account), stream);
            }
            writeText(ResourceStrings.StringTable.get(6462), stream);
            writeText(token, stream);
            writeText(ResourceStrings.StringTable.get(6460), stream);
        }
    }
}
