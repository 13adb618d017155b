/*
 * Holds four running counters, each with a saved copy, for one pair of keys, and writes them as a
 * comma-separated row or as tagged text. FlowMeter creates these entries from a layer-3 address
 * and the frame's parent path key, adding one packet to counter 0 and the layer-3 length to
 * counter 2 when the address is the destination, and to counters 1 and 3 when it is the source.
 * Indexes 0 to 3 select the fields in setCounter, addCounter and getCounter; saveCounter copies a
 * live value into its saved twin, which getSavedCounter returns. getSerial also moves forward when
 * the source host's cache entry is updated.
 */
package app.metrics;

import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import app.util.Preconditions;
import app.archive.Account;
import text.StringTable;

public class LinkEntry extends BaseEntry {

    /**
     * sent, received, dropped and retries are counters 0, 1, 2 and 3; each last* field holds the
     * value saveCounter copied for the same index.
     */
    private long          sent;
    private long          lastSent;
    private long          received;
    private long          lastReceived;
    private long          dropped;
    private long          lastDropped;
    private long          retries;
    private long          lastRetries;



    /**
     * The first argument becomes sourceAddress, which toString formats as an IP and getSerial
     * looks up in EntryCache; the second becomes address, which toString looks up in Registry.
     */
    public LinkEntry(long aSourceAddress, long address) {
        this.sourceAddress = aSourceAddress;
        this.address = address;
    }

    /**
     * Takes the larger of this entry's own serial and the lastUpdated value of the EntryCache
     * entry for sourceAddress, so an update to that host counts as a change here too; for example
     * own serial 40 and host update 55 gives 55. With no cached host only the own serial counts.
     */
    public final long getSerial() {
        long serial = super.getSerial();
        CacheEntry entry = EntryCache.getInstance().getEntry(sourceAddress);

        if (entry != null) {
            serial = Math.max(serial, entry.getLastUpdated());
        }

        return serial;
    }

    public final String toString() {
        String sourceStr = CacheEntry.formatIpAddress(this.sourceAddress);
        // Falls back to RegistryEntry.formatCode on the raw address when Registry has no entry for
        // it.
        RegistryEntry entry = Registry.getInstance().getEntry(this.address);
        if (entry != null) {
            return sourceStr + StringTable.get(3411) + entry.toString();
        }
        return sourceStr + StringTable.get(3411) + RegistryEntry.formatCode(this.address);
    }








    /**
     * Each switch matches at most one index, so exactly one field is set for 0 to 3; any other
     * index changes nothing and raises no error.
     */
    public final synchronized void setCounter(int index, long value) {
        switch (index) {
            case 0:
                sent = value;
                break;
        }

        switch (index) {
            case 1:
                received = value;
                break;
        }
        switch (index) {
            case 2:
                dropped= value;
                break;
        }
        switch (index) {
            case 3:
                retries = value;
                break;
        }
    }

    /**
     * Same index layout as setCounter; sums use plain long addition, so a total past
     * Long.MAX_VALUE wraps, and unknown indexes change nothing.
     */
    public final synchronized void addCounter(int index, long value) {
        switch (index) {
            case 0:
                sent += value;
                break;
        }

        switch (index) {
            case 1:
                received += value;
                break;
        }
        switch (index) {
            case 2:
                dropped += value;
                break;
        }
        switch (index) {
            case 3:
                retries += value;
                break;
        }
    }

    /**
     * Returns -1 for indexes outside 0 to 3.
     */
    public final synchronized long getCounter(int index) {
        switch (index) {
            case 0:
                return sent;
        }

        switch (index) {
            case 1:
                return received;
        }

        switch (index) {
            case 2:
                return dropped;
        }

        switch (index) {
            case 3:
                return retries;
        }


        return -1;
    }


    //--------------------------------------------------------------------------
    // Report writing
    //--------------------------------------------------------------------------

    /**
     * Returns slot position of given counter.
     *
     * @param counterIndex counter index
     *
     * @return Slot position, or -1 for an unknown index
     */
    public final int slotOf(int counterIndex) {
        // Counters 0 and 1 share slot 1 and counters 2 and 3 share slot 0, so the per-packet
        // counts FlowMeter adds and the byte lengths it adds land in different slots; any other
        // index gives -1.
        switch (counterIndex) {
            case 0:
                return 1;
        }
        switch (counterIndex) {
            case 1:
                return 1;
        }
        switch (counterIndex) {
            case 2:
                return 0;
        }
        switch (counterIndex) {
            case 3:
                return 0;
        }
        return -1;
    }

    /**
     * Writes a line for each of the four counters into the output stream.
     *
     *
     * @param slotNo Slot number
     * @param out Output stream
     *
     * @return Sum of the values returned for each line
     *
     * @throws IOException In case of an error in output stream
     */
    public final int writeCounters(int slotNo, OutputStream out)
    throws IOException {

        // Calls writeLine for counters 0 to 3 in index order, each with the same slot number, and
        // returns the sum of the four results.
        int len = 0;

        len += writeLine(0, slotNo, out);
        len += writeLine(1, slotNo, out);
        len += writeLine(2, slotNo, out);
        len += writeLine(3, slotNo, out);

        return len;
    }

    /**
     * Copies one live counter into its saved twin; an index outside 0 to 3 does nothing.
     */
    public final synchronized void saveCounter(int counterIndex) {
        switch (counterIndex) {
            case 0:
                lastSent = sent;
                break;
        }
        switch (counterIndex) {
            case 1:
                lastReceived = received;
                break;
        }
        switch (counterIndex) {
            case 2:
                lastDropped = dropped;
                break;
        }
        switch (counterIndex) {
            case 3:
                lastRetries = retries;
                break;
        }
    }

    /**
     * Returns what saveCounter last stored, 0 before any save because the fields start at 0, and
     * -1 for an unknown index.
     */
    public final synchronized long getSavedCounter(int counterIndex) {
        switch (counterIndex) {
            case 0:
                return lastSent;
        }
        switch (counterIndex) {
            case 1:
                return lastReceived;
        }
        switch (counterIndex) {
            case 2:
                return lastDropped;
        }
        switch (counterIndex) {
            case 3:
                return lastRetries;
        }
        return -1;
    }



    //--------------------------------------------------------------------------
    // Reporting
    //--------------------------------------------------------------------------

    /**
     * Writes this entry as a comma separated row.
     *
     *
     * @param  account Account
     * @param  out Output stream
     * @param  packetTime Packet time
     *
     * @throws IOException In case of an output stream error
     */

    public final void writeRow(Account account, OutputStream out, long packetTime)
    throws IOException {

        // The row has twelve fields and eleven commas; byte 44 is the ASCII comma, and the
        // back-to-back comma writes below leave two empty columns, one before the source address
        // and one before the address.
        writeNumber(getLastSeen(), out);
        out.write(44);

        writeAlarmOrDefault(account, out);
        out.write(44);

        out.write(44);
        writeNumber(sourceAddress, out);
        out.write(44);

        out.write(44);
        writeNumber(address, out);
        out.write(44);

        // Counters follow the order 0, 2, 1, 3, not index order. writeTagged and
        // FlowMeter.keyOf use the same order.
        writeNumber(getCounter(0), out);
        out.write(44);

        writeNumber(getCounter(2), out);
        out.write(44);

        writeNumber(getCounter(1), out);
        out.write(44);

        writeNumber(getCounter(3), out);
        out.write(44);

        // First seen
        writeNumber(getCreatedAt(), out);
        out.write(44);

        // No comma follows the last field and no line ending is written here, so the caller ends
        // the row.
        writeNumber(getExpiresAt(), out);
        return;
    }



    /**
     * Writes entry as plain text.
     *
     * @param  param Tagged parameters
     * @param  account Account
     * @param  out Output stream
     *
     * @throws IOException In case of an output stream error
     */
    public final void writeTagged(String param, Account account, OutputStream out)
    throws IOException {

        // Both account and out must be non-null before any token is read.
        Preconditions.checkNotNull(StringTable.get(-20067), account);
        Preconditions.checkNotNull(StringTable.get(-20371), out);

        // Process parameters one by one
        StringTokenizer st = new StringTokenizer(param, StringTable.get(10417));
        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            if ((StringTable.get(-21509)).equalsIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, out);
                writeNumber(getLastSeen(), out);
                writePair(StringTable.get(6462), token, out);
            }

             if ((StringTable.get(-20034)).equalsIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, out);
                // sourceAddress is written through writeNamedAddress here and through
                // writeIpAddress in the next branch, under two different token names.
                writeNamedAddress(sourceAddress, out);
                writePair(StringTable.get(6462), token, out);
            }

            if ((StringTable.get(-20250)).equalsIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, out);
                writeIpAddress(sourceAddress, out);
                writePair(StringTable.get(6462), token, out);
            }
            if ((StringTable.get(-20091)).equalsIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, out);
                writeHostName(out);
                writePair(StringTable.get(6462), token, out);
            }
            if ((StringTable.get(-20078)).equalsIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, out);
                writeAddress(out);
                writePair(StringTable.get(6462), token, out);
            }
            if ((StringTable.get(-20221)).equalsIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, out);
                // Each counter token reads the index that FlowMeter.keyOf returns for the same
                // name, so a name chosen when querying the meter shows the same counter here.
                writeNumber(getCounter(0), out);
                writePair(StringTable.get(6462), token, out);
            }
            if ((StringTable.get(-20211)).equalsIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, out);
                writeNumber(getCounter(2), out);
                writePair(StringTable.get(6462), token, out);
            }
            if ((StringTable.get(-20202)).equalsIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, out);
                writeNumber(getCounter(1), out);
                writePair(StringTable.get(6462), token, out);

            }
            if ((StringTable.get(-20191)).equalsIgnoreCase(token)) {
                writePair(StringTable.get(6465), token, out);
                writeNumber(getCounter(3), out);
                writePair(StringTable.get(6462), token, out);
            }

            // This token is handed to writeAlarm with no surrounding writePair calls, unlike every
            // other token above.
            if ((StringTable.get(7776)).equalsIgnoreCase(token)) {
                writeAlarm(account, out);
            }
        }
    }




}
