package app.metrics;

import app.text.StringTable;
import app.util.Preconditions;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class HostPairEntry extends BaseEntry {
    private long packets;
    private long lastPackets;
    private long bytes;
    private long lastBytes;
    private long errors;

    /** Creates a HostPairEntry for this pair of IP addresses. */
    public HostPairEntry(long src, long dst) {
        sourceAddress = src;
        destAddress = dst;
    } 

    //
    // Simple accessors
    //

    /** Returns the latest of the serial for this entry and the last-seen
        times of the entries it aggregates. */
    public final long getSerial() {
        // The serial also tracks the last-seen time of each host's own entry, so the pair looks
        // active whenever either host does.
        long serial = super.getSerial();
        CacheEntry src = 
            EntryCache.getInstance().getEntry(sourceAddress);
        CacheEntry dst = 
            EntryCache.getInstance().getEntry(destAddress);
        if (src != null)
            serial = Math.max(serial, src.getLastUpdated());
        if (dst != null)
            serial = Math.max(serial, dst.getLastUpdated());
        return serial;
    }

    public final String toString() {
        return new StringBuffer().append(CacheEntry.formatIpAddress(sourceAddress)).
        append(StringTable.get(9747)).
        append(CacheEntry.formatIpAddress(destAddress)).
        append(StringTable.get(10127)).
        append(packets).
        append(StringTable.get(2804)).
        append(bytes).
        append(StringTable.get(2804)).
        append(errors).toString();
    }

    //
    // Counters
    //

    public final synchronized void setCounter(int index, long value) {
        // Indexes outside 0 to 2 are silently ignored.
        switch (index) {
        case 0: packets = value; break;
        case 1: bytes = value; break;
        case 2: errors = value; break;
        }
    }

    public final synchronized void addCounter(int index, long delta) {
        switch (index) {
        case 0: packets += delta; break;
        case 1: bytes += delta; break;
        case 2: errors += delta; break;
        }
    }

    public final synchronized long getCounter(int index) {
        switch (index) {
        case 0: return packets;
        case 1: return bytes;
        case 2: return errors;
        }
        // -1 marks an unknown index; a real counter could also reach -1 only through setCounter.
        return -1;
    }

    /**
     * Slots are swapped against the counter indexes: packets go to slot 1, bytes to slot 0, errors
     * to slot 4.
     */
    public final int slotOf(int index) {
        switch (index) {
        case 0: return 1;
        case 1: return 0;
        case 2: return 4;
        }
        return -1;
    }

    public final int writeCounters(int depth, OutputStream stream) throws IOException {
        int lines = 0;
        // Each of the three counters writes its own line; the sum is the number of lines written.
        lines += writeLine(0, depth, stream);
        lines += writeLine(1, depth, stream);
        lines += writeLine(2, depth, stream);
        return lines;
    }

    /**
     * Only packets and bytes keep a previous value; errors have no saved copy.
     */
    public final synchronized void saveCounter(int index) {
        switch (index) {
        case 0: lastPackets = packets; break;
        case 1: lastBytes = bytes; break;
        }
    }

    public final synchronized long getSavedCounter(int index) {
        switch (index) {
        case 0: return lastPackets;
        case 1: return lastBytes;
        // Errors have no saved copy, so the current error count is returned.
        case 2: return errors;
        }
        return -1;
    }

    /**
     * Only the error counter is reported as a rate.
     */
    public final boolean isRate(int index) {
        return (index == 2);
    }

    //
    // Output support
    //

    /**
     * Writes this entry's host-pair counters as one comma-separated row:
     * <ol>
     * <li>the sample timestamp</li>
     * <li>the alarm field</li>
     * <li>an empty field</li>
     * <li>the source host</li>
     * <li>an empty field</li>
     * <li>the destination host</li>
     * <li>the packet count</li>
     * <li>the byte count</li>
     * <li>the error count</li>
     * <li>the timestamp for entry creation</li>
     * <li>the timestamp for entry expiry</li>
     * </ol>
     * @param account The account whose alarm is written.
     * @param stream The stream to write this data to.
     * @param now Not used here.
     */
    public final void writeRow(app.archive.Account account, OutputStream stream, long now) 
        throws IOException
    {
        Preconditions.checkNotNull(stream);
        // The field order must stay as listed above; readers split the row by position, and the
        // empty fields keep the columns aligned.
        writeNumber(getLastSeen(), stream);
        stream.write(',');
        writeAlarmOrDefault(account, stream);
        stream.write(',');
        stream.write(','); // empty field
        writeNumber(sourceAddress, stream);
        stream.write(',');
        stream.write(','); // empty field
        writeNumber(destAddress, stream);
        stream.write(',');
        writeNumber(getCounter(0), stream);
        stream.write(',');
        writeNumber(getCounter(1), stream);
        stream.write(',');
        writeNumber(getCounter(2), stream);
        stream.write(',');
        writeNumber(getCreatedAt(), stream);
        stream.write(',');
        writeNumber(getExpiresAt(), stream);
    }

    /**
     * Writes the fields named by a list of tags, each field wrapped by
     * writePair calls with its tag.
     * @param type The list of tags for the fields to print.
     * @param account The account with an alarm to print.
     * @param stream The stream to write this data to.
     */
    public final void writeTagged(String type, app.archive.Account account, OutputStream stream) 
        throws IOException
    {
        Preconditions.checkNotNull(StringTable.get(-20371), stream);
        // This check is given only a message and no value to test.
        Preconditions.checkNotNull(StringTable.get(2765));
        // The tag list is split on the delimiters from the string table; an unknown tag writes
        // nothing.
        StringTokenizer tokens = 
            new StringTokenizer(type, StringTable.get(10417));
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            // Tags are tested one after another with no else, so a token matching several names
            // writes each matching field.
            if (0 == StringTable.get(-21509).compareToIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, stream);
                writeNumber(getLastSeen(), stream);
                writePair(StringTable.get(6462), token, stream);
            }
            if (0 == StringTable.get(-20115).compareToIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, stream);
                writeNamedAddress(sourceAddress, stream);
                writePair(StringTable.get(6462), token, stream);
            }
            if (0 == StringTable.get(-20349).compareToIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, stream);
                writeIpAddress(sourceAddress, stream);
                writePair(StringTable.get(6462), token, stream);
            }
            if (0 == StringTable.get(-20103).compareToIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, stream);
                writeNamedAddress(destAddress, stream);
                writePair(StringTable.get(6462), token, stream);
            }
            if (0 == StringTable.get(-20307).compareToIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, stream);
                writeIpAddress(destAddress, stream);
                writePair(StringTable.get(6462), token, stream);
            }
            if (0 == StringTable.get(-20265).compareToIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, stream);
                writeNumber(getCounter(0), stream);
                writePair(StringTable.get(6462), token, stream);
            }
            if (0 == StringTable.get(-20257).compareToIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, stream);
                writeNumber(getCounter(1), stream);
                writePair(StringTable.get(6462), token, stream);
            }
            if (0 == StringTable.get(-19973).compareToIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, stream);
                writeNumber(getCounter(2), stream);
                writePair(StringTable.get(6462), token, stream);
            }
            if (0 == StringTable.get(7776).compareToIgnoreCase(token)) {
                // The alarm tag writes without the surrounding writePair calls.
                writeAlarm(account, stream);
            }
        }
    } // writeTagged()

} // HostPairEntry
